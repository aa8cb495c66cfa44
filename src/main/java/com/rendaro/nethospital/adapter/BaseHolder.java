/*
 * Base RecyclerView holder that inflates the given layout into the parent without attaching it,
 * and offers an empty bind hook that subclasses override to show one item.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(int layoutId, ViewGroup parent, int itemViewType) {
        super(((LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false));
    }

    public void bind(T data,int position) {
    }
}
