/*
 * Lists Interrogation records in listview_item_interrogation_list rows. getView only inflates a
 * row and caches its views in a ViewHolder kept in the row's tag. All per-item display is done in
 * ViewHolder.bind, which sets every view's text and visibility so recycled rows show no stale
 * state.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Interrogation;

import java.util.List;

public class InterrogationAdapter extends BaseAdapter {

    private Context context;
    /**
     * Final, so the adapter always reads the same list object; contents must be changed in place
     * and followed by notifyDataSetChanged.
     */
    private final List<Interrogation> interrogations;

    public InterrogationAdapter(Context context, List<Interrogation> interrogations) {
        super();
        this.context = context;
        this.interrogations = interrogations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_interrogation_list, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_listview_item_interrogation_list_doctorimage);
            holder.doctorNameView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_list_doctorname);
            holder.doctorLevelView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_list_doctorlevel);
            holder.patientNameView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_list_patientname);
            holder.askTimeView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_list_asktimeformat);
            holder.askContentView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_list_askcontent);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_list_status);
            holder.costView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_list_cost);
            holder.sectionNameView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_list_sectionname);
            holder.evaluateView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_list_evaluate);
            holder.pointIcon= (ImageView) convertView.findViewById(R.id.iv_point);
            // Kept as a plain View because only its visibility is changed.
            holder.videoView = convertView.findViewById(R.id.view_listview_item_videointerrogation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bind runs for both new and recycled rows, so it must set the state of every view it
        // owns.
        holder.bind(interrogations.get(position));

        return convertView;
    }

    @Override
    public int getCount() {
        return interrogations.size();
    }

    @Override
    public Object getItem(int position) {
        return interrogations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView avatarView;
        TextView doctorNameView;
        TextView sectionNameView;
        TextView doctorLevelView;
        TextView askTimeView;

        TextView patientNameView;
        TextView askContentView;
        TextView statusView;
        TextView costView;
        TextView evaluateView;
        ImageView pointIcon;
        View videoView;

        /**
         * Copies one record into the cached views. Optional views are hidden when their text is
         * empty and shown again otherwise, because a recycled row may have hidden them.
         */
        public void bind(Interrogation item) {
            costView.setText(item.getPayDetail());
            // The point marker shows only when getIsRepiedByPat is "1"; null or any other value
            // hides it.
            if ("1".equals(item.getIsRepiedByPat())) {
                pointIcon.setVisibility(View.VISIBLE);
            } else {
                pointIcon.setVisibility(View.GONE);
            }
            doctorNameView.setText(item.getDoctorName());
            // The level view is hidden when the level text is null or empty; otherwise its text is
            // set and it is shown again.
            if (TextUtils.isEmpty(item.getDoctorLevelCn())) {
                doctorLevelView.setVisibility(View.GONE);
            } else {
                doctorLevelView.setText(item.getDoctorLevelCn());
                doctorLevelView.setVisibility(View.VISIBLE);
            }
            // The evaluate label follows the same rule, using the review status text.
            if (TextUtils.isEmpty(item.getReviewStatusText())) {
                evaluateView.setVisibility(View.GONE);
            } else {
                evaluateView.setVisibility(View.VISIBLE);
                evaluateView.setText(item.getReviewStatusText());
            }
            askTimeView.setText(item.getAskTimeCn());
            String sectionName=item.getSectionName();

            sectionNameView.setText(sectionName);

            String shortText = item.getAskContent();
            // Ask content longer than 17 characters is cut: a 20-character question shows its
            // first 17 characters plus "...". Null or short content is set unchanged.
            if (!TextUtils.isEmpty(shortText) && shortText.length() > 17) {
                shortText = shortText.substring(0, 17) + "...";
            }
            askContentView.setText(shortText);
            statusView.setText(item.getStatusCn());
            	// The patient name is always made visible.
            	patientNameView.setVisibility(View.VISIBLE);
            	patientNameView.setText(item.getPatientName());
            
            // Visibility of the video marker depends on whether the section name is empty, the
            // same value shown in the section name view above.
            if(TextUtils.isEmpty(item.getSectionName())){
            	videoView.setVisibility(View.GONE);
            } else {
				videoView.setVisibility(View.VISIBLE);
			}
        }
    }


}
