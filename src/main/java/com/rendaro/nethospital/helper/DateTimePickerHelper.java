/*
 * Wraps one DateTimePickerDialog that is created on the first show and reused after that. Each
 * showDateTimePicker call sets the date and time pickers to the new values and listeners before
 * showing it.
 */
package com.rendaro.nethospital.helper;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.rendaro.nethospital.view.DateTimePickerDialog;

/**
 * 日期时间选择器工具类
 */
public class DateTimePickerHelper {

    private Context              context;
    private DateTimePickerDialog pickerDialog;

    public DateTimePickerHelper(Context context) {
        this.context = context;
    }

    public void showDateTimePicker(int year, int month, int dayOfMonth, int hour, int minute,
                                   DatePicker.OnDateChangedListener dateChangedListener,
                                   TimePicker.OnTimeChangedListener timeChangedListener) {
        if (pickerDialog == null) {
            pickerDialog = new DateTimePickerDialog(context);
        }
        // Both pickers are set up again on every call, so the reused dialog gets this call's
        // values and listeners.
        pickerDialog.initDatePicker(year, month, dayOfMonth, dateChangedListener);
        pickerDialog.initTimePicker(true, hour, minute, timeChangedListener);
        pickerDialog.show();
    }

    /**
     * Hides only the time picker, and it needs showDateTimePicker to have run at least once
     * because that is where pickerDialog is created.
     */
    public void hideDateTimePicker() {
        pickerDialog.getTimePicker().setVisibility(View.GONE);
    }

    /** Closes the dialog if it was ever shown. */
    public void dismiss() {
        if (pickerDialog != null) {
            pickerDialog.dismiss();
        }
    }
}
