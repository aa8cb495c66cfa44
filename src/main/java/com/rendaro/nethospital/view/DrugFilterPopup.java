/*
 * Shows a full-screen drop-down popup listing drugs in groups and reports the user's choice to the
 * listener given at construction. A SortListView shows the grouped data passed to setDrugData, and
 * a title button selects all. Both the list and the button call the listener and then dismiss the
 * popup. Tapping the overlay area around the list also dismisses it, and togglePopup shows or
 * hides the popup below an anchor view.
 */
package com.rendaro.nethospital.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DrugTag;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DrugFilterPopup extends PopupWindow implements View.OnClickListener, CountryListEvents.ItemClickListener{

	private View contentView;
	private View overlayView;
	private Context context;
	
	private TextView titleLeftText;
	private TextView titleAllText;
	private SortListView sortList;

	public interface OnDrugSelectedListener{
		/**
		 * @param drug		选中的药品，选择全部时为新建的 DrugTag
		 */
		void onDrugSelected(int leftPostion, int rightPostion, DrugTag drug);
	}
	/**
	 * Set once in the constructor and called both for a picked drug and for the all option.
	 */
	private OnDrugSelectedListener drugSelectedListener;
	
	@SuppressWarnings("deprecation")
	public DrugFilterPopup(Activity context, OnDrugSelectedListener drugSelectedListener){
		this.context = context;
		this.drugSelectedListener = drugSelectedListener;
		
        // 加载视图
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView =inflater.inflate(R.layout.popup_goods_details, null);
        
        // 绑定界面元素
        bindViews(contentView);

        // 点击周围区域隐藏界面
        overlayView.setOnClickListener(new CloseOnClickListener());

        // 设置View
        setContentView(contentView);
        
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        // Outside touches do not close the popup; since the window fills its parent, the overlay
        // view's click listener does that instead.
        this.setOutsideTouchable(false);
        this.update();

        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        
		//设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popwin_anim_style);
	}

	/**
	 * 填充下拉列表
	 * @param drugData
	 */
	public void setDrugData(LinkedHashMap<String, ArrayList<DrugTag>> drugData){
		// A LinkedHashMap keeps the caller's insertion order of the group keys when it is handed
		// to the list.
		sortList.setData(context, drugData);
	}
	
	private void bindViews(View view){
		overlayView = view.findViewById(R.id.popup_goods_noview);
		titleLeftText = (TextView)view.findViewById(R.id.tv_title_bar_left);
		titleAllText = (TextView)view.findViewById(R.id.tv_title_bar_all);
		sortList = (SortListView)view.findViewById(R.id.lv_select_list);
		// The popup itself handles both list item clicks and the all button.
		sortList.setOnItemClickListener(this);
		titleAllText.setOnClickListener(this);
	}
	
	public void togglePopup(View anchor)
	{
		// The same anchor tap opens the popup when hidden and closes it when shown.
		if(!this.isShowing())
		{
			this.showAsDropDown(anchor);
		}
		else
		{
			this.dismiss();
		}
	}


	/**
	 * 查找下拉对象
	 */
	@Override
	public void onItemClick(CountryListEvents parent, View v, int groupPosition, int childPosition) {
		// A negative child position returns without notifying the listener, and the popup stays
		// open.
		if( childPosition < 0 ){
			return;
		}
		
		// 需要过滤的药品
		if( sortList.getDrugTag(groupPosition, childPosition) == null){
			// A position without a drug tag is also ignored, so the popup stays open.
			return;
		}
		
		// Group and child positions are passed to the listener unchanged, together with the tag at
		// that position.
		drugSelectedListener.onDrugSelected(groupPosition, childPosition, sortList.getDrugTag(groupPosition, childPosition));
		
		//弹框消失
		this.dismiss();
	}

	/** 点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title_bar_all: // 查找所有
			// Selecting all sends a new, empty DrugTag with positions -1 and -1, so the listener
			// must treat that pair as no particular drug.
			DrugTag drug = new DrugTag();
			drugSelectedListener.onDrugSelected(-1, -1, drug);
			this.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 高亮某个选项
	 * @param highlightText
	 */
	public void setHighlight(String highlightText){
		// Forwards the text unchanged to the list's highlight method.
		sortList.setHeightLight(highlightText);
	}
	
	/**
	 * 点击周围区域，隐藏菜单
	 *
	 */
	public class CloseOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Dismisses the outer popup; the overlay covers the area around the list.
			DrugFilterPopup.this.dismiss();
		}
		
	}
	
}
