/*
 * Combines an expandable list of DrugTag groups, a vertical bar of group labels on the right edge,
 * and a large centred hint label, all built in code. setData hands the map to the
 * DrugTagExpandableAdapter and then rebuilds the bar with one TextView per adapter group, so a
 * label's position in the bar matches its group position. Pressing or dragging on the bar finds
 * the label under the finger, passes its index to the list's setSelection, and shows the label in
 * the hint until the finger lifts.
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
import com.rendaro.nethospital.adapter.DrugTagExpandableAdapter;
import com.rendaro.nethospital.data.DrugTag;
import com.rendaro.nethospital.helper.DensityUtil;
import com.mob.tools.c.k;

import java.util.ArrayList;
import java.util.HashMap;

public class SortListView extends RelativeLayout implements View.OnTouchListener {


    private LinearLayout letterBar;
    private TextView letterHint;
    private CountryListEvents letterList;
    private DrugTagExpandableAdapter sortAdapter;


    public SortListView(Context context) {
        super(context);
        init(context);
    }

    public SortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        // DensityUtil is initialised before the scaleInt calls below, and again before the bar is
        // rebuilt.
        DensityUtil.init(context);

        letterList = new CountryListEvents(context);
        // A 1-pixel opaque divider between rows.
        letterList.setDivider(new ColorDrawable(0xffececec));
        letterList.setDividerHeight(1);

        sortAdapter =
                new DrugTagExpandableAdapter(letterList);

        letterList.setAdapter(sortAdapter);
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp0.setMargins(0, 0, 0, 0);
        addView(letterList, lp0);

        letterHint = new TextView(context);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the text size is the raw pixel value from
        // scaleInt.
        letterHint.setTextSize(0, DensityUtil.scaleInt(80));
        letterHint.setTypeface(Typeface.DEFAULT);
        // Hidden until a label on the bar is touched.
        letterHint.setVisibility(View.GONE);
        letterHint.setGravity(Gravity.CENTER);
        int size = DensityUtil.scaleInt(120);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
                size,
                size);
        lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added after the list, so RelativeLayout draws the hint over it.
        addView(letterHint, lp4);

        letterBar = new LinearLayout(context);
        letterBar.setBackgroundResource(R.drawable.conner_zimu_search);
        letterBar.setOrientation(LinearLayout.VERTICAL);
        letterBar.setOnTouchListener(this);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp3.addRule(RelativeLayout.CENTER_VERTICAL);
        lp3.rightMargin = DensityUtil.scaleInt(20);
        // Added last, so the bar sits above the list and gets touches in its area first.
        addView(letterBar, lp3);
    }

    private void populateLetterBar(Context context) {
        // Clearing first keeps the bar in step with the adapter when setData is called again.
        letterBar.removeAllViews();
        DensityUtil.init(context);
        // One label per group in the adapter's order, so a child's index in the bar equals its
        // group index; selectLetterAt depends on this.
        int textViews = sortAdapter.getGroupCount();
        int hp = DensityUtil.scaleInt(10);
        int tp = DensityUtil.scaleInt(4);
        for (int i = 0; i < textViews; i++) {
            TextView tv = new TextView(context);
            tv.setTextColor(0xffffffff);
            tv.setText(sortAdapter.getGroup(i));
            tv.setTextSize(0, DensityUtil.scaleInt(22));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(hp, tp, hp, tp);
            letterBar.addView(tv);
        }
    }

    public void setData(Context context, HashMap<String, ArrayList<DrugTag>> data) {
        sortAdapter.setData(data);
        // The adapter gets the data first because the bar is rebuilt from its group count.
        populateLetterBar(context);
    }

    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                selectLetterAt((ViewGroup) v, x, y);
                break;
            case MotionEvent.ACTION_DOWN: {
                int resId = k.a(v.getContext(), "smssdk_country_group_scroll_down");
                // The background is changed only when the lookup returns a positive resource id;
                // otherwise the bar keeps its current background.
                if (resId > 0) {
                    v.setBackgroundResource(resId);
                }
                // Reuses x and y declared in the MOVE case, which is allowed because every case
                // shares one switch scope; a press selects a label right away, with no movement
                // needed.
                x = ev.getX();
                y = ev.getY();
                selectLetterAt((ViewGroup) v, x, y);
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int resId = k.a(v.getContext(), "smssdk_country_group_scroll_up");
                if (resId > 0) {
                    v.setBackgroundResource(resId);
                }
                // Lifting or cancelling hides the hint; the list keeps the last selection.
                letterHint.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to the bar.
        return true;
    }

    /**
     * x and y are relative to the bar, matching its children's bounds. A point between labels
     * selects nothing and leaves the hint unchanged. Every child is cast to TextView, which holds
     * because populateLetterBar adds only TextViews.
     */
    public void selectLetterAt(ViewGroup v, float x, float y) {
        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) v.getChildAt(i);
            if (x >= tv.getLeft() && x <= tv.getRight()) {
                if (y >= tv.getTop() && y <= tv.getBottom()) {
                    // The bar index is passed as the list position, relying on labels and groups
                    // sharing one order.
                    letterList.setSelection(i);
                    letterHint.setVisibility(View.VISIBLE);
                    letterHint.setText(tv.getText());
                    break;
                }
            }
        }
    }

    public void setOnItemClickListener(CountryListEvents.ItemClickListener listener) {
        letterList.setOnItemClickListener(listener);
    }

    public DrugTag getDrugTag(int group, int position) {
        return sortAdapter.getChildTag(group, position);
    }

    public void setHeightLight(String filterString) {
        // The filter string is stored first, then refresh applies it.
        sortAdapter.setFilterTag(filterString);
        sortAdapter.refresh();
    }
}
