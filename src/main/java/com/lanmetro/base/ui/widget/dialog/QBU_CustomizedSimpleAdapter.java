/*
 * Adds to SimpleAdapter's row binding: after each bind it attaches the shared click listener and a
 * new QBU_UtilViewHolder tag carrying the row position. One listener can then tell rows apart by
 * reading the tag of the clicked view.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter whose rows all call one click listener; each row is tagged with a
 * QBU_UtilViewHolder holding its position.
 */
public class QBU_CustomizedSimpleAdapter extends SimpleAdapter {
    private View.OnClickListener mClickListener = null;

    public QBU_CustomizedSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                       String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call, recycled rows included, so the tag holds the
        // position being bound now. A listener passed to setClickListener later reaches only rows
        // bound after that.
        View view = super.getView(position, convertView, parent);
        QBU_UtilViewHolder holder = new QBU_UtilViewHolder();
        holder.position = position;
        view.setTag(holder);
        view.setOnClickListener(mClickListener);
        return view;
    }
}
