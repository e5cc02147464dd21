/*
 * Lists subtitles found online for one video and downloads the one the user picks, inside the
 * subtitle dialog run by AdvancedSubtitleParentFragment. init reads the video and charset from the
 * arguments and starts SearchSubtitleTask. That task fills mSubtitleEntryList on a background
 * thread, then puts a refresh row at index 0 and binds the list. Tapping a result stores it in
 * mChoseSubtitleEntry, and Play then runs DownloadSearchSubtitleTask. That task has the server
 * fetch the result, downloads the stored file into the cache directory and hands the outcome to
 * the parent's onSelectedSubtitle. Both tasks show the shared progress dialog while they run.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class AdvancedSubtitleOnlineSearchFragment extends QBU_BaseFragment {
    Context mContext;
    VideoEntry mVideoEntry;
    Button mPlay;
    Button mCancel;
    /**
     * Result picked in the list; null means none is picked, which Play reports to the parent as no
     * subtitle.
     */
    SubtitleEntry mChoseSubtitleEntry;
    ListView mSubtitleListView;
    LinearLayout mPlayLayout;
    TextView mNoResults;
    String mCurrentCharSet;
    /**
     * Set only when a download produced a non-empty file; otherwise it keeps its earlier value,
     * which is null at first.
     */
    ArrayList<SubtitleInfoItem> mDownloadSubtitleList;
    protected VideoStationAPI mVideoStationAPI = null;
    SearchSubtitleListAdapter mSubtitleListAdapter;
    /**
     * Row view now drawn as checked, kept so the next tap can uncheck it.
     */
    SubtitleListItem mPreviousClickSubtitleItem;
    /**
     * Used by the search task's background thread and by the UI; after a search, index 0 is the
     * refresh row and the other indices match the adapter's row positions.
     */
    ArrayList<SubtitleEntry> mSubtitleEntryList = new ArrayList<>();
    /**
     * Longest display name kept whole; see getShortenSting.
     */
    private int DISPLAY_SUBTITLE_SHORTEN_LENGTH = 50;

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_advanced_subtitle_list;
    }

    @Override
    protected void doConfigurationChanged(Configuration configuration) {

    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected boolean init(ViewGroup v) {
        mContext = v.getContext();
        // The cast needs this fragment to be a child of AdvancedSubtitleParentFragment, as do the
        // same casts in the click handlers and task callbacks below.
        AdvancedSubtitleParentFragment dialogFragment = (AdvancedSubtitleParentFragment) getParentFragment();
        dialogFragment.setDialogTitle(getResources().getString(R.string.subtitle_name_online_search_title));

        // Without arguments, mVideoEntry and mCurrentCharSet stay null.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mVideoEntry = bundle.getParcelable("videoEntry");
                mCurrentCharSet = bundle.getString("currentCharSet");
            }
        }
        mSubtitleListView = (ListView) v.findViewById(R.id.subtitleListView);
        mNoResults = (TextView) v.findViewById(R.id.subtitleList_no_result);
        mPlayLayout = (LinearLayout) v.findViewById(R.id.play_button_layout);
        mPlay = (Button) v.findViewById(R.id.play_button);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a result picked, it is downloaded; otherwise the parent is told that no
                // subtitle was chosen, still with the current charset.
                if (mChoseSubtitleEntry != null) {
                    DebugLog.log("Online Choose subtitle: " + mChoseSubtitleEntry.getSubtitleName());
                    DownloadSearchSubtitleTask downloadTask = new DownloadSearchSubtitleTask();
                    downloadTask.execute();
                } else {
                    AdvancedSubtitleParentFragment dialogFragment = (AdvancedSubtitleParentFragment) getParentFragment();
                    dialogFragment.onSelectedSubtitle(null, null, mCurrentCharSet, AdvancedSubtitleOnlineSearchFragment.this);
                }
            }
        });
        mCancel = (Button) v.findViewById(R.id.cancel_button);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvancedSubtitleParentFragment dialogFragment = (AdvancedSubtitleParentFragment) getParentFragment();
                // Cancel goes back to the previous child screen without reporting anything to the
                // parent.
                dialogFragment.popChildFragmentBackStack();
            }
        });
        // The API object is fetched once here and then used by both tasks.
        if (mVideoStationAPI == null)
            mVideoStationAPI = CommonResource.getVideoStationAPI();
        // A fresh search starts every time the view is set up.
        SearchSubtitleTask searchTask = new SearchSubtitleTask();
        searchTask.execute();
        return true;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void deinit() {

    }

    /**
     * Fetches search results and, once they are bound, also handles clicks on the list rows.
     */
    private class SearchSubtitleTask extends AsyncTask<String, Void, Boolean> implements AdapterView.OnItemClickListener {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            ArrayList<VSSearchSubtitleEntry> searchSubtitles = mVideoStationAPI.getSearchSubtitleInfoList(mVideoEntry, "", new QtsHttpCancelController());
            // Each hit becomes a SubtitleEntry with option 1 that carries its file name, language,
            // sites and URL; the list is replaced only when the server returns at least one hit.
            if (searchSubtitles != null && searchSubtitles.size() != 0) {
                mSubtitleEntryList.clear();
                for (int i = 0; i < searchSubtitles.size(); i++) {
                    mSubtitleEntryList.add(new SubtitleEntry(searchSubtitles.get(i).getFileName(), 1, searchSubtitles.get(i).getLanguage(), searchSubtitles.get(i).getSites(), searchSubtitles.get(i).getUrl()));
                }
            }
            // Always returns true, so onPostExecute does not branch on the outcome.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mSubtitleEntryList != null) {
                // The refresh row goes in before the adapter copies the list, so list indices and
                // row positions stay aligned.
                addDefaultSubtitleOption(mSubtitleEntryList);
                mSubtitleListAdapter = new SearchSubtitleListAdapter(mSubtitleEntryList);
                mSubtitleListView.setAdapter(mSubtitleListAdapter);
                mSubtitleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mSubtitleListView.setOnItemClickListener(this);
                // Size 1 means only the refresh row is present, so the empty message is shown and
                // the Play bar is hidden; for example, 3 hits give size 4 and show Play.
                if (mSubtitleEntryList.size() == 1) {
                    mNoResults.bringToFront();
                    mNoResults.setVisibility(View.VISIBLE);
                    mPlayLayout.setVisibility(View.GONE);
                } else {
                    mNoResults.setVisibility(View.GONE);
                    mPlayLayout.setVisibility(View.VISIBLE);
                }
            }
            CommonResource.showCustomProgressDialog(getActivity(), false, null);

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mChoseSubtitleEntry = null;
            // Row 0 is the refresh row: it clears the list and the selection and searches again,
            // which builds a new adapter.
            if (position == 0) {
                mSubtitleEntryList.clear();
                mPreviousClickSubtitleItem = null;
                mChoseSubtitleEntry = null;
                SearchSubtitleTask searchTask = new SearchSubtitleTask();
                searchTask.execute();
            } else {
                mChoseSubtitleEntry = mSubtitleEntryList.get(position);
                // Only one row looks checked at a time, because the previous row is unchecked
                // before the tapped one is checked; tapping the same row again changes nothing.
                if (mPreviousClickSubtitleItem == null) {
                    mPreviousClickSubtitleItem = (SubtitleListItem) view;
                    mPreviousClickSubtitleItem.setChecked(true);
                } else {
                    if (mPreviousClickSubtitleItem != view) {
                        mPreviousClickSubtitleItem.setChecked(false);
                        SubtitleListItem selectedItem = (SubtitleListItem) view;
                        selectedItem.setChecked(true);
                        mPreviousClickSubtitleItem = selectedItem;
                    }
                }
            }
        }
    }

    /**
     * Option 5 marks the refresh row; inserting it at index 0 shifts every result down by one.
     */
    private void addDefaultSubtitleOption(ArrayList<SubtitleEntry> subtitleEntryArrayList) {
        SubtitleEntry defaultSubtitleEntry = new SubtitleEntry(mContext.getResources().getString(R.string.subtitle_name_online_search), 5);
        subtitleEntryArrayList.add(0, defaultSubtitleEntry);
    }

    /**
     * Needs mChoseSubtitleEntry to be non-null, which the Play handler checks before starting it.
     */
    private class DownloadSearchSubtitleTask extends AsyncTask<String, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            VSSearchSubtitleEntry vsSearchSubtitleEntry = new VSSearchSubtitleEntry();
            vsSearchSubtitleEntry.setUrl(mChoseSubtitleEntry.getUrl());
            // Asks the server to fetch the chosen search result for this video; only the URL is
            // set on the request.
            mVideoStationAPI.downloadSearchSubtitle(mVideoEntry, vsSearchSubtitleEntry, new QtsHttpCancelController());
            // Then reads the video's subtitle list back from the server to learn the name the file
            // was stored under.
            ArrayList<VSSubtitleEntry> vsSubtitleEntryArrayList = mVideoStationAPI.getSubtitleInfoList(mVideoEntry, new QtsHttpCancelController());
            String serverSubtitleName = "";
            if (vsSubtitleEntryArrayList != null && vsSubtitleEntryArrayList.size() > 0) {
                for (int i = 0; i < vsSubtitleEntryArrayList.size(); i++) {
                    // The first entry of type 1 decides the name: it is kept if it already
                    // contains the SRT extension, and otherwise the extension is appended, so
                    // "movie" becomes "movie" plus that extension.
                    if (vsSubtitleEntryArrayList.get(i).getType() == 1) {
                        if (vsSubtitleEntryArrayList.get(i).getFileName().contains(CommonResource.SUBTITLE_SRT_EXTENSTION)) {
                            serverSubtitleName = vsSubtitleEntryArrayList.get(i).getFileName();
                            break;
                        } else {
                            serverSubtitleName = vsSubtitleEntryArrayList.get(i).getFileName() + CommonResource.SUBTITLE_SRT_EXTENSTION;
                            break;
                        }
                    }
                }
            }
            // An empty name means no type 1 entry was found, so nothing is downloaded and the
            // parent gets the earlier mDownloadSubtitleList.
            if (!serverSubtitleName.equals("")) {
                // The external cache is preferred, and the internal cache is used when
                // getExternalCacheDir returns null.
                File outputDir = mContext.getExternalCacheDir();
                if (outputDir == null) {
                    outputDir = mContext.getCacheDir();
                }
                VSSubtitleEntry vsSubtitleEntry = new VSSubtitleEntry();
                vsSubtitleEntry.setType(mChoseSubtitleEntry.getSubtitleOption());
                vsSubtitleEntry.setFileName("download");
                // Saved under the cache's subtitle folder with the name from
                // renameDownloadSubtitleToLocal, starting at offset 0 and using the current
                // charset.
                File downloadSubtitleFile = mVideoStationAPI.downloadSubtitle(mVideoEntry, vsSubtitleEntry, outputDir.getAbsolutePath() + "/subtitle/" + CommonResource.renameDownloadSubtitleToLocal(serverSubtitleName), 0L, mCurrentCharSet, new QtsHttpCancelController());
                // A missing or zero-length file is not reported; otherwise a one-item list is
                // built that uses the chosen name as both display and path name and holds the
                // local file path.
                if (downloadSubtitleFile != null && downloadSubtitleFile.length() > 0) {
                    mDownloadSubtitleList = new ArrayList<>();
                    SubtitleInfoItem subtitleEntry = new SubtitleInfoItem();
                    subtitleEntry.setSubtitleDisplayName(mChoseSubtitleEntry.getSubtitleName());
                    subtitleEntry.setSubtitlePathName(mChoseSubtitleEntry.getSubtitleName());
                    subtitleEntry.setSubtitleFilePath(downloadSubtitleFile.getPath());
                    DebugLog.log("downloadSubtitleFile.getPath(): " + downloadSubtitleFile.getPath());
                    mDownloadSubtitleList.add(subtitleEntry);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            AdvancedSubtitleParentFragment dialogFragment = (AdvancedSubtitleParentFragment) getParentFragment();
            // Reports to the parent on the UI thread whether or not the download produced a file.
            dialogFragment.onSelectedSubtitle(mDownloadSubtitleList, mChoseSubtitleEntry, mCurrentCharSet, AdvancedSubtitleOnlineSearchFragment.this);
            CommonResource.showCustomProgressDialog(getActivity(), false, null);
        }
    }

    /**
     * Holds its own copy of the entries, so later changes to mSubtitleEntryList do not reach it
     * until a new adapter is set.
     */
    private class SearchSubtitleListAdapter extends BaseAdapter {
        ArrayList<SubtitleEntry> subtitleEntryArrayList;
        private Handler mClickItemNotifyHandler;

        public SearchSubtitleListAdapter(ArrayList<SubtitleEntry> subtitleEntries) {
            subtitleEntryArrayList = new ArrayList<>();
            for (int i = 0; i < subtitleEntries.size(); i++) {
                subtitleEntryArrayList.add(subtitleEntries.get(i));
            }
        }

        /**
         * The handler is passed to each row view when that row is inflated.
         */
        public void setClickItemNotifyHandler(Handler handler) {
            mClickItemNotifyHandler = handler;
        }

        /**
         * One view type per row, because getItemViewType returns the position, so a recycled view
         * given to getView always belongs to the same row and can be returned unchanged.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getCount() {
            return subtitleEntryArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return subtitleEntryArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; rows are told apart only by position.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubtitleEntry subtitleEntry = (SubtitleEntry) getItem(position);
            if (subtitleEntry.getSubtitleOption() == -1) {
                return null;
            } else {
                if (convertView == null) {
                    // The inflated layout's root must be a SubtitleListItem, and each row records
                    // its position and its display name.
                    SubtitleListItem subtitleListItem = (SubtitleListItem) LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_horizontal_text_checkable_item, null, false);
                    subtitleListItem.position = position;
                    subtitleListItem.setSubtitleName(composeDisplaySubtitleName(subtitleEntry));
                    subtitleListItem.setClickItemNotifyHandler(mClickItemNotifyHandler);
                    return subtitleListItem;
                }
            }
            return convertView;
        }
    }

    private String composeDisplaySubtitleName(SubtitleEntry subtitleEntry) {
        String showSubtitleName = "";
        // OpenSubtitle results show site and language, Shooter results show only the site, and
        // other results show only the name; every name then passes through getShortenSting.
        if (subtitleEntry.getSites().contains("OpenSubtitle")) {
            String subtitleName = "[OpenSubtitle - " + subtitleEntry.getLanguage() + "] " + subtitleEntry.getSubtitleName();
            showSubtitleName = getShortenSting(subtitleName);
        } else if (subtitleEntry.getSites().contains("Shooter")) {
            String subtitleName = "[Shooter] " + subtitleEntry.getSubtitleName();
            showSubtitleName = getShortenSting(subtitleName);
        } else {
            showSubtitleName = getShortenSting(subtitleEntry.getSubtitleName());
        }
        return showSubtitleName;
    }

    // Long names keep their head and their last 10 characters, joined by "..."
    private String getShortenSting(String originName) {
        String finalString = originName;
        // For example, a 60-character name keeps its first 37 characters, adds "...", then its
        // last 10, giving exactly 50; names of 50 or fewer characters are returned unchanged.
        if (originName.length() > DISPLAY_SUBTITLE_SHORTEN_LENGTH) {
            String lastFive = originName.substring(originName.length() - 10);
            String firstSeg = originName.substring(0, (DISPLAY_SUBTITLE_SHORTEN_LENGTH - 13));
            finalString = firstSeg + "..." + lastFive;
        }
        return finalString;
    }
}
