/*
 * Shows a list of FindTeam records as item_findteam rows. Each row's views are looked up once and
 * cached in a ViewHolder kept in the row's tag, so recycled rows skip findViewById. Each row shows
 * the team card, good aspects and introduction texts, each cut to a fixed length with "..." added,
 * plus up to three voucher images loaded through BaseRequest. When the constructor's type is 3013,
 * each row also shows a change button that passes its position to the OnChangeClickListener, which
 * only the four-argument constructor sets.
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
import com.rendaro.nethospital.data.FindTeam;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.List;

public class FindTeamAdapter extends BaseAdapter {

	private Context context;
	private List<FindTeam> teams;
	// list_type 3013
	private int type = 0;

	/**
	 * Gets the row position when a visible change button is clicked; it stays null when the
	 * three-argument constructor is used.
	 */
	private OnChangeClickListener listener;

	public FindTeamAdapter(Context context, List<FindTeam> teams, int type) {
		super();
		this.context = context;
		this.teams = teams;
		this.type = type;
	}

	public FindTeamAdapter(Context context, List<FindTeam> teams, int type,
			OnChangeClickListener listener) {
		super();
		this.context = context;
		this.teams = teams;
		this.type = type;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return teams.size();
	}

	@Override
	public Object getItem(int position) {
		return teams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		FindTeam team = teams.get(position);
		// A new row inflates the layout and fills the holder once; a recycled row gets its holder
		// back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_findteam, null);

			holder.photoView1 = (ImageView) convertView
					.findViewById(R.id.iv_findteam_headphoto1);
			holder.photoView2 = (ImageView) convertView
					.findViewById(R.id.iv_findteam_headphoto2);
			holder.photoView3 = (ImageView) convertView
					.findViewById(R.id.iv_findteam_headphoto3);
			holder.teamNameView = (TextView) convertView
					.findViewById(R.id.tv_findteam_teamname);
			holder.goodAspectsView = (TextView) convertView
					.findViewById(R.id.tv_findteam_good);
			holder.introductionView = (TextView) convertView
					.findViewById(R.id.tv_findteam_introduce);
			holder.moreIcon = (ImageView) convertView
					.findViewById(R.id.iv_findteam_more);
			holder.changeButton = ((TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_change));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row still has whatever state its
		// previous item left.
		if (type == 3013) {
			holder.changeButton.setVisibility(View.VISIBLE);
			holder.changeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click listener is replaced on every bind, so a recycled row reports its
					// current final position and not an old one.
					FindTeamAdapter.this.listener.onChangeClick(position);
				}
			});
		} else {
			holder.changeButton.setVisibility(View.GONE);
		}

		FindTeam team1 = teams.get(position);
		
		// Team cards longer than 7 characters keep their first 7 and get "...", so a 10-character
		// card shows 7 characters plus "..."; null, empty or short values are shown unchanged.
		if(!TextUtils.isEmpty(team1.getTeamCard())&&team1.getTeamCard().length()>7){
			String shortTname = team1.getTeamCard().substring(0, 7);
			holder.teamNameView.setText(shortTname+"...");
		}else{
			holder.teamNameView.setText(team1.getTeamCard());
		}
		
		String goodAspectsNew = team1.getGoodAspectsNew();
		// Same rule with a limit of 23 characters: a 30-character text shows its first 23
		// characters followed by "...".
		if(!TextUtils.isEmpty(goodAspectsNew)&&goodAspectsNew.length()>23){
			String shortGoodAspectsNew = team1.getGoodAspectsNew().substring(0, 23)+"...";
			holder.goodAspectsView.setText(shortGoodAspectsNew);
		}else{
			holder.goodAspectsView.setText(goodAspectsNew);
		}
		
		String introductionNew = team1.getIntroductionNew();
		// Introductions are cut at 56 characters: a 60-character introduction shows 56 characters
		// plus "...".
		if(!TextUtils.isEmpty(introductionNew)&&introductionNew.length()>56){
			String shortIntroductionNew=introductionNew.substring(0, 56)+"...";
			holder.introductionView.setText(shortIntroductionNew);
		}else{
			holder.introductionView.setText(introductionNew);
		}
		
		//显示图片
		String[] voucher = team1.getVoucher();
		// The voucher count picks how many image slots are used: 1 fills the first, 2 fills two,
		// and 3 or more fill all three, ignoring any extras; unused slots are set to GONE.
		if(voucher!=null&&voucher.length>0){
			// The more icon starts hidden and is shown again only in the three-or-more branch
			// below.
			holder.moreIcon.setVisibility(View.INVISIBLE);
			if(voucher.length==1){
				holder.photoView1.setVisibility(View.VISIBLE);
				holder.photoView2.setVisibility(View.GONE);
				holder.photoView3.setVisibility(View.GONE);
			
				new BaseRequest().loadImage(context, voucher[0], holder.photoView1, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
			}else if(voucher.length==2){
				holder.photoView1.setVisibility(View.VISIBLE);
				holder.photoView2.setVisibility(View.VISIBLE);
				holder.photoView3.setVisibility(View.GONE);
				
				new BaseRequest().loadImage(context, voucher[0], holder.photoView1, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
				new BaseRequest().loadImage(context, voucher[1], holder.photoView2, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
			}else if(voucher.length>=3){
				holder.photoView1.setVisibility(View.VISIBLE);
				holder.photoView2.setVisibility(View.VISIBLE);
				holder.photoView3.setVisibility(View.VISIBLE);
				
				new BaseRequest().loadImage(context, voucher[0], holder.photoView1, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
				new BaseRequest().loadImage(context, voucher[1], holder.photoView2, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
				new BaseRequest().loadImage(context, voucher[2], holder.photoView3, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
			
				// More than 3 members turns on the more icon; parseInt throws
				// NumberFormatException when the count is null or not numeric.
				if(Integer.parseInt(team1.getMemberCount())>3){
					holder.moreIcon.setVisibility(View.VISIBLE);
				}
			}
		}else{
			// With no vouchers, all three image slots and the more icon are hidden so a recycled
			// row shows none of its old pictures.
			holder.moreIcon.setVisibility(View.INVISIBLE);
			holder.photoView1.setVisibility(View.GONE);
			holder.photoView2.setVisibility(View.GONE);
			holder.photoView3.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	/**
	 * Holds the row's looked-up views; one instance lives in each inflated row's tag.
	 */
	class ViewHolder {
		ImageView photoView1, photoView2, photoView3, moreIcon;
		TextView teamNameView, goodAspectsView, introductionView;
		TextView changeButton;
	}

	/*
	 * 换一组 回调
	 */
	public interface OnChangeClickListener {
		/**
		 * Called with the adapter position of the row whose change button was clicked.
		 */
		void onChangeClick(int position);
	}
}
