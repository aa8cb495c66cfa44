/*
 * Binds prescription records to list rows showing section, date, doctor, patient, item count and
 * retail price. getView recycles rows through a holder kept in the row tag and fills only the text
 * fields from the record at that position.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DoctorEMR;

import java.util.List;

public class DoctorEmrAdapter2 extends BaseAdapter {
	private Context context;
	private List<DoctorEMR> doctorEmrs;

	public DoctorEmrAdapter2(Context mContext, List<DoctorEMR> doctorEMR2s) {
		this.context = mContext;
		this.doctorEmrs = doctorEMR2s;
	}

	/**
	 * Only swaps the list reference; no change notification is sent here, and getCount and getView
	 * read the new list from then on.
	 */
	public void setDoctorEmrs(List<DoctorEMR> doctorEmrs) {
		this.doctorEmrs = doctorEmrs;
	}

	@Override
	public int getCount() {
		return doctorEmrs.size();
	}

	@Override
	public Object getItem(int position) {
		return doctorEmrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and do not stay with a record
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DoctorEmrViewHolder viewHolder;
		if (view == null) {
			viewHolder = new DoctorEmrViewHolder();
			// Inflated with no parent, so layout parameters declared on the layout's root are not
			// applied by the list.
			view = LayoutInflater.from(context).inflate(
					R.layout.item_electronic_pre, null);
			viewHolder.sectionNameView = (TextView) view
					.findViewById(R.id.tv_listview_item_fragment_docemr_list_sectionname);
			viewHolder.dateView = (TextView) view
					.findViewById(R.id.tv_listview_item_fragment_docemr_list_date);
			viewHolder.doctorNameView = (TextView) view
					.findViewById(R.id.tv_listview_item_fragment_docemr_list_doctorname);
			viewHolder.patientNameView = (TextView) view
					.findViewById(R.id.tv_listview_item_fragment_docemr_list_patientname);
			viewHolder.prescriptionImage = (ImageView) view
					.findViewById(R.id.iv_chufang_img);
			viewHolder.detailEmrUrlImage = (ImageView) view
					.findViewById(R.id.iv_detail_emrurl_img);
			viewHolder.prescriptionLayout = (LinearLayout) view
					.findViewById(R.id.rl_chufang);
			viewHolder.detailEmrUrlLayout = (LinearLayout) view
					.findViewById(R.id.rl_detail_emrurl);
			viewHolder.packageNumView = (TextView) view
					.findViewById(R.id.tv_listview_package_num);
			viewHolder.priceView = (TextView) view
					.findViewById(R.id.tv_listview_item_drag_price);
			view.setTag(viewHolder);
		} else {
			viewHolder = (DoctorEmrViewHolder) view.getTag();
		}

		DoctorEMR doctorEmr = doctorEmrs.get(position);

		viewHolder.dateView.setText(doctorEmr.getCreateTimeFormat());
		viewHolder.sectionNameView.setText(doctorEmr.getSectionName());
		viewHolder.doctorNameView.setText(doctorEmr.getDoctorName());
		viewHolder.patientNameView.setText(doctorEmr.getPatientName());
		// Count and price are concatenated into fixed text: a count of 3 shows 共3件, and a retail
		// price of 12.5 shows ￥12.5.
		viewHolder.packageNumView.setText("共" + doctorEmr.getNum() + "件");
		viewHolder.priceView.setText("￥" + doctorEmr.getRetailPrice());

		return view;
	}

	/**
	 * Holds every child view found at inflation; getView writes only to the six text views.
	 */
	static class DoctorEmrViewHolder {
		TextView dateView, sectionNameView, doctorNameView, patientNameView,
				priceView, packageNumView;
		ImageView prescriptionImage, detailEmrUrlImage;
		LinearLayout prescriptionLayout, detailEmrUrlLayout;
	}

}
