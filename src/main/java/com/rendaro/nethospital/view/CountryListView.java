/*
 * A RelativeLayout holding three children in drawing order: a full-size CountryListEvents backed
 * by CountrySelectAdapter, a large letter hint in the centre that stays hidden until the bar is
 * touched, and a vertical letter bar on the right. The bar is rebuilt from the adapter's groups
 * after setCountries and after filter, so child i of the bar is group i of the list. Touch
 * handling relies on that match. A down or move touch on the bar finds the letter under the
 * finger, scrolls to its group and shows the letter in the hint. An up or cancel touch hides the
 * hint.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.CountrySelectAdapter;
import com.rendaro.nethospital.data.Country;
import com.rendaro.nethospital.helper.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Country list grouped by letter, with a letter index bar on the right (as SortListView does for
 * drug tags); touching the bar jumps to the letter and shows it large in the centre.
 */
public class CountryListView extends RelativeLayout implements View.OnTouchListener {

    private LinearLayout letterBar;
    private TextView letterHint;
    private CountryListEvents countryList;
    private CountrySelectAdapter countryAdapter;

    public CountryListView(Context context) {
        super(context);
        init(context);
    }

    public CountryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Initialised before the scaleInt calls below that size the text, hint and bar.
        DensityUtil.init(context);

        countryList = new CountryListEvents(context);
        countryList.setDivider(new ColorDrawable(0xffececec));
        countryList.setDividerHeight(1);
        // The adapter gets the list so its refresh can re-expand groups.
        countryAdapter = new CountrySelectAdapter(countryList);
        countryList.setAdapter(countryAdapter);
        // Added first, so the hint and the bar added later are drawn above it.
        addView(countryList, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        letterHint = new TextView(context);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled value is taken as raw pixels; the
        // same holds for the bar letters.
        letterHint.setTextSize(0, DensityUtil.scaleInt(80));
        letterHint.setTypeface(Typeface.DEFAULT);
        letterHint.setVisibility(View.GONE);
        letterHint.setGravity(Gravity.CENTER);
        int size = DensityUtil.scaleInt(120);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(size, size);
        hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(letterHint, hintParams);

        letterBar = new LinearLayout(context);
        letterBar.setBackgroundResource(R.drawable.conner_zimu_search);
        letterBar.setOrientation(LinearLayout.VERTICAL);
        // Touches on the bar go to onTouch below, not to the list.
        letterBar.setOnTouchListener(this);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);
        barParams.rightMargin = DensityUtil.scaleInt(20);
        addView(letterBar, barParams);
    }

    /**
     * One TextView per visible letter group, in list order.
     */
    private void populateLetterBar() {
        // Clearing first keeps the number of letters equal to the current group count, for example
        // after a filter leaves fewer groups.
        letterBar.removeAllViews();
        int hp = DensityUtil.scaleInt(10);
        int tp = DensityUtil.scaleInt(4);
        for (int i = 0; i < countryAdapter.getGroupCount(); i++) {
            TextView tv = new TextView(getContext());
            tv.setTextColor(0xffffffff);
            tv.setText(countryAdapter.getGroup(i));
            tv.setTextSize(0, DensityUtil.scaleInt(22));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(hp, tp, hp, tp);
            letterBar.addView(tv);
        }
    }

    public void setCountries(Context context, LinkedHashMap<Character, ArrayList<Country>> countries) {
        countryAdapter.setCountries(countries);
        populateLetterBar();
    }

    /**
     * 按关键字过滤国家
     */
    public void filter(String keywords) {
        countryAdapter.applyFilter(keywords);
        // refresh notifies the list and re-expands the filtered groups; then the bar is rebuilt so
        // its letters match them.
        countryAdapter.refresh();
        populateLetterBar();
    }

    public Country getCountry(int group, int child) {
        return countryAdapter.getCountry(group, child);
    }

    public void setOnItemClickListener(CountryListEvents.ItemClickListener listener) {
        countryList.setOnItemClickListener(listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // v is letterBar, and the event coordinates are relative to it, the same frame as
                // its children's getLeft and getTop.
                selectLetterAt((ViewGroup) v, ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the hint goes away; the list stays where the last letter put it.
                letterHint.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Returning true keeps the following MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }

    private void selectLetterAt(ViewGroup bar, float x, float y) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView tv = (TextView) bar.getChildAt(i);
            // Bounds are inclusive, so a point on the edge shared by two letters selects the upper
            // one, because the loop breaks on the first match. A point in the bar's padding
            // matches nothing and changes nothing.
            if (x >= tv.getLeft() && x <= tv.getRight() && y >= tv.getTop() && y <= tv.getBottom()) {
                // i works as a group index because populateLetterBar adds one view per group in
                // group order.
                countryList.setSelection(i);
                letterHint.setVisibility(View.VISIBLE);
                letterHint.setText(tv.getText());
                break;
            }
        }
    }
}
