/*
 * Supplies one fragment page per season of a TV show, titled with the tv_show_season format
 * string. Each page is a new VideoGridListFragment in list or grid mode, depending on
 * CommonResource.NOW_DISPLAY_MODE, with the server, the show and the season name as arguments.
 * Created fragments are tracked by position in fragMap and dropped from it in destroyItem, so
 * getCurrentPageFragment and disableActionMode reach only pages that still exist. getItem reads
 * the server and the show at the moment it builds a page.
 */
package com.zendavel.qvideo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.fragment.gridlist.TVshowVideoGridListFragment;
import com.zendavel.qvideo.fragment.gridlist.VideoGridListFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.HashMap;

public class TabPagerViewAdapter extends FragmentStatePagerAdapter {
    private QCL_Server mServer = null;
    private TVshowEntry mTVshowEntry = null;
    private Bundle mBundle = null;
    private Context mContext = null;
    /**
     * Live page fragments by position; only getItem's VideoGridListFragment branch adds to it.
     */
    private HashMap<Integer, Fragment> fragMap = new HashMap<>();

    public TabPagerViewAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setServer(QCL_Server server) {
        mServer = server;
    }

    public void setTVshowEntry(TVshowEntry TVshow) {
        mTVshowEntry = TVshow;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mContext != null && mTVshowEntry != null) {
            // A missing context or show, an empty season list or a position past its end all give
            // an empty title.
            if (mTVshowEntry.getSeasonList() != null && mTVshowEntry.getSeasonList().size() > 0 && position < mTVshowEntry.getSeasonList().size()) {
                return String.format(mContext.getResources().getString(R.string.tv_show_season), mTVshowEntry.getSeasonList().get(position));
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Without a show getCount is 0, and the fallback fragment returned here is not recorded in
        // fragMap.
        if (mTVshowEntry != null) {
            VideoGridListFragment mFragment = null;
            // Mode 1 gives a list view; any other value gives a grid.
            if(CommonResource.NOW_DISPLAY_MODE == 1) {
                mFragment = new VideoGridListFragment(100, "", BaseFragment.ViewMode.LISTVIEW);
            } else {
                mFragment = new VideoGridListFragment(100, "", BaseFragment.ViewMode.GRIDVIEW);
            }
            // A new bundle is made for each page; the field holds only the most recent one.
            mBundle = new Bundle();
            mBundle.putParcelable("server", mServer);
            mBundle.putParcelable("TV_SHOW", mTVshowEntry);
            mBundle.putString("SEASON", mTVshowEntry.getSeasonList().get(position));
            mFragment.setArguments(mBundle);
            fragMap.put(position, mFragment);
            return mFragment;
        } else {
            return new TVshowVideoGridListFragment();
        }
    }

    @Override
    public int getCount() {
        if (mTVshowEntry != null && mTVshowEntry.getSeasonList() != null) {
            return mTVshowEntry.getSeasonList().size();
        } else {
            return 0;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position , Object object) {
        super.destroyItem(container,position,object);
        // Dropping the entry stops fragMap from handing out a fragment the pager has destroyed.
        fragMap.remove(position);
    }


    /**
     * Returns null for a position whose fragment is not currently created.
     */
    public Fragment getCurrentPageFragment(int position) {
        return fragMap.get(position);
    }

    public void disableActionMode() {

        // The cast holds because fragMap only ever receives VideoGridListFragment instances.
        for (int position : fragMap.keySet()) {
            if (fragMap.get(position) != null) {
                ((VideoGridListFragment) fragMap.get(position)).closeActionMode();
            }
        }
    }

}
