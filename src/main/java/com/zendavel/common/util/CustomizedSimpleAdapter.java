/*
 * Extends SimpleAdapter so that, after the base class binds each row's data, the row gets a shared
 * click listener, a holder tag recording its position, and an optional text style. Each row then
 * switches between an icon layout and a text layout. Rows whose position has an icon id show the
 * icon, with the master text copied beside it. Other rows show the master text, and show the slave
 * text only when it is not empty.
 */
package com.zendavel.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomizedSimpleAdapter extends SimpleAdapter {
	
	private View.OnClickListener selectConnectOnItemClick = null;
	/**
	 * -1 means no style. Only a positive id is applied, to both descriptor views.
	 */
	private int textResID = -1;
	private Context context = null;
	/**
	 * Icon resource ids indexed by row position. Empty when the three-argument constructor is
	 * used.
	 */
	private ArrayList<Integer> arrayItemIconList = new ArrayList<Integer>();

	public CustomizedSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;	
		arrayItemIconList.clear();
	}
	
	public CustomizedSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			List<Integer> iconIds,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;	
		arrayItemIconList.clear();
		if (iconIds != null && iconIds.size() > 0){
			arrayItemIconList.addAll(iconIds);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class reuses convertView and binds the mapped text, so the reads below see this
		// row's data.
		View returnView = super.getView(position, convertView, parent);
        if (returnView != null) {

			returnView.setOnClickListener(selectConnectOnItemClick);

			// A new holder on every call, so a recycled view always carries its current position
			// for the click listener to read.
			UtilViewHolder holder = new UtilViewHolder();
			holder.position = position;

			returnView.setTag(holder);

			TextView masterDescriptorTextView = (TextView) returnView.findViewById(R.id.textView_MasterDescriptor);
			TextView slaveDescriptorTextView = (TextView) returnView.findViewById(R.id.textView_SlaveDescriptor);

			ImageView iconImageView = (ImageView) returnView.findViewById(R.id.imageview_Icon);
			TextView iconDescriptorTextView = (TextView) returnView.findViewById(R.id.textView_IconDescriptor);
			LinearLayout iconLinearLayout = (LinearLayout) returnView.findViewById(R.id.linearlayout_Icon);

			if (textResID > 0) {
				if (masterDescriptorTextView != null) {
					masterDescriptorTextView.setTextAppearance(context, textResID);
				}

				if (slaveDescriptorTextView != null) {
					slaveDescriptorTextView.setTextAppearance(context, textResID);
				}
			}

			// With 3 icon ids, rows 0 to 2 use the icon layout and row 3 onwards uses the text
			// layout.
			if (arrayItemIconList != null && position < arrayItemIconList.size()) {
				if (iconLinearLayout != null) {
					iconLinearLayout.setVisibility(View.VISIBLE);
				}
				if (iconImageView != null) {
					iconImageView.setBackgroundResource(arrayItemIconList.get(position));
				}
				if (iconDescriptorTextView != null) {
					iconDescriptorTextView.setText(masterDescriptorTextView.getText());
				}
				if (slaveDescriptorTextView != null) {
					slaveDescriptorTextView.setVisibility(View.GONE);
				}
				if (masterDescriptorTextView != null) {
					masterDescriptorTextView.setVisibility(View.GONE);
				}
			} else {
				if (iconLinearLayout != null) {
					iconLinearLayout.setVisibility(View.GONE);
				}
				if (masterDescriptorTextView != null) {
					masterDescriptorTextView.setVisibility(View.VISIBLE);
				}
				if (slaveDescriptorTextView != null) {
					// An empty slave line is hidden so it takes no space in the row.
					if (!slaveDescriptorTextView.getText().equals("")) {
						slaveDescriptorTextView.setVisibility(View.VISIBLE);
					} else {
						slaveDescriptorTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		return returnView;
	}
	
	public void setClickListener(View.OnClickListener clickListener){
		selectConnectOnItemClick = clickListener;
	}
	
	public void setTextAppearance(int resid){
		this.textResID = resid;
	}
}
