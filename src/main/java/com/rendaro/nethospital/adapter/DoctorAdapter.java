/*
 * Binds a list of recommended doctors to card rows. The last position always shows a "see more"
 * card that opens FindDoctorActivity, and every earlier position shows one doctor: avatar, name
 * and title, hospital, department and consultation status icons. Each doctor card gets a touch
 * listener that tints the card while pressed and opens DoctorDetailActivity with the doctor's id
 * when the finger lifts. Because two layouts share one recycled pool, getView checks the cached
 * ViewHolder to tell them apart before reusing a view.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.fragment.ConsultFragment.RecommendDoctor;
import com.rendaro.nethospital.helper.DensityUtil;
import com.rendaro.nethospital.net.BaseRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DoctorAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendDoctor> doctors;
    /**
     * When false, getView hides the status icon row and adds 10dp of bottom padding under the
     * department line instead.
     */
    private Boolean showStatus = true;

    public DoctorAdapter(Context context, List<RecommendDoctor> doctors) {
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
        // The id is just the position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh view is inflated when there is none to reuse, when this is the last position
        // (always the see-more layout), or when the recycled view is a see-more card. A see-more
        // holder is the only kind whose avatar stays null, so reusing it for a doctor row would
        // fail on holder.avatar.
        if (convertView == null || position == doctors.size() - 1
                || ((ViewHolder) convertView.getTag()).avatar == null) {
            holder=new ViewHolder();
            // The last list entry is never drawn as a doctor. With 4 doctors, positions 0 to 2
            // show doctors and position 3 shows the see-more card; with 1 doctor only the see-more
            // card appears.
            if(position==doctors.size()-1){
                convertView=LayoutInflater.from(context).inflate(R.layout.fragment_see_more,parent,false);
                holder.cardView=(CardView)convertView.findViewById(R.id.card_view);
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent=new Intent(context,FindDoctorActivity.class);
                        context.startActivity(intent);

                    }
                });
                convertView.setTag(holder);
                // Returning here skips all doctor binding below, which the see-more layout has no
                // views for.
                return convertView;
            }
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_recommddoctor, parent, false);
            holder.cardView = (CardView) convertView.findViewById(R.id.card_view);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_listview_item_finddoctor_doctorimage);
            holder.infoLine1 = (TextView) convertView.findViewById(R.id.iv_listview_item_finddoctor_doctorinfo1);
            holder.infoLine2 = (TextView) convertView.findViewById(R.id.iv_listview_item_finddoctor_doctorinfo2);
            holder.infoLine3 = (TextView) convertView.findViewById(R.id.iv_listview_item_finddoctor_doctorinfo3);
            holder.changeText = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_change);
            holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.ll_finddoctor_status);
            holder.graphicStatusIcon = (ImageView) convertView.findViewById(R.id.iv_listview_item_finddoctor_status_interrogation);
            holder.videoStatusIcon = (ImageView) convertView.findViewById(R.id.iv_listview_item_finddoctor_status_videointerrogation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RecommendDoctor doctor = doctors.get(position);
        holder.cardView.setCardElevation(100);
        // A new listener is attached on every bind so a recycled card opens the doctor now at this
        // position, not the one it first showed.
        holder.cardView.setOnTouchListener(new DoctorTouchListener(doctor));
        //加载头像,先显示默认图片
        holder.avatar.setImageDrawable(MyApplication.getInstance().getResources().getDrawable(R.drawable.ico_hzysmr));
        BaseRequest helper = new BaseRequest();
        // The default drawable is also given as the placeholder and the error image, so a missing
        // or failed URL leaves the default avatar.
        helper.loadImage(context, doctor.getImage(), holder.avatar,
                R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);

        //设置基本信息
        holder.infoLine1.setText(String.format("%s/%s", doctor.getDoctorName(), doctor.getLevelCn()));
        holder.infoLine2.setText(doctor.getHospitalName());
        holder.infoLine3.setText(doctor.getSectionName());
        //设置状态
        holder.graphicStatusIcon.setImageDrawable(null);
        holder.videoStatusIcon.setImageDrawable(null);
        // Both icons were cleared just above so a recycled row cannot keep the previous doctor's
        // icons. Only "0" and "1" pick an icon; null or any other value leaves it blank.
        if (doctor.getGraphicConsultationStatus()!= null) {
            if ("0".equals(doctor.getGraphicConsultationStatus())) {
                holder.graphicStatusIcon.setImageResource(R.drawable.tuwenzixun2);
            } else if ("1".equals(doctor.getGraphicConsultationStatus())) {
                holder.graphicStatusIcon.setImageResource(R.drawable.tuwenzixun);
            }
        }
        if (doctor.getVideoSeeStatus() != null) {
            if ("0".equals(doctor.getVideoSeeStatus())) {
                holder.videoStatusIcon.setImageResource(R.drawable.shipin2);
            } else if ("1".equals(doctor.getVideoSeeStatus())) {
                holder.videoStatusIcon.setImageResource(R.drawable.shipin);
            }
        }
        if (showStatus) {
            holder.statusLayout.setVisibility(View.VISIBLE);
        } else {
            holder.statusLayout.setVisibility(View.GONE);
            holder.infoLine3.setPadding(0, 0, 0, (int) DensityUtil.dpToPx(context,10));
        }
        return convertView;
    }

    /**
     * Handles the whole touch gesture on a doctor card, giving both the pressed tint and the tap
     * that opens the detail screen.
     */
    private class DoctorTouchListener implements View.OnTouchListener {
        private RecommendDoctor doctor;
        private int normalColor;
        private int pressedColor;
        boolean pressed;

        /**
         * Uses the app's white and white_pressed colours for the normal and pressed states.
         */
        DoctorTouchListener(RecommendDoctor doctor) {
            this(doctor, MyApplication.getInstance().getResources().getColor(R.color.white),
                    MyApplication.getInstance().getResources().getColor(R.color.white_pressed));
        }

        DoctorTouchListener(RecommendDoctor doctor, int normalColor, int pressedColor) {
            this.doctor = doctor;
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event, so the card itself gets no click events; views
            // that are not CardViews are passed on with false.
            if (v instanceof CardView) {
                CardView view = (CardView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = false;
                        // The pressed colour shows as soon as the finger goes down.
                        view.setCardBackgroundColor(pressedColor);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Any ACTION_UP that reaches the card restores the colour and opens the
                        // detail screen, but only when the doctor has a non-empty id.
                        view.setCardBackgroundColor(normalColor);
                        if (doctor != null && !TextUtils.isEmpty(doctor.getDoctorId())) {
                            Intent intent = new Intent(context, DoctorDetailActivity.class);
                            intent.putExtra("doctorId", doctor.getDoctorId());
                            context.startActivity(intent);
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // ACTION_CANCEL arrives when a parent takes over the gesture, for example
                        // when the list starts scrolling; only the colour is restored and nothing
                        // opens.
                        view.setCardBackgroundColor(normalColor);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        pressed = true;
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


     /**
      * Holds one row's views. In a see-more row only cardView is set, and getView relies on that
      * null avatar to spot such rows.
      */
     static class ViewHolder {//缓冲

        CardView cardView;
        CircleImageView avatar;//头像
        TextView infoLine1;//医生名字职称
        TextView infoLine2;//医院名称
        TextView infoLine3;//科室名称
        TextView changeText;
        LinearLayout statusLayout;
        ImageView graphicStatusIcon;//图文
        ImageView videoStatusIcon;//视频

    }
}
