/*
 * Item decoration that sets only the left and right of each RecyclerView item's offset rectangle,
 * from its two fields.
 */
package com.rendaro.nethospital.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView.ItemDecoration for place space
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int right;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;

    }
}
