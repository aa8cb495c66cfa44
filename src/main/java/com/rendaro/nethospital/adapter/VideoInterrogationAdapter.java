/*
 * Binds video consultation records to list rows. getView inflates a row or reuses one, and the
 * holder's bind method fills it from one record. bind chooses what the doctor line shows by
 * consultation type, and it shows the dot icon, the rating text and the cost only when the record
 * has them. setData swaps the list without notifying the view.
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
import com.rendaro.nethospital.data.VideoInterrogation;

import java.util.List;

public class VideoInterrogationAdapter extends BaseAdapter{
	private static final String TAG=VideoInterrogationAdapter.class.getName();
	private Context context;
	private List<VideoInterrogation> interrogations;
	
	public VideoInterrogationAdapter(Context context,List<VideoInterrogation> interrogations){
		this.context=context;
		this.interrogations=interrogations;
	}
	
	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged afterwards for the
	 * rows to refresh.
	 */
	public void setData(List<VideoInterrogation>interrogations){
		this.interrogations=interrogations;
	}
	
	@Override
	public int getCount() {
		return interrogations.size();
	}

	@Override
	public Object getItem(int i) {
		return interrogations.get(i);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		VideoInterrogationViewHolder holder=null;
		if(view==null){
			holder=new VideoInterrogationViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.listview_item_videointerrogation_list, null);
			holder.sectionName=(TextView)view.findViewById(R.id.tv_listview_item_videointerrogation_list_sectionname);
			holder.doctorName=(TextView)view.findViewById(R.id.tv_listview_item_videointerrogation_list_doctorname);
			holder.registerStatus=(TextView)view.findViewById(R.id.tv_listview_item_videointerrogation_list_registerstatus);
			holder.doctorLevel=(TextView)view.findViewById(R.id.tv_listview_item_videointerrogation_list_doctorlevel);
			holder.patientName=(TextView)view.findViewById(R.id.tv_listview_item_videointerrogation_list_patientname);
			holder.seeDoctorTime=(TextView)view.findViewById(R.id.tv_listview_item_videointerrogation_list_seedoctortime);
			holder.cost=(TextView)view.findViewById(R.id.tv_listview_item_videointerrogation_list_cost);
			holder.pointIcon=(ImageView)view.findViewById(R.id.iv_point);
			holder.evaluate=(TextView)view.findViewById(R.id.tv_listview_item_videointerrogation_list_evaluate);
			holder.divider=view.findViewById(R.id.view_listview_item_videointerrogation);
			view.setTag(holder);
		}else{
			holder=(VideoInterrogationViewHolder)view.getTag();
		}
		
		holder.bind(interrogations.get(i));
		return view;
	}
	
	static class VideoInterrogationViewHolder{
		TextView sectionName;
		TextView doctorName;
		TextView registerStatus;
		TextView doctorLevel;
		TextView seeDoctorTime;
		TextView patientName;
		TextView cost;
		ImageView pointIcon;
		TextView evaluate;
		View divider;
		/**
		 * Every optional view gets an explicit visibility on each call, so reused rows do not keep
		 * state from an earlier record.
		 */
		public void bind(VideoInterrogation data){
			patientName.setText(data.getPatientName());
			seeDoctorTime.setText(data.getSeeDoctorBeginTime());
			registerStatus.setText(data.getRegisterCn());
			if("1".equals(data.getStatusFlag())){
			    pointIcon.setVisibility(View.VISIBLE);
			}else{
				pointIcon.setVisibility(View.GONE);
			}
		    // Hidden up front, so only the ordinary consultation branch below shows the level;
		    // team rows and guided rows never show a leftover level.
		    doctorLevel.setVisibility(View.GONE);
			
		    // The team check comes first, so a record flagged as a team consultation shows its
		    // team card even when zdDoctor is "1" or "3".
		    if("1".equals(data.getIsTeamInter())){//团队，显示团队卡号
		    	doctorName.setText(data.getTeamCard());
		    }else if("1".equals(data.getZdDoctor())||"3".equals(data.getZdDoctor())){//智能导诊，显示导诊结论或者导诊建议
		    	doctorName.setText(data.getDutyName());
		    }else{//普通会诊，显示医生级别和医生姓名
		    	doctorName.setText(data.getDoctorName());
		    	doctorLevel.setVisibility(View.VISIBLE);
		    	 doctorLevel.setText(data.getDoctorLevelCn());	
		    }
		   
			sectionName.setText(data.getSectionName());
			// The rating text is shown only when isAppraised is "1"; any other value, null
			// included, hides it.
			if("1".equals(data.getIsAppraised())){
				evaluate.setVisibility(View.VISIBLE);
				evaluate.setText(data.getAppraisedText());
			}else{
				evaluate.setVisibility(View.GONE);
			}
			
			// An empty or null pay detail hides the cost and the divider together; a non-empty one
			// shows both.
			if(!TextUtils.isEmpty(data.getPayDetail())){
				divider.setVisibility(View.VISIBLE);
				cost.setVisibility(View.VISIBLE);
				cost.setText(data.getPayDetail());
			}else{//隐藏费用，和隐藏的分割线一起显示隐藏
				cost.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
		}
	}

}
