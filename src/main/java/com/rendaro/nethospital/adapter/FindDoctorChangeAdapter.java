/*
 * Lists doctors as cards inflated from listview_item_finddoctor, with behaviour set by
 * constructor: a change mode that is active when changeFrom is 3008, and a flag that can hide the
 * status row. In change mode each card shows a change button that either starts
 * ChangeDoctorActivity at once or first loads notice text through HelpWordsLoader and asks for
 * confirmation in a dialog. Taps on the card itself go through a touch listener that tints it and
 * opens DoctorDetailActivity, adding a from extra in change mode. The hospital code, section code
 * and section name are only carried through to ChangeDoctorActivity.
 */
package com.rendaro.nethospital.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.rendaro.nethospital.activity.ChangeDoctorActivity;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.FindDoctor;
import com.rendaro.nethospital.helper.DensityUtil;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FindDoctorChangeAdapter extends BaseAdapter {
    private Context context;
    private List<FindDoctor> doctors;
    /**
     * Boxed flag defaulting to true; only the third constructor changes it, and a null passed
     * there makes the unboxing in getView throw NullPointerException.
     */
    private Boolean statusVisible = true;
    /**
     * Zero unless set by the second constructor; only the value 3008 changes behaviour, turning on
     * the change button, hiding the status row and adding the from extra sent to the detail
     * screen.
     */
    private int changeFrom;
    /**
     * Passed on unchanged to ChangeDoctorActivity; they stay null when either of the other
     * constructors is used.
     */
    private String hospitalCode, sectionCode, sectionName;

    public FindDoctorChangeAdapter(Context context, List<FindDoctor> doctors) {
        this.context = context;
        this.doctors = doctors;
    }

    /**
     * Change-mode constructor; statusVisible keeps its default of true, yet getView still hides
     * the status row when changeFrom is 3008.
     */
    public FindDoctorChangeAdapter(Context context, List<FindDoctor> doctors, int changeFrom, String hospitalCode, String sectionCode, String sectionName) {
        this.context = context;
        this.doctors = doctors;
        this.changeFrom = changeFrom;
        this.hospitalCode = hospitalCode;
        this.sectionCode = sectionCode;
        this.sectionName = sectionName;
    }

    /**
     * Status-flag constructor; changeFrom stays 0, so change mode is off and the change button
     * keeps whatever visibility the layout gives it.
     */
    public FindDoctorChangeAdapter(Context context, List<FindDoctor> doctors, Boolean statusIsVisible) {
        this.context = context;
        this.doctors = doctors;
        this.statusVisible = statusIsVisible;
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
        FindDoctorChangeViewHolder holder;
        if (view == null) {
            holder = new FindDoctorChangeViewHolder();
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
            holder.changeView = (TextView) view
                    .findViewById(R.id.tv_listview_item_finddoctor_change);
            holder.statusLayout = (LinearLayout) view
                    .findViewById(R.id.ll_finddoctor_status);
            holder.interrogationStatusImage = (ImageView) view
                    .findViewById(R.id.iv_listview_item_finddoctor_status_interrogation);
            holder.videoStatusImage = (ImageView) view
                    .findViewById(R.id.iv_listview_item_finddoctor_status_videointerrogation);
            view.setTag(holder);
        } else {
            holder = (FindDoctorChangeViewHolder) view.getTag();
        }

        // Final because the change button's click listener captures it.
        final FindDoctor doctor = doctors.get(position);
        // With changeFrom 3008 the status row is hidden and the change button is shown. The
        // statusVisible block further down runs afterwards and keeps the row hidden in that case.
        if (changeFrom == 3008) {
            holder.statusLayout.setVisibility(View.GONE);
            holder.changeView.setVisibility(View.VISIBLE);
            holder.changeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a notice to show, navigation waits for the notice callback and the
                    // user's confirmation; otherwise ChangeDoctorActivity starts right away with
                    // the adapter's codes.
                    if (doctor.isShowNotice()) {
                        loadChangeNotice(doctor.getDoctorId());
                    } else {
                        ChangeDoctorActivity.start(context, changeFrom, doctor.getDoctorId(), hospitalCode, sectionCode, sectionName);
                    }
                }
            });
        }
        holder.cardView.setCardElevation(100);
        // A new listener per bind ties the card to the doctor now at this position, so a recycled
        // card never opens the previous doctor.
        holder.cardView.setOnTouchListener(new FindDoctorChangeTouchListener(doctor));
        // The default avatar is set first so a recycled row does not keep the previous photo while
        // the new one loads; the same drawable is passed for both of loadImage's drawable
        // arguments.
        holder.doctorImage.setImageDrawable(MyApplication.getAppContext().getResources()
                .getDrawable(R.drawable.ico_hzysmr));
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.loadImage(context, doctor.getImage(), holder.doctorImage,
                R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
        // Name and short level are joined by a slash, so name A with level B shows A/B; a null
        // field shows as the text null.
        holder.doctorInfo1View.setText(String.format("%s/%s",
                doctor.getDoctorName(), doctor.getShortLevelCn()));
        holder.doctorInfo2View.setText(doctor.getHospitalName());
        holder.doctorInfo3View.setText(doctor.getSectionName());
        // Only "0" and "1" pick an icon. For null or other values the icon is cleared.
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
        // The third constructor with false, or changeFrom 3008 from the second, both reach the
        // else branch, which hides the row and adds 10dp, converted to pixels through DensityUtil,
        // of bottom padding under the section text.
        if (statusVisible && changeFrom != 3008) {
            holder.statusLayout.setVisibility(View.VISIBLE);
        } else {
            holder.statusLayout.setVisibility(View.GONE);
            holder.doctorInfo3View.setPadding(0, 0, 0, (int) (DensityUtil.dpToPx(context, 10.0F)));
        }
        return view;
    }

    static class FindDoctorChangeViewHolder {
        CardView cardView;
        CircleImageView doctorImage;
        TextView doctorInfo1View;
        TextView doctorInfo2View;
        TextView doctorInfo3View;
        TextView changeView;
        ImageView interrogationStatusImage;
        ImageView videoStatusImage;
        LinearLayout statusLayout;
    }

    // 响应MyButton点击事件
    private class FindDoctorChangeTouchListener implements View.OnTouchListener {
        private FindDoctor doctor;
        /**
         * Card background colours for the idle and pressed states; the one-argument constructor
         * reads them from the white and white_pressed resources.
         */
        private int normalColor;
        private int pressedColor;
        /**
         * Reset on ACTION_DOWN and set on ACTION_OUTSIDE or when a move leaves the card. ACTION_UP
         * navigates only while this is false.
         */
        boolean cancelled;

        FindDoctorChangeTouchListener(FindDoctor doctor) {
            this(doctor, MyApplication.getAppContext().getResources()
                    .getColor(R.color.white), MyApplication.getAppContext().getResources()
                    .getColor(R.color.white_pressed));
        }

        FindDoctorChangeTouchListener(FindDoctor doctor, int normalColor,
                                      int pressedColor) {
            this.doctor = doctor;
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only CardView hosts are handled; every event on them is consumed, so the card's
            // normal click handling never runs.
            if (v instanceof CardView) {
                CardView myButton = (CardView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelled = false;
                        myButton.setCardBackgroundColor(pressedColor);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        myButton.setCardBackgroundColor(normalColor);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Leaving the card only sets the flag; the pressed tint stays until
                        // ACTION_UP or ACTION_CANCEL. On a 300-wide card a move to x = 310 makes
                        // the later lift do nothing but restore the tint.
                        if (event.getX() < 0 || event.getY() < 0
                                || event.getX() > v.getWidth() || event.getY() > v.getHeight()) {
                            cancelled = true;
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        cancelled = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        myButton.setCardBackgroundColor(normalColor);
                        if (!cancelled) {
                            if (doctor != null) {
                                // In change mode the detail screen also receives a from extra of
                                // 3007; otherwise only the doctor id is sent.
                                if (changeFrom == 3008) {
                                    Intent intent = new Intent(context,
                                            DoctorDetailActivity.class);
                                    intent.putExtra("doctorId", doctor.getDoctorId());
                                    intent.putExtra("from", 3007);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context,
                                            DoctorDetailActivity.class);
                                    intent.putExtra("doctorId", doctor.getDoctorId());
                                    context.startActivity(intent);
                                }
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

    /**
     * Shows a confirmation dialog with the loaded message; the positive button starts
     * ChangeDoctorActivity with the same arguments as the direct path in getView, and the negative
     * button only dismisses.
     */
    private void showChangeConfirmDialog(String message, final String doctorId) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确认更换",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ChangeDoctorActivity.start(context, changeFrom, doctorId, hospitalCode, sectionCode, sectionName);
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * The dialog appears only when the callback delivers a non-null object whose change notice
     * text is non-empty; otherwise the tap ends with neither a dialog nor navigation.
     */
    private void loadChangeNotice(final String doctorId) {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                if (dailPurchasingService != null) {
                    String changeDoctorNoticeText = dailPurchasingService.getChangeDoctorNoticeText();
                    if (!TextUtils.isEmpty(changeDoctorNoticeText)) {
                        showChangeConfirmDialog(changeDoctorNoticeText, doctorId);
                    }
                }
            }
        });
    }
}
