/*
 * Top filter screen. It fetches the filter options for a classification in the background, then
 * shows each of the four categories as the names already chosen, a no-content message, or "any".
 * Tapping a category's title or value opens FilterDataListFragment for that category with the
 * fetched VSFilterInfo. The chosen entries are kept by the host activity through
 * FilterDataListInterFace, and fillData reads them back. The clear-all menu item empties them
 * there and redraws. The left slide menu is locked in init and unlocked on back press.
 */
package com.zendavel.qvideo.fragment.filter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zendavel.qdk.qtshttp.videostationpro.VSFilterEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSFilterInfo;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.Iterator;
import java.util.Map;

public class FilterMainFragment extends BaseFragment implements View.OnClickListener
{
    private FilterDataListInterFace mFilterCallback;

    private TextView mGenreTitleTextView = null;
    private TextView mGenreTextView = null;
    private TextView mYearTitleTextView = null;
    private TextView mYearTextView = null;
    private TextView mDirectorTitleTextView = null;
    private TextView mDirectorTextView = null;
    private TextView mActorTitleTextView = null;
    private TextView mActorTextView = null;

    /**
     * One Bundle is reused for every click; each click overwrites FILTER_INFO and FILTER_TYPE
     * before the Bundle is given to the new list fragment.
     */
    private Bundle mBundle = new Bundle();

    private int mClassificationType = -1;
    private AsyncTask<String, Void, Boolean> mGetFilerInfoAsynTask = null;
    /**
     * Null until the background fetch finishes; fillData treats null as "not known yet" and shows
     * "any" rather than the no-content message.
     */
    private VSFilterInfo mFilterInfo = null;

    /**
     * Selections as last read from the activity in fillData; null or empty means nothing is chosen
     * for that category.
     */
    private Map<Integer, VSFilterEntry> mGenreMap = null;
    private Map<Integer, VSFilterEntry> mYearMap = null;
    private Map<Integer, VSFilterEntry> mDirectorMap = null;
    private Map<Integer, VSFilterEntry> mActorMap = null;

    @Override
    protected boolean init(ViewGroup rootview)
    {
        mActivity = (AppCompatActivity) getActivity();
        mFilterCallback = (FilterDataListInterFace) mActivity;
        ((MainVideoActivityWithCommon) mActivity).lockLeftSlideMenu(true);
        if (this.getArguments() != null)
        {
            Bundle bundle = this.getArguments();
            currentServer = bundle.getParcelable("server");
            mSession = bundle.getParcelable("SESSION");
            mClassificationType = bundle.getInt("CLASSIFICATION_TYPE");
        }

        mGenreTitleTextView = rootview.findViewById(R.id.filter_genre_title);
        mGenreTitleTextView.setOnClickListener(this);

        mGenreTextView = rootview.findViewById(R.id.filter_genre);
        mGenreTextView.setOnClickListener(this);

        mYearTitleTextView = rootview.findViewById(R.id.filter_year_title);
        mYearTitleTextView.setOnClickListener(this);

        mYearTextView = rootview.findViewById(R.id.filter_year);
        mYearTextView.setOnClickListener(this);

        mDirectorTitleTextView = rootview.findViewById(R.id.filter_director_title);
        mDirectorTitleTextView.setOnClickListener(this);

        mDirectorTextView = rootview.findViewById(R.id.filter_director);
        mDirectorTextView.setOnClickListener(this);

        mActorTitleTextView = rootview.findViewById(R.id.filter_actor_title);
        mActorTitleTextView.setOnClickListener(this);

        mActorTextView = rootview.findViewById(R.id.filter_actor);
        mActorTextView.setOnClickListener(this);

        // Reuses an API object if one is already set, otherwise takes the shared one from
        // CommonResource.
        if (mVideoStationAPI == null)
        {
            mVideoStationAPI = CommonResource.getVideoStationAPI();
        }

        // Without options, they are fetched from the server and fillData runs in onPostExecute; if
        // options are already held, the views are filled at once.
        if (mFilterInfo == null)
        {
            mGetFilerInfoAsynTask = new GetFilterInfoAsyncTask();
            mGetFilerInfoAsynTask.execute("");
        }
        else
        {
            fillData();
        }

        return true;
    }

    private void fillData()
    {
        // Filter types: 1 genre, 2 year, 3 director, 4 cast
        mGenreMap = mFilterCallback.getFilterDataList(1);
        mYearMap = mFilterCallback.getFilterDataList(2);
        mDirectorMap = mFilterCallback.getFilterDataList(3);
        mActorMap = mFilterCallback.getFilterDataList(4);

        // Each category follows one rule. A non-empty selection shows its names. Otherwise, once
        // options are loaded and the category has none, the message is shown and both views stop
        // responding to taps. In any other case the view shows "any". The value view is made
        // clickable again first so a later pass can undo the disable.
        mGenreTextView.setClickable(true);
        if (mGenreMap != null && mGenreMap.size() > 0)
        {
            setData(mGenreMap, mGenreTextView);
        }
        else if (mFilterInfo != null && (mFilterInfo.getGenreList() == null || mFilterInfo.getGenreList().size() == 0))
        {
            mGenreTextView.setText(getResources().getString(R.string.str_no_content_to_filter));
            mGenreTextView.setClickable(false);
            mGenreTitleTextView.setClickable(false);
        }
        else
        {
            mGenreTextView.setText(getResources().getString(R.string.any));
        }

        mYearTextView.setClickable(true);
        if (mYearMap != null && mYearMap.size() > 0)
        {
            setData(mYearMap, mYearTextView);
        }
        else if (mFilterInfo != null && (mFilterInfo.getYearList() == null || mFilterInfo.getYearList().size() == 0))
        {
            mYearTextView.setText(getResources().getString(R.string.str_no_content_to_filter));
            mYearTextView.setClickable(false);
            mYearTitleTextView.setClickable(false);
        }
        else
        {
            mYearTextView.setText(getResources().getString(R.string.any));
        }

        mDirectorTextView.setClickable(true);
        if (mDirectorMap != null && mDirectorMap.size() > 0)
        {
            setData(mDirectorMap, mDirectorTextView);
        }
        else if (mFilterInfo != null && (mFilterInfo.getDirectorList() == null || mFilterInfo.getDirectorList().size() == 0))
        {
            mDirectorTextView.setText(getResources().getString(R.string.str_no_content_to_filter));
            mDirectorTextView.setClickable(false);
            mDirectorTitleTextView.setClickable(false);
        }
        else
        {
            mDirectorTextView.setText(getResources().getString(R.string.any));
        }

        mActorTextView.setClickable(true);
        if (mActorMap != null && mActorMap.size() > 0)
        {
            setData(mActorMap, mActorTextView);
        }
        else if (mFilterInfo != null && (mFilterInfo.getActorList() == null || mFilterInfo.getActorList().size() == 0))
        {
            mActorTextView.setText(getResources().getString(R.string.str_no_content_to_filter));
            mActorTextView.setClickable(false);
            mActorTitleTextView.setClickable(false);
        }
        else
        {
            mActorTextView.setText(getResources().getString(R.string.any));
        }
    }

    /**
     * Joins the entry names in the map's iteration order with ", " between them; e.g. {0: Drama,
     * 4: Comedy} in a TreeMap gives "Drama, Comedy". An empty map gives an empty string.
     */
    private void setData(Map<Integer, VSFilterEntry> filterDataMap, TextView showTextView)
    {
        String showUpText = "";
        int i = 0;
        Iterator it = filterDataMap.keySet().iterator();
        while (it.hasNext())
        {
            Object obj = it.next();

            if (i == 0)
            {
                showUpText += filterDataMap.get(obj).getName();
            }
            else
            {
                showUpText += ", " + filterDataMap.get(obj).getName();
            }

            i++;
        }

        showTextView.setText(showUpText);
    }

    @Override
    public void onClick(View v)
    {
        String titleStr = "";
        Fragment fragment = null;

        // A new list fragment is built on each tap. The tapped view decides the category; any
        // other view gets type -1 and an empty title.
        fragment = new FilterDataListFragment();

        // Passing the fetched options along lets the list screen build its rows from them.
        mBundle.putParcelable("FILTER_INFO", mFilterInfo);

        if (v == mGenreTitleTextView || v == mGenreTextView)
        {
            mBundle.putInt("FILTER_TYPE", 1);
            titleStr = getResources().getString(R.string.sorting_by_genre);
        }
        else if (v == mYearTitleTextView || v == mYearTextView)
        {
            mBundle.putInt("FILTER_TYPE", 2);
            titleStr = getResources().getString(R.string.year);
        }
        else if (v == mDirectorTitleTextView || v == mDirectorTextView)
        {
            mBundle.putInt("FILTER_TYPE", 3);
            titleStr = getResources().getString(R.string.detail_intro_video_director);
        }
        else if (v == mActorTitleTextView || v == mActorTextView)
        {
            mBundle.putInt("FILTER_TYPE", 4);
            titleStr = getResources().getString(R.string.detail_intro_video_cast);
        }
        else
        {
            mBundle.putInt("FILTER_TYPE", -1);
        }

        ((MainVideoActivityWithCommon) mActivity).setTitleStack(titleStr);
        ((MainVideoActivityWithCommon) mActivity).switchContent(fragment);
        // Arguments are attached before replaceFragmentToMainContainer places the fragment in the
        // main container.
        fragment.setArguments(mBundle);
        ((MainVideoActivityWithCommon) mActivity).replaceFragmentToMainContainer(fragment, true);
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.clear();
        inflater.inflate(R.menu.filter_menu, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Clear all: passes null for every category, then redraws from what the activity now
        // returns.
        if (id == R.id.clear_all_menu)
        {
            mFilterCallback.setFilterDataList(null, null, null, null);
            fillData();
        }

        return true;
    }

    @Override
    public String getActionBarTitleString()
    {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.fragment_filter_main;
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return true;
    }

    @Override
    public boolean processBackPressed()
    {
        // Stops the fetch through both the API's cancel controller and the task itself, and undoes
        // the lock set in init, before the base back handling.
        mCancelController.setCancel();
        mGetFilerInfoAsynTask.cancel(true);
        ((MainVideoActivityWithCommon) mActivity).lockLeftSlideMenu(false);
        return super.processBackPressed();
    }

    private class GetFilterInfoAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The progress dialog is shown on the main thread before the fetch and hidden in
            // onPostExecute.
            CommonResource.showCustomProgressDialog(FilterMainFragment.this.getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(String... string)
        {
            // Runs on a worker thread. The result is always true; the outcome is judged only by
            // mFilterInfo, which fillData checks for null.
            mFilterInfo = mVideoStationAPI.getFilterInfo(mClassificationType, mCancelController);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            // Back on the main thread, so the views can be filled here; the dialog is hidden after
            // that.
            fillData();

            CommonResource.showCustomProgressDialog(FilterMainFragment.this.getActivity(), false, null);
        }
    }
}
