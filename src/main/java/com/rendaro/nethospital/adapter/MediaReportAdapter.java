/*
 * Feeds a ListView with media reports, each row showing a report's title and summary. Each new row
 * caches its two text views in a holder stored as the row's tag, so a recycled row only needs its
 * text replaced.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.MediaReport;

import java.util.List;

/**
 * 媒体报道listview adapter: title and summary of each report
 */
public class MediaReportAdapter extends BaseAdapter {

    private Context context;
    private List<MediaReport> reports;

    public MediaReportAdapter(Context context, List<MediaReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    /**
     * Only swaps the list; the view shows the new data once notifyDataSetChanged is called.
     */
    public void setData(List<MediaReport> reports) {
        this.reports = reports;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaReportViewHolder holder;
        // A fresh row gets a new holder. A recycled row must carry the holder set here, because
        // the else branch casts its tag.
        if (convertView == null) {
            holder = new MediaReportViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_report, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_media_report_title);
            holder.summaryView = (TextView) convertView.findViewById(R.id.tv_item_media_report_summary);
            convertView.setTag(holder);
        } else {
            holder = (MediaReportViewHolder) convertView.getTag();
        }
        MediaReport report = reports.get(position);
        holder.titleView.setText(report.getTitle());
        holder.summaryView.setText(report.getSummary());
        return convertView;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static, so it holds no reference to the adapter; there is one per inflated row.
     */
    static class MediaReportViewHolder {
        TextView titleView;
        TextView summaryView;
    }
}
