/*
 * Shows one row per Section in a list view, each row holding the section name, and reuses row
 * views through a holder kept in each view's tag.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Section;

import java.util.List;

/**
 * 专科listview adapter
 */
public class SectionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	private List<Section> sections;

	public SectionAdapter(Context context, List<Section> sections) {
		this.context = context;
		this.sections = sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionViewHolder holder;
		if(convertView == null){
			holder = new SectionViewHolder();
			// Inflating with a null parent means the layout_ attributes on the item layout's root
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_section_list, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.btn_item_sectionlist_name);
			convertView.setTag(holder);
		}else{
			// A recycled row already holds its holder, so the TextView lookup is skipped.
			holder = (SectionViewHolder) convertView.getTag();
		}
		Section section = this.sections.get(position);
		holder.nameView.setText(section.getSectionName());
		return convertView;
	}

	@Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	static class SectionViewHolder{
		TextView nameView;
	}
}
