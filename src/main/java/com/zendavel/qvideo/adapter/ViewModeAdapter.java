/*
 * Supplies the entries of a view-mode chooser, pairing each label from the view_mode_items string
 * array with the icon at the same index. setTimelineViewMode(false) drops the first label and
 * icon, and setFolderViewMode(false) hides the last entry by shortening the count, so the two
 * arrays must stay aligned. getView inflates a row, or recycles one with its holder, and fills it
 * from those arrays.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qvideo.R;

public class ViewModeAdapter extends BaseAdapter {
    private static final String TAG = ViewModeAdapter.class.getSimpleName();
    private Context mContext;
    private String[] mTextInfos;
    /**
     * Icons run in step with mTextInfos: timeline, grid, list, folder.
     */
    int[] mIconList = {
    R.drawable.ic_view_mode_timeline_view_normal,
    R.drawable.ic_view_mode_grid_view_normal,
    R.drawable.ic_view_mode_list_view_normal,
    R.drawable.ic_view_mode_folder_view_normal};
    private boolean mHasFolderView = true;

    public ViewModeAdapter(Context context) {
        mContext = context;

        mTextInfos = context.getResources().getStringArray(R.array.view_mode_items);
    }

    /**
     * Takes effect through getCount when the list is next redrawn.
     */
    public void setFolderViewMode(boolean hasFolderView) {
        mHasFolderView = hasFolderView;
    }

    /**
     * Removes the timeline entry when showTimeline is false.
     * @param showTimeline whether the timeline view mode is offered
     */
    public void setTimelineViewMode(boolean showTimeline) {
        // Passing true leaves the arrays unchanged; passing false rebuilds from the resource, so
        // repeated calls still remove only one entry, e.g. four labels become three, starting at
        // grid.
        if(!showTimeline) {
            String[] arr = mContext.getResources().getStringArray(R.array.view_mode_items);
            mTextInfos = new String[arr.length-1];
            for(int i=1;i<arr.length;i++) {
                mTextInfos[i-1] = arr[i];
            }

            mIconList = new int[]{
                                  R.drawable.ic_view_mode_grid_view_normal,
                                  R.drawable.ic_view_mode_list_view_normal,
                                  R.drawable.ic_view_mode_folder_view_normal};
        }
    }

    @Override
    public int getCount() {
        // The folder entry is last, so hiding it just reports one fewer item, e.g. 4 becomes 3, or
        // 2 when the timeline is also removed.
        if(!mHasFolderView) {
            return mTextInfos.length-1;
        }
        return mTextInfos.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;

        if (convertView == null) {
            view = View.inflate(mContext, R.layout.widget_view_mode_content, null);
            viewHolder = new ViewHolder();

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.relaGrid);
            viewHolder.imgMenu = (ImageView) layout.findViewById(R.id.chooseImage);
            viewHolder.txtIcon = (TextView) layout.findViewById(R.id.chooseText);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // position must be below the length of both arrays.
        viewHolder.imgMenu.setImageResource(mIconList[position]);
        viewHolder.txtIcon.setText(mTextInfos[position]);

        return view;
    }

    static class ViewHolder {
        ImageView imgMenu = null;
        TextView txtIcon = null;
    }
}
