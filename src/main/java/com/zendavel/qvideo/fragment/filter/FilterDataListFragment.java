/*
 * Shows one filter category, chosen by FILTER_TYPE, as a list of checkboxes the user can tick. The
 * ticked set lives in a map from row position to entry. That map is loaded from the host activity
 * through FilterDataListInterFace when the view is built, and handed back on back press in the
 * slot for this category only. The rows themselves come from the VSFilterInfo passed in the
 * arguments.
 */
package com.zendavel.qvideo.fragment.filter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qdk.qtshttp.videostationpro.VSFilterEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterInfo;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class FilterDataListFragment extends BaseFragment
{
    private ListView mFilterListView = null;

    /**
     * Set in onAttach by casting the activity; a host that does not implement
     * FilterDataListInterFace fails there with a ClassCastException.
     */
    private FilterDataListInterFace mFilterCallback;

    private int mFilterType = -1;
    private VSFilterInfo mFilterInfo = null;
    /**
     * Rows currently shown; getCount replaces this with the matching list from mFilterInfo each
     * time it runs.
     */
    private ArrayList<VSFilterEntry> mChosedFilterDataList = new ArrayList<>();
    /**
     * Keys are row positions in the shown list, not entry ids, so a selection only matches the
     * same entry while the list keeps the same order.
     */
    private Map<Integer, VSFilterEntry> mCheckedFilterDataListMap = new TreeMap<>();

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mFilterCallback = (FilterDataListInterFace) activity;
    }

    @Override
    protected boolean init(ViewGroup rootview)
    {
        mActivity = (AppCompatActivity) getActivity();
        ((MainVideoActivityWithCommon) mActivity).lockLeftSlideMenu(true);
        // Arguments supply the server, session, category and the VSFilterInfo already fetched by
        // the main filter screen. Without arguments the type stays -1 and the list is empty.
        if (this.getArguments() != null)
        {
            Bundle bundle = this.getArguments();
            currentServer = bundle.getParcelable("server");
            mSession = bundle.getParcelable("SESSION");
            mFilterType = bundle.getInt("FILTER_TYPE");
            mFilterInfo = bundle.getParcelable("FILTER_INFO");
        }

        // Loads the existing selection for this category so earlier ticks show as checked; a null
        // answer becomes an empty map.
        mCheckedFilterDataListMap = mFilterCallback.getFilterDataList(mFilterType);
        if (mCheckedFilterDataListMap == null)
        {
            mCheckedFilterDataListMap = new TreeMap<Integer, VSFilterEntry>();
        }

        mFilterListView = rootview.findViewById(R.id.filterDataListView);
        mFilterListView.setAdapter(new FilterDataListAdapter());

        return true;
    }

    @Override
    public boolean processBackPressed()
    {
        // Filter types: 1 genre, 2 year, 3 director, 4 cast
        if (mFilterType == 1)
        {
            mFilterCallback.setFilterDataList(mCheckedFilterDataListMap, null, null, null);
        }
        else if (mFilterType == 2)
        {
            mFilterCallback.setFilterDataList(null, mCheckedFilterDataListMap, null, null);
        }
        else if (mFilterType == 3)
        {
            mFilterCallback.setFilterDataList(null, null, mCheckedFilterDataListMap, null);
        }
        else if (mFilterType == 4)
        {
            mFilterCallback.setFilterDataList(null, null, null, mCheckedFilterDataListMap);
        }

        // Hands the selection back before the base back handling: only the slot for this category
        // carries the map and the other three get null, while type -1 passes nothing back.
        return super.processBackPressed();
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public String getActionBarTitleString()
    {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.fragment_filter_data_list;
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return false;
    }

    private class FilterDataListAdapter extends BaseAdapter
    {
        public FilterDataListAdapter()
        {
            mChosedFilterDataList.clear();
        }

        @Override
        public int getCount()
        {
            // getCount is also where the shown rows are chosen: getView reads
            // mChosedFilterDataList, so it relies on the list view calling getCount first. An
            // unknown type or missing filter info gives zero rows.
            int count = 0;
            if (mFilterInfo != null)
            {
                if (mFilterType == 1)
                {
                    mChosedFilterDataList = mFilterInfo.getGenreList();
                    count = mFilterInfo.getGenreList().size();
                }
                else if (mFilterType == 2)
                {
                    mChosedFilterDataList = mFilterInfo.getYearList();
                    count = mFilterInfo.getYearList().size();
                }
                else if (mFilterType == 3)
                {
                    mChosedFilterDataList = mFilterInfo.getDirectorList();
                    count = mFilterInfo.getDirectorList().size();
                }
                else if (mFilterType == 4)
                {
                    mChosedFilterDataList = mFilterInfo.getActorList();
                    count = mFilterInfo.getActorList().size();
                }
            }

            return count;
        }

        @Override
        public Object getItem(int arg0)
        {
            return null;
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final FilterHolder viewHolder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.filter_listview_item, null, false);
                viewHolder = new FilterHolder();
                viewHolder.filterCheckBox = convertView.findViewById(R.id.filter_data);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (FilterHolder) convertView.getTag();
            }
            viewHolder.filterCheckBox.setText(mChosedFilterDataList.get(position).getName());
            // Position is updated before setChecked below. A recycled row still carries the
            // listener from its earlier binding, and that listener shares this holder, so it sees
            // the new position. Its containsKey checks then make the call change nothing.
            viewHolder.position = position;

            // Checked state comes from the map, not from the recycled view; e.g. with positions 0
            // and 3 in the map, only those two rows show ticked however the views are reused.
            if (mCheckedFilterDataListMap.containsKey(position))
            {
                viewHolder.filterCheckBox.setChecked(true);
            }
            else
            {
                viewHolder.filterCheckBox.setChecked(false);
            }

            viewHolder.filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    // Ticking adds the shown entry under its row position and unticking removes
                    // it; the containsKey checks make repeated events harmless.
                    if (isChecked)
                    {
                        if (!mCheckedFilterDataListMap.containsKey(viewHolder.position))
                        {
                            mCheckedFilterDataListMap.put
                                    (viewHolder.position, mChosedFilterDataList.get(viewHolder.position));
                        }
                    }
                    else
                    {
                        if (mCheckedFilterDataListMap.containsKey(viewHolder.position))
                        {
                            mCheckedFilterDataListMap.remove(viewHolder.position);
                        }
                    }
                }
            });

            return convertView;
        }

        private class FilterHolder
        {
            CheckBox filterCheckBox;
            int position;
        }
    }
}
