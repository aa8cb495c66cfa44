/*
 * Binds a list of team members to rows that show the doctor's name, level, hospital, section,
 * strengths, photo and two service icons. The adapter reads the list it was given directly, so
 * count and item lookups follow any changes the caller makes to that list. getView reuses rows
 * through a holder kept in the view's tag, and each bind sets every shown field again so that
 * recycled rows carry nothing over.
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
import com.rendaro.nethospital.data.TeamMember;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {

    private List<TeamMember> members;
    private Context context;
    /**
     * Caches the row's child views so that reused rows skip findViewById.
     */
    class TeamMemberViewHolder {
        TextView doctorName;
        ImageView doctorImage;
        TextView level;
        TextView hospitalName;
        TextView sectionName;
        TextView headFlag;
        TextView goodAspects;
        ImageView graphicIcon;
        ImageView videoIcon;
        LinearLayout imageLayout;
        LinearLayout videoLayout;
    }

    public TeamMemberAdapter(Context context, List<TeamMember> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return this.members.size();
    }

    @Override
    public Object getItem(int i) {
        return this.members.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {

        TeamMemberViewHolder viewHolder1 = null;
        // A new row is inflated only when no recycled view is passed in; otherwise the holder
        // stored in its tag is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_teamnumber, null);
            viewHolder1 = new TeamMemberViewHolder();
            viewHolder1.doctorName = (TextView) view
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_doctorname);
            viewHolder1.doctorImage = (ImageView) view
                    .findViewById(R.id.iv_listview_item_finddoctor_hospital_doctorimage);
            viewHolder1.level = (TextView) view
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_level);
            viewHolder1.hospitalName = (TextView) view
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_hospitalname);
            viewHolder1.sectionName = (TextView) view
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_sectionname);
            viewHolder1.headFlag = (TextView) view
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_head);
            viewHolder1.goodAspects = (TextView) view
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_goodaspects);
            viewHolder1.imageLayout = (LinearLayout) view
                    .findViewById(R.id.ll_teamnumber_image);
            viewHolder1.videoLayout = (LinearLayout) view
                    .findViewById(R.id.ll_teamnumber_video);
            viewHolder1.graphicIcon = (ImageView) view
                    .findViewById(R.id.iv_teamnumber_image);
            viewHolder1.videoIcon = (ImageView) view
                    .findViewById(R.id.iv_teamnumber_video);
            view.setTag(viewHolder1);
        }
        else {
            viewHolder1 = (TeamMemberViewHolder) view.getTag();
        }

        TeamMember member = members.get(i);
        viewHolder1.doctorName.setText(member.getMemberName());
        viewHolder1.level.setText(member.getLevel());
        viewHolder1.hospitalName.setText(member.getHospitalName());
        // Section names longer than 12 characters are cut to their first 12 characters plus "...",
        // so a 15-character name shows as 12 characters followed by the dots. Names of 12
        // characters or fewer are shown as they are.
        String sectionName = member.getSectionName();
        if (sectionName.length() > 12) {
            sectionName = sectionName.substring(0, 12) + "...";
            viewHolder1.sectionName.setText(sectionName);
        }
        else {
            viewHolder1.sectionName.setText(sectionName);
        }

        viewHolder1.goodAspects.setText(member.getGoodAspects());
        // **************************HeadFlag判断是否是团长**************************
        if (member.getExpertFlag().equals("1")) {
            // Both branches set visibility, so a recycled row that showed the head flag for one
            // member hides it for the next member when that member's expert flag is not "1".
            viewHolder1.headFlag.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder1.headFlag.setVisibility(View.GONE);
        }

        // **************************判断是否含有视频图文的功能**************************
        if (member.getVideoSeeStatus().equals("1")) {
            // Each icon gets a drawable in both branches: the active image when its status is "1",
            // and the greyed "_no" image otherwise.
            viewHolder1.videoIcon.setBackgroundResource(R.drawable.shipin);
        }
        else {
            viewHolder1.videoIcon.setBackgroundResource(R.drawable.ico_tuanduisp_no);
        }
        if (member.getGraphicConsultationStatus().equals("1")) {

            viewHolder1.graphicIcon.setBackgroundResource(R.drawable.tuwenzixun);
        }
        else {
            viewHolder1.graphicIcon.setBackgroundResource(R.drawable.ico_tuanduitw_no);
        }
        // **************************加载图片**************************
        BaseRequest request = new BaseRequest();
        // A new BaseRequest loads the photo named by the voucher value into the image view, with
        // the same default drawable passed for both drawable arguments.
        request.loadImage(context, member.getVoucher(), viewHolder1.doctorImage,
                R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
        return view;
    }

}
