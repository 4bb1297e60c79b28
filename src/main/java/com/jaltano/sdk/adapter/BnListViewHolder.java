package com.jaltano.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder for BnListAdapter: inflates the row layout and lets the subclass find its views in
 * initView before any data is bound.
 */
public abstract class BnListViewHolder<T> {

    protected Context context;
    protected View itemView;
    /**
     * Stays 0 until setPosition is called.
     */
    protected int position;

    public BnListViewHolder(Context context, int layoutId, ViewGroup parent) {
        this.context = context;
        // With attachToRoot set to false, the parent's layout params apply but the row is not
        // added to the parent.
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // initView runs inside the superclass constructor. Subclass fields with initializers are
        // not yet assigned when it runs.
        initView();
    }

    public abstract void initView();

    public abstract void setData(T data);

    public void setPosition(int position) {
        this.position = position;
    }

    public View getItemView() {
        return itemView;
    }
}
