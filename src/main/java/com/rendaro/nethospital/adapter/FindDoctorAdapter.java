/*
 * Shows doctors as cards with photo, name and level, hospital, section and two status icons chosen
 * from the doctor's status fields. getView recycles rows through a holder kept in the row tag and
 * attaches a new touch listener to each bound card. The listener tints the card while pressed and,
 * when the finger lifts without having left the card, starts DoctorDetailActivity with the
 * doctor's id.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.data.FindDoctor;
import com.rendaro.nethospital.net.BaseRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FindDoctorAdapter extends BaseAdapter {
	private Context context;
	private List<FindDoctor> doctors;

	public FindDoctorAdapter(Context context, List<FindDoctor> doctors) {
		this.context = context;
		this.doctors = doctors;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FindDoctorViewHolder holder;
		if (view == null) {
			holder = new FindDoctorViewHolder();
			// Inflated against the parent without attaching, so the card keeps the layout
			// parameters its layout declares inside the list.
			view = LayoutInflater.from(context).inflate(
					R.layout.listview_item_finddoctor, parent, false);
			holder.cardView = (CardView) view.findViewById(R.id.card_view);
			holder.doctorImage = (CircleImageView) view
					.findViewById(R.id.iv_listview_item_finddoctor_doctorimage);
			holder.doctorInfo1View = (TextView) view
					.findViewById(R.id.iv_listview_item_finddoctor_doctorinfo1);
			holder.doctorInfo2View = (TextView) view
					.findViewById(R.id.iv_listview_item_finddoctor_doctorinfo2);
			holder.doctorInfo3View = (TextView) view
					.findViewById(R.id.iv_listview_item_finddoctor_doctorinfo3);
			holder.interrogationStatusImage = (ImageView) view
					.findViewById(R.id.iv_listview_item_finddoctor_status_interrogation);
			holder.videoStatusImage = (ImageView) view
					.findViewById(R.id.iv_listview_item_finddoctor_status_videointerrogation);
			view.setTag(holder);
		} else {
			holder = (FindDoctorViewHolder) view.getTag();
		}

		FindDoctor doctor = doctors.get(position);
		holder.cardView.setCardElevation(100);
		// A new listener per bind ties the card to the doctor now at this position; a recycled
		// card keeping its old listener would open the previous doctor.
		holder.cardView.setOnTouchListener(new FindDoctorTouchListener(doctor));
		// The default avatar is set first so a recycled row does not keep the previous doctor's
		// photo while the new one loads; the same drawable is passed for both of loadImage's
		// drawable arguments.
		holder.doctorImage.setImageDrawable(MyApplication.getAppContext().getResources()
				.getDrawable(R.drawable.ico_hzysmr));
		BaseRequest baseRequest = new BaseRequest();
		baseRequest.loadImage(context, doctor.getImage(), holder.doctorImage,
				R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
		// Name and short level are joined by a slash, so name A with level B shows A/B; a null
		// field is formatted as the text null.
		holder.doctorInfo1View.setText(String.format("%s/%s",
				doctor.getDoctorName(), doctor.getShortLevelCn()));
		holder.doctorInfo2View.setText(doctor.getHospitalName());
		holder.doctorInfo3View.setText(doctor.getSectionName());
		// Only the status values "0" and "1" pick an icon. For null or any other value the icon is
		// cleared.
		holder.interrogationStatusImage.setImageDrawable(null);
		holder.videoStatusImage.setImageDrawable(null);
		if (doctor.getGraphicConsultationStatus() != null) {
			if ("0".equals(doctor.getGraphicConsultationStatus())) {
				holder.interrogationStatusImage
						.setImageResource(R.drawable.tuwenzixun2);
			} else if ("1".equals(doctor.getGraphicConsultationStatus())) {
				holder.interrogationStatusImage
						.setImageResource(R.drawable.tuwenzixun);
			}
		}
		if (doctor.getVideoSeeStatus() != null) {
			if ("0".equals(doctor.getVideoSeeStatus())) {
				holder.videoStatusImage.setImageResource(R.drawable.shipin2);
			} else if ("1".equals(doctor.getVideoSeeStatus())) {
				holder.videoStatusImage.setImageResource(R.drawable.shipin);
			}
		}
		return view;
	}

	static class FindDoctorViewHolder {
		CardView cardView;
		CircleImageView doctorImage;
		TextView doctorInfo1View;
		TextView doctorInfo2View;
		TextView doctorInfo3View;
		ImageView interrogationStatusImage;
		ImageView videoStatusImage;
	}

	// 响应MyButton点击事件
	private class FindDoctorTouchListener implements View.OnTouchListener {
		private FindDoctor doctor;
		/**
		 * Card background colours for the idle and pressed states; the one-argument constructor
		 * reads them from the white and white_pressed colour resources.
		 */
		private int normalColor;
		private int pressedColor;
		/**
		 * Reset on every ACTION_DOWN and set when the finger leaves the card. ACTION_UP opens the detail screen
		 * only while this is false.
		 */
		boolean cancelled;

		FindDoctorTouchListener(FindDoctor doctor) {
			this(doctor, MyApplication.getAppContext().getResources()
					.getColor(R.color.white), MyApplication.getAppContext().getResources()
					.getColor(R.color.white_pressed));
		}

		FindDoctorTouchListener(FindDoctor doctor, int normalColor,
				int pressedColor) {
			this.doctor = doctor;
			this.normalColor = normalColor;
			this.pressedColor = pressedColor;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only CardView hosts are handled; for them every event is consumed, so the card's
			// normal click handling never runs and this listener alone decides navigation.
			if (v instanceof CardView) {
				CardView myButton = (CardView) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cancelled = false;
					myButton.setCardBackgroundColor(pressedColor);
					break;
				// A cancelled gesture only restores the tint; the flag is left as is, since the
				// next ACTION_DOWN resets it.
				case MotionEvent.ACTION_CANCEL:
					myButton.setCardBackgroundColor(normalColor);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					cancelled = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// Coordinates are relative to the card, so anything outside 0 to width by 0 to
					// height counts as leaving it: on a 300-wide card a move to x = -4 or x = 305
					// cancels the tap and drops the pressed tint.
					if (event.getX() < 0 || event.getY() < 0
							|| event.getX() > v.getWidth() || event.getY() > v.getHeight()) {
						cancelled = true;
						myButton.setCardBackgroundColor(normalColor);
					}
					break;
				case MotionEvent.ACTION_UP:
					// The tint is restored on every lift; navigation happens only if the gesture
					// never left the card and a doctor is bound.
					myButton.setCardBackgroundColor(normalColor);
					if (!cancelled) {
						if (doctor != null) {
							Intent intent = new Intent(context,
									DoctorDetailActivity.class);
							intent.putExtra("doctorId", doctor.getDoctorId());
							context.startActivity(intent);
						}
					}
					break;
				default:
					break;
				}
				return true;
			} else {
				return false;
			}
		}
	}
}
