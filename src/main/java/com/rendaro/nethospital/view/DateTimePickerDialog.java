/*
 * Shows a dialog with a date picker and a 24-hour time picker, both preset to the current moment,
 * and reports the chosen values as text when the submit button is tapped. Construction inflates
 * and installs the layout, narrows the spacing of each picker's inner number wheels, and
 * initializes both pickers. getDate and getTime read the pickers directly and return text in
 * year-MM-dd and HH:mm form. The submit handler dismisses the dialog before calling the listener.
 */
package com.rendaro.nethospital.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.rendaro.nethospital.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerDialog extends Dialog{

	private OnDateTimeSubmitListener submitListener;
	private DatePicker.OnDateChangedListener dateChangedListener;
	private TimePicker.OnTimeChangedListener timeChangedListener;

	private View dialogView;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private int year;
	private int month;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;
	
	public DateTimePickerDialog(Context context)
	{
		// Uses the NoTitleDialog style as the default theme.
		this(context, R.style.NoTitleDialog);
	}
	
	public DateTimePickerDialog(Context context, int theme){
		super(context, theme);
		init(context);
	}

	private void init(Context context)
	{
		// 加载视图布局
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_datetime, null);
		datePicker = (DatePicker)dialogView.findViewById(R.id.datePicker);
		timePicker = (TimePicker)dialogView.findViewById(R.id.timePicker);
		// 点击事件
		dialogView.findViewById(R.id.btn_datetimepicker_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已确定
				dismiss();
				
				// Without a listener, submit only closes the dialog.
				if( submitListener != null){
					submitListener.onSubmit(getDate(), getTime());
				}
			}
		});
		
		// 设置视图
		setContentView(dialogView);
		
		// 调整 Picker 布局
		adjustNumberPickers(datePicker);
		adjustNumberPickers(timePicker);
		
		// 获取当前时间
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which matches the month argument DatePicker expects;
		// getDate adds one when formatting.
		month = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
		// 初始化时间和日期
		initDatePicker(year,month,dayOfMonth, dateChangedListener);
		// true selects the 24-hour display.
		initTimePicker(true, hourOfDay, minute, timeChangedListener);
	}
	
	/**
	 * Public so callers can replace the preset date and change listener after construction.
	 */
	public void initDatePicker(int year, int monthOfYear, int dayOfMonth, DatePicker.OnDateChangedListener onDateChangedListener){
		// 显示
		datePicker.init(year, monthOfYear, dayOfMonth, onDateChangedListener);
		// 不弹键盘
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	}
	
	/**
	 * Public so callers can reset the time, the hour format and the change listener after
	 * construction.
	 */
	public void initTimePicker(boolean is24HourView, int currentHour, int currentMintue, TimePicker.OnTimeChangedListener onTimeChangedListener)
	{
		// 使用24小时制
		timePicker.setIs24HourView(is24HourView);
		// 设置默认时间
		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMintue);
		// 设置时间改变事件
		timePicker.setOnTimeChangedListener(onTimeChangedListener);
		// 不弹键盘
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
	}
	
	/**
	 * 调整其中各 NumberPicker 的布局
	 * @param numberPickerRoot 包含 NumberPicker 的根布局
	 */
	private void adjustNumberPickers(FrameLayout numberPickerRoot) {
		List<NumberPicker> pickers = findNumberPickers((ViewGroup)numberPickerRoot);
		for( NumberPicker np : pickers ){
			applyPickerLayout(np);
		}
	}
	
	/**
	 * Searches depth-first, but only through LinearLayout children. Once a nested LinearLayout
	 * yields any pickers, that list is returned and later siblings are not searched, so only the
	 * first group of sibling wheels is adjusted.
	 */
	private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		if(viewGroup != null)
		{
			for(int i=0; i<viewGroup.getChildCount(); i++)
			{
				View child = viewGroup.getChildAt(i);
				if(child instanceof NumberPicker)
				{
					pickers.add((NumberPicker)child);
				}
				else if(child instanceof LinearLayout)
				{
					List<NumberPicker> result = findNumberPickers((ViewGroup) child);
					if(result.size() > 0)
					{
						return result;
					}
				}
			}
		}
		return pickers;
	}

	private void applyPickerLayout(NumberPicker picker) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so each wheel gets a 5-pixel left gap whatever the screen
		// density.
		params.setMargins(5, 0, 0, 0);
		picker.setLayoutParams(params);
	}
	
	/**
	 * 返回时间选择组件
	 */
	public TimePicker getTimePicker() {
		return timePicker;
	}
	
	/**
	 * 获取日期
	 */
	public String getDate(){
		if( datePicker == null ){
			return "";
		}
		// The picker month is zero-based, so month index 0 and day 7 give the "01" and "07" parts;
		// the year is not padded.
		String date = String.format("%s-%s-%s", 
				datePicker.getYear(),
				padTwoDigits(datePicker.getMonth() + 1),
				padTwoDigits(datePicker.getDayOfMonth()));
		return date;
	}

	/**
	 * 获取时间
	 */
	public String getTime(){
		if( timePicker == null ){
			return "";
		}
		String date = String.format("%s:%s", 
				padTwoDigits( timePicker.getCurrentHour()),
				padTwoDigits(timePicker.getCurrentMinute()));
		return date;
	}
	
	private String padTwoDigits(int number){
		// Adds a leading zero below ten, so 7 becomes "07" while 12 stays "12".
		return number < 10 ? String.format("0%s", number) : String.valueOf(number);
	}
	
	/**
	 * Receives the date as year-MM-dd and the time as HH:mm.
	 */
	public interface OnDateTimeSubmitListener{
		public void onSubmit(String date, String time);
	}

}
