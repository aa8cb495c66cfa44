/*
 * Lists video call records with their creation time, call type and duration text. getView shows
 * iconView only on a row whose next row has a different doctor id, and on the last row. As a
 * result, in a run of consecutive records for one doctor, only the last row shows the icon.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.VideoRoom;

import java.util.List;

public class VideoRoomAdapter extends BaseAdapter{
	private static final String TAG=VideoRoomAdapter.class.getName();
	private Context context;
	private List<VideoRoom> rooms;
	
	public VideoRoomAdapter(Context context, List<VideoRoom> rooms) {
		super();
		this.context = context;
		this.rooms = rooms;
	}

	static class VideoRoomViewHolder{
		TextView createTime;
		TextView status;
		TextView timeout;
		ImageView iconView;
	}
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		VideoRoomViewHolder holder=null;
		if(view==null){
			holder=new VideoRoomViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.item_video_record, null);
			holder.createTime=(TextView)view.findViewById(R.id.tv_listview_item_see_doctortime);
			holder.status=(TextView)view.findViewById(R.id.tv_listview_item_status);
			holder.timeout=(TextView)view.findViewById(R.id.tv_listview_item_video_timeout);
			holder.iconView = (ImageView) view.findViewById(R.id.iv_view);
			view.setTag(holder);
		}else{
			holder=(VideoRoomViewHolder)view.getTag();
		}
		VideoRoom room=rooms.get(i);
		
		// the last item always shows the divider
		if(i < rooms.size() && i != rooms.size() - 1){
			// Compares this row's doctor id with the next row's. For example, with doctor ids a,
			// a, b, the icon is hidden on row 0 and shown on rows 1 and 2.
			VideoRoom next = rooms.get(i+1);
			String nextid = next.getDoctorid();
			String oldid = room.getDoctorid();
			if(nextid.equals(oldid)){
				holder.iconView.setVisibility(View.GONE);
			}else{
				holder.iconView.setVisibility(View.VISIBLE);
			}
		}else{
			holder.iconView.setVisibility(View.VISIBLE);
		}
		
		holder.createTime.setText(room.getCreatetimeCn());
		holder.status.setText(room.getDialTypeCn());
		holder.timeout.setText(room.getKeepAliveTime());
		return view;
	}
	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
