/*
 * Shows the subtitle choices for one video as a single-choice list and hands the picked entry to
 * the parent AdvancedSubtitleParentFragment. init reads the video, the current subtitle, the
 * charset and the output mode from the arguments, then runs SubtitleListTask. That task gathers
 * entries in the background, either from the VideoStationAPI server calls or from a download
 * folder for a local file, and then prepends and appends fixed rows through
 * addDefaultSubtitleOption. Tapping a row either opens a child fragment (import or online search)
 * or records mChoseSubtitleEntry. The play button then either reports that entry straight away or
 * first fetches the file with DownloadSubtitleTask. The two tasks, the adapter and the click
 * handlers all work on the shared fields mSubtitleEntryList, mChoseSubtitleEntry, mCurrentCharSet
 * and mPreviousClickSubtitleItem.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleSetting;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEmbeddedSubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class AdvancedSubtitleMainMenuFragment extends QBU_BaseFragment {

    /**
     * Compared case-insensitively with the DMC player status string; only an equal status lets the
     * player's subtitle state overwrite mCurrentSubtitleEntry.
     */
    private static final String STATUS_SUCCESS = "0";

    Context mContext;
    ListView mSubtitleListView;
    VideoEntry mVideoEntry;
    VideoInfo mVideoInfo;
    SubtitleEntry mCurrentSubtitleEntry;
    ArrayList<VideoEmbeddedSubtitleEntry> mEmbeddedSubtitleList;
    /**
     * Created non-null so init can test its size. It is both the list the adapter was built from
     * and the list onItemClick indexes by position, so the two must hold the same order.
     */
    ArrayList<SubtitleEntry> mSubtitleEntryList = new ArrayList<>();
    ArrayList<SubtitleInfoItem> mDownloadSubtitleList;
    /**
     * The one row view currently shown as checked; every path that checks a new row unchecks this
     * one first, which keeps the list single-choice.
     */
    SubtitleListItem mPreviousClickSubtitleItem;
    /**
     * Starts as the same object as mCurrentSubtitleEntry, so changes made through one reference
     * are seen through the other until either is reassigned.
     */
    SubtitleEntry mChoseSubtitleEntry;
    Button mPlay;
    Button mCancel;
    SubtitleListAdapter mSubtitleListAdapter;
    String mCurrentCharSet;
    /**
     * Only 0, 3 and 4 are acted on. Mode 0 adds embedded, import and online-search rows and may
     * download a file on play; modes 3 and 4 add the device-settings row and ask the DMC player
     * for its state.
     */
    int mOutputMode;
    String mDmcRenderId;
    private Bundle mBundle = new Bundle();
    protected VideoStationAPI mVideoStationAPI = null;
    VSSearchSubtitleSetting mSearchSubtitleSetting;


    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_advanced_subtitle_list;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        // All argument keys are read only when arguments exist; without them every field stays
        // null or 0 and mCurrentCharSet is not defaulted.
        mContext = viewGroup.getContext();
        if(getArguments()!=null){
            Bundle bundle= getArguments();
            if(bundle!=null){
                mVideoEntry = bundle.getParcelable("videoEntry");
                mVideoInfo = bundle.getParcelable("videoInfo");
                mCurrentSubtitleEntry = bundle.getParcelable("currentSubtitle");
                mCurrentCharSet = bundle.getString("currentCharSet");
                mChoseSubtitleEntry = mCurrentSubtitleEntry;
                mEmbeddedSubtitleList = (ArrayList<VideoEmbeddedSubtitleEntry>) bundle.getSerializable("embeddedSubtitleList");
                mOutputMode = bundle.getInt("outputMode");
                mDmcRenderId = bundle.getString("dmcRenderId");
            }

            // A missing or empty charset falls back to "UTF-8"; that value is later passed to
            // downloadSubtitle and to the parent's callback.
            if (mCurrentCharSet == null || mCurrentCharSet.isEmpty()) {
                mCurrentCharSet = "UTF-8";
            }
        }
        mSubtitleListView = viewGroup.findViewById(R.id.subtitleListView);
        mPlay = viewGroup.findViewById(R.id.play_button);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens on play until some entry is chosen, either by a tap or by the
                // default picked in SubtitleListTask.onPostExecute.
                if (mChoseSubtitleEntry != null) {
                    DebugLog.log("Choose subtitle: " + mChoseSubtitleEntry.getSubtitleName());
                    // A local video's subtitle is already a file on the device, so its path is
                    // wrapped as a one-item list with the name used as both display name and path
                    // name, and no request is made.
                    if (mVideoEntry.isLocalFile()) {
                        mDownloadSubtitleList = new ArrayList<>();
                        SubtitleInfoItem subtitleInfoItem = new SubtitleInfoItem();
                        subtitleInfoItem.setSubtitleDisplayName(mChoseSubtitleEntry.getSubtitleName());
                        subtitleInfoItem.setSubtitlePathName(mChoseSubtitleEntry.getSubtitleName());
                        subtitleInfoItem.setSubtitleFilePath(mChoseSubtitleEntry.getPath());
                        mDownloadSubtitleList.add(subtitleInfoItem);

                        ((AdvancedSubtitleParentFragment) getParentFragment()).onSelectedSubtitle(mDownloadSubtitleList, mChoseSubtitleEntry, mCurrentCharSet, AdvancedSubtitleMainMenuFragment.this);
                    } else if (mOutputMode == 0) {
                        // Disabled, embedded and local subtitles need no download
                        if (mChoseSubtitleEntry.getSubtitleOption() == -2 ||
                                mChoseSubtitleEntry.getSubtitleOption() == 6 ||
                                mChoseSubtitleEntry.getSubtitleOption() == 3) {
                            // The reused list is emptied so an earlier download result is not
                            // passed along with an entry that needs no file.
                            if (mDownloadSubtitleList != null) {
                                mDownloadSubtitleList.clear();
                            } else
                                mDownloadSubtitleList = new ArrayList<>();

                            ((AdvancedSubtitleParentFragment) getParentFragment()).onSelectedSubtitle(mDownloadSubtitleList, mChoseSubtitleEntry, mCurrentCharSet, AdvancedSubtitleMainMenuFragment.this);
                        } else
                            new DownloadSubtitleTask().execute();
                    } else if (mOutputMode == 3 || mOutputMode == 4) {
                        // In modes 3 and 4 no file is fetched and the list argument is null; the
                        // chosen entry also becomes the current one if none was set.
                        if (mCurrentSubtitleEntry == null) {
                            mCurrentSubtitleEntry = mChoseSubtitleEntry;
                        }

                        ((AdvancedSubtitleParentFragment) getParentFragment()).onSelectedSubtitle(null, mChoseSubtitleEntry, mCurrentCharSet, AdvancedSubtitleMainMenuFragment.this);
                    }
                }
            }
        });

        // Cancel leaves all choice handling to the parent. Like the other callbacks, this cast
        // needs the fragment to be hosted as a child of AdvancedSubtitleParentFragment, or a
        // ClassCastException is thrown.
        mCancel = viewGroup.findViewById(R.id.cancel_button);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdvancedSubtitleParentFragment) getParentFragment()).onCancel();
            }
        });


        if (mVideoStationAPI == null)
            mVideoStationAPI = CommonResource.getVideoStationAPI();

        // A fresh load happens only while the list is empty. If init runs again with entries
        // already loaded, they are reused as they are, with no new request and no second set of
        // default rows.
        if (mSubtitleEntryList == null || mSubtitleEntryList.size() == 0)
            new SubtitleListTask().execute();
        else {
            mSubtitleListAdapter = new SubtitleListAdapter(mSubtitleEntryList);
            mSubtitleListView.setAdapter(mSubtitleListAdapter);
            mSubtitleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // This SubtitleListTask instance only serves as the item click listener; it is not
            // executed.
            mSubtitleListView.setOnItemClickListener(new SubtitleListTask());
        }
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration configuration) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * One class does two jobs: as an AsyncTask it builds mSubtitleEntryList and binds the adapter,
     * and as a click listener it handles taps on the rows it bound.
     */
    private class SubtitleListTask extends AsyncTask<String, Void, Boolean> implements AdapterView.OnItemClickListener {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is hidden again at the end of onPostExecute, after
            // the list is bound.
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if (!mVideoEntry.isLocalFile()) {
                // The search settings are stored for addDefaultSubtitleOption, which adds the
                // online-search row only when they report search as enabled.
                mSearchSubtitleSetting = mVideoStationAPI.getSubtitleSettings(new QtsHttpCancelController());
                ArrayList<VSSubtitleEntry> subtitleInfoItems = mVideoStationAPI.getSubtitleInfoList(mVideoEntry, new QtsHttpCancelController());
                // The old entries are cleared only when the server returns at least one item; a
                // null or empty reply leaves the list untouched.
                if (subtitleInfoItems != null && subtitleInfoItems.size() != 0) {
                    mSubtitleEntryList.clear();
                    for (int i = 0; i < subtitleInfoItems.size(); i++) {
                        VSSubtitleEntry vsSubtitleEntry = subtitleInfoItems.get(i);
                        // A type that maps to -1 has no list row and is dropped.
                        int optionValue = CommonResource.transferToSubtitleEntryType(vsSubtitleEntry.getType());
                        if (optionValue != -1) {
                            // Option 7 tracks are kept only if their codec is "text" and the video
                            // is being transcoded in real time. For example, a text track of an
                            // untranscoded video is skipped.
                            if (optionValue == 7) {
                                if (vsSubtitleEntry.getTrackCodec().equals("text") &&
                                        mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                                    mSubtitleEntryList.add(new SubtitleEntry(vsSubtitleEntry.getFileName(), optionValue, vsSubtitleEntry.getTrackLang(), "", "", vsSubtitleEntry.geTtrackId(), vsSubtitleEntry.getSubtitleStatus()));
                                }
                            } else
                                mSubtitleEntryList.add(new SubtitleEntry(vsSubtitleEntry.getFileName(), optionValue, vsSubtitleEntry.getTrackLang(), "", "", vsSubtitleEntry.geTtrackId(), vsSubtitleEntry.getSubtitleStatus()));
                        }
                    }
                }

                if (mOutputMode == 3 || mOutputMode == 4) {
                    if (mDmcRenderId != null && !mDmcRenderId.isEmpty()) {
                        QCL_DmcPlayerStatus playerStatus = new QCL_DmcPlayerStatus();
                        // Only a 0 return code together with a status equal to STATUS_SUCCESS
                        // updates the current entry; any other result leaves it as it came from
                        // the arguments.
                        int httpReturnCode = mVideoStationAPI.getDmcPlaybackStatus(mDmcRenderId, playerStatus, new QtsHttpCancelController());
                        if (httpReturnCode == 0) {
                            if (playerStatus.getStatus().equalsIgnoreCase(STATUS_SUCCESS)) {
                                // The argument entry is reused when present, otherwise a blank
                                // entry is created, so the player status always has an object to
                                // write into.
                                mCurrentSubtitleEntry = mChoseSubtitleEntry;
                                if (mCurrentSubtitleEntry == null) {
                                    mCurrentSubtitleEntry = new SubtitleEntry();
                                }
                                CommonResource.updateSubtitleInfoFromDmcPlayerStatus(mContext, mCurrentSubtitleEntry, playerStatus);
                                // The player's encoding replaces the charset only when no auto
                                // subtitle is active, an external subtitle is set and the encoding
                                // is non-empty.
                                if (playerStatus.getCurrentAutoSubtitle().isEmpty() && !playerStatus.getCurrentExtSubtitle().isEmpty() && !playerStatus.getSubtitleEncoding().isEmpty()) {
                                    mCurrentCharSet = playerStatus.getSubtitleEncoding();
                                }
                            }
                        }
                    }
                }
            } else {
                // For a local video the subtitle folder is the download path plus the video file
                // name plus the subtitle sub-folder suffix; if it is missing, no file rows are
                // added.
                QCL_File subtitleFolder = new QCL_File(getActivity(), SystemConfig.getDownloadPath(getActivity()) + mVideoEntry.getFilename() + CommonResource.SUBTITLE_SUB_FOLDER_EXTENSTION);
                if (subtitleFolder.exists() && subtitleFolder.isDirectory()) {
                    for (File subtitle : subtitleFolder.listFiles()) {
                        DebugLog.log(subtitle.getName());
                        // The file name decides the option. A name containing "subOnline" gives 1,
                        // a name containing "subImport" gives 2, and any other file gives 0, which
                        // the adapter shows under its own name.
                        if (subtitle.getName().contains("subOnline")) {
                            mSubtitleEntryList.add(new SubtitleEntry(subtitle.getName(), 1, subtitle.getPath()));
                        } else if (subtitle.getName().contains("subImport")) {
                            mSubtitleEntryList.add(new SubtitleEntry(subtitle.getName(), 2, subtitle.getPath()));
                        } else
                            mSubtitleEntryList.add(new SubtitleEntry(subtitle.getName(), 0, subtitle.getPath()));
                    }
                }
            }

            // A current entry with option 3 is appended after the fetched entries so it can be
            // picked again. This applies in both the server path and the local path.
            if(mCurrentSubtitleEntry!=null && mCurrentSubtitleEntry.getSubtitleOption() == 3) {
                mSubtitleEntryList.add(mCurrentSubtitleEntry);
            }

            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions index mSubtitleEntryList directly, which lines up because the adapter
            // holds the same entries in the same order.
            if (!mVideoEntry.isLocalFile()) {
                // Option 5 is the online-search row. It opens the search fragment with the video
                // and the current charset put into the shared mBundle field.
                if (mSubtitleEntryList.get(position).getSubtitleOption() == 5) {
                    AdvancedSubtitleOnlineSearchFragment onlineSearchFragment = new AdvancedSubtitleOnlineSearchFragment();
                    mBundle.putParcelable("videoEntry", mVideoEntry);
                    mBundle.putString("currentCharSet", mCurrentCharSet);
                    onlineSearchFragment.setArguments(mBundle);
                    ((AdvancedSubtitleParentFragment) getParentFragment()).addChildFragment(onlineSearchFragment, true);
                } else if (mSubtitleEntryList.get(position).getSubtitleOption() == 4 && mVideoInfo != null && !mVideoInfo.isRealTimeTranscode()) {
                    // The import row opens the import screen only when the video info exists and
                    // real-time transcoding is off; otherwise the tap falls through and the row is
                    // simply selected.
                    AdvancedSubtitleImportLocalFragment localFragment = AdvancedSubtitleImportLocalFragment.newInstance(1);
                    ((AdvancedSubtitleParentFragment) getParentFragment()).addChildFragment(localFragment, true);
                } else {
                    // A tap on the already checked view changes only mChoseSubtitleEntry; the
                    // check marks stay as they are.
                    mChoseSubtitleEntry = mSubtitleEntryList.get(position);
                    if (mPreviousClickSubtitleItem == null) {
                        mPreviousClickSubtitleItem = (SubtitleListItem) view;
                        mPreviousClickSubtitleItem.setChecked(true);
                    } else if (mPreviousClickSubtitleItem != view) {
                        mPreviousClickSubtitleItem.setChecked(false);
                        SubtitleListItem item = (SubtitleListItem) view;
                        item.setChecked(true);
                        mPreviousClickSubtitleItem = item;
                    }
                }
            } else {
                //Local file
                if (position == mSubtitleEntryList.size() - 1 && mVideoEntry.isLocalFile()) {
                    // For a local video the last row is taken to be the import row; in output mode
                    // 0 addDefaultSubtitleOption appends the import entry last for local files.
                    AdvancedSubtitleImportLocalFragment localFragment = AdvancedSubtitleImportLocalFragment.newInstance(1);
                    ((AdvancedSubtitleParentFragment) getParentFragment()).addChildFragment(localFragment, true);
                } else {
                    mChoseSubtitleEntry = mSubtitleEntryList.get(position);
                    if (mPreviousClickSubtitleItem == null) {
                        mPreviousClickSubtitleItem = (SubtitleListItem) view;
                        mPreviousClickSubtitleItem.setChecked(true);
                    } else if (mPreviousClickSubtitleItem != view) {
                        mPreviousClickSubtitleItem.setChecked(false);
                        SubtitleListItem item = (SubtitleListItem) view;
                        item.setChecked(true);
                        mPreviousClickSubtitleItem = item;
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The default rows are added here, after the background work, so the disable row is
            // always at index 0.
            if (mSubtitleEntryList != null) {
                addDefaultSubtitleOption(mSubtitleEntryList);
                mSubtitleListAdapter = new SubtitleListAdapter(mSubtitleEntryList);
                mSubtitleListView.setAdapter(mSubtitleListAdapter);
                mSubtitleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mSubtitleListView.setOnItemClickListener(this);
                if (mChoseSubtitleEntry == null) {
                    // With nothing chosen, mode 0 picks index 0, which is the disable row. Modes 3
                    // and 4 pick the last row, which is the device-settings row that
                    // addDefaultSubtitleOption appends last in those modes.
                    if (mOutputMode == 0)
                        mChoseSubtitleEntry = mSubtitleEntryList.get(0);
                    else if (mOutputMode == 3 || mOutputMode == 4)
                        mChoseSubtitleEntry = mSubtitleEntryList.get(mSubtitleEntryList.size() - 1);
                }
            }
            CommonResource.showCustomProgressDialog(getActivity(), false, null);

            // Shown only for a server video under real-time transcoding, the case in which the
            // import row is not added.
            if (mVideoEntry != null && !mVideoEntry.isLocalFile() && mVideoInfo != null && mVideoInfo.isRealTimeTranscode()) {
                SharedPreferences preferences = getActivity().getSharedPreferences("qvideo_preferences", 0);
                // The flag defaults to 1, so the warning shows until the user ticks the box, which
                // stores 0.
                int doNotDisplayFlag = preferences.getInt("show_realtime_not_support_import_local_subtitle", 1);
                if (doNotDisplayFlag == 1) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View customView = inflater.inflate(R.layout.checkbox_framelayout, null);
                    CheckBox checkBox = customView.findViewById(R.id.checkbox);
                    checkBox.setText(R.string.str_do_not_show_this_message_again);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            DebugLog.log("[QNAP]---isChecked: " + isChecked);
                            // The preference is written each time the box changes, not when the
                            // dialog closes, so unticking it again before closing stores 1 and
                            // keeps the warning.
                            SharedPreferences.Editor preferencesEditor = preferences.edit();
                            if (isChecked) {
                                preferencesEditor.putInt("show_realtime_not_support_import_local_subtitle", 0).apply();
                            } else {
                                preferencesEditor.putInt("show_realtime_not_support_import_local_subtitle", 1).apply();
                            }
                        }
                    });

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(R.string.warning);
                    alertDialog.setMessage(R.string.subtitle_not_support_import_local_message)
                            .setView(customView)
                            .setCancelable(false)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Every key event is consumed. Combined with
                                    // setCancelable(false), only the back key or the OK button
                                    // closes the dialog.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                    }
                                    return true;
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .show();
                }
            }
        }
    }

    /**
     * The adapter keeps its own list of the same entry references, so entries added to
     * mSubtitleEntryList later do not change its count.
     */
    private class SubtitleListAdapter extends BaseAdapter {
        ArrayList<SubtitleEntry> subtitleEntryArrayList = new ArrayList<>();

        /**
         * Passed on to every row view; it stays null unless setClickItemNotifyHandler is called.
         */
        private Handler mClickItemNotifyHandler;

        public SubtitleListAdapter(ArrayList<SubtitleEntry> items) {
            for (int i = 0; i < items.size(); i++) {
                subtitleEntryArrayList.add(items.get(i));
            }
        }

        public void setClickItemNotifyHandler(Handler handler) {
            mClickItemNotifyHandler = handler;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per position means a recycled convertView always comes from the same
            // position, so a row view is never reused for another entry.
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubtitleListItem itemView = null;
            SubtitleEntry item = (SubtitleEntry) getItem(position);
            if (item.getSubtitleOption() == -1) {
                return null;
            }

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                itemView = (SubtitleListItem) inflater.inflate(R.layout.widget_horizontal_text_checkable_item, null, false);
            } else {
                itemView = (SubtitleListItem) convertView;
            }

            // The row records its own position on the view.
            itemView.position = position;
            // Options 1, 2 and 3 use fixed resource labels rather than the file name. Option 7 is
            // labelled as a track, for example the track label, then the embedded id, a space and
            // the language. Every other option shows its own name.
            if (item.getSubtitleOption() == 0) {
                itemView.setSubtitleName(item.getSubtitleName());
            } else if (item.getSubtitleOption() == 2) {
                itemView.setSubtitleName(getResources().getString(R.string.subtitle_name_from_imported));
            } else if (item.getSubtitleOption() == 1) {
                itemView.setSubtitleName(getResources().getString(R.string.subtitle_name_from_online));
            } else if (item.getSubtitleOption() == 3) {
                itemView.setSubtitleName(getResources().getString(R.string.subtitle_name_from_local));
            } else if (item.getSubtitleOption() == 7) {
                itemView.setSubtitleName(getString(R.string.subtitle_track) + item.getEmbeddedId() + " " + item.getLanguage());
            } else {
                itemView.setSubtitleName(item.getSubtitleName());
            }
            itemView.setClickItemNotifyHandler(mClickItemNotifyHandler);

            // Re-checks the chosen row whenever it is drawn, so the check mark survives scrolling
            // and a rebuilt adapter.
            if (mChoseSubtitleEntry != null) {
                // Embedded entries (option 6) and options 0 and 7 are matched by name, since many
                // rows share those options.
                if (mChoseSubtitleEntry.getSubtitleOption() == 6) {
                    if (mChoseSubtitleEntry.getSubtitleName().equals(item.getSubtitleName())) {
                        if (mPreviousClickSubtitleItem != null) {
                            mPreviousClickSubtitleItem.setChecked(false);
                        }
                        itemView.setChecked(true);
                        mPreviousClickSubtitleItem = itemView;
                    }
                } else {
                    if (mChoseSubtitleEntry.getSubtitleOption() == 0 ||
                            mChoseSubtitleEntry.getSubtitleOption() == 7) {
                        if (mChoseSubtitleEntry.getSubtitleName().equals(item.getSubtitleName())) {
                            if (mPreviousClickSubtitleItem != null) {
                                mPreviousClickSubtitleItem.setChecked(false);
                            }
                            itemView.setChecked(true);
                            mPreviousClickSubtitleItem = itemView;
                        }
                    } else if (mChoseSubtitleEntry.getSubtitleOption() != 0 &&
                            mChoseSubtitleEntry.getSubtitleOption() != 7 &&
                            mChoseSubtitleEntry.getSubtitleOption() == item.getSubtitleOption()) {
                        // Any other option is matched by its option value alone, so at most one
                        // row of that type can match. For example, a chosen -2 entry checks the
                        // disable row.
                        if (mPreviousClickSubtitleItem != null) {
                            mPreviousClickSubtitleItem.setChecked(false);
                        }
                        itemView.setChecked(true);
                        mPreviousClickSubtitleItem = itemView;
                    }
                }
            } else {
                // With no choice yet, mode 0 marks the disable row (-2) and modes 3 and 4 mark the
                // device-settings row (8).
                if (mOutputMode == 0) {
                    if (item.getSubtitleOption() == -2) {
                        if (mPreviousClickSubtitleItem != null) {
                            mPreviousClickSubtitleItem.setChecked(false);
                            mPreviousClickSubtitleItem.setChecked(true);
                        } else {
                            itemView.setChecked(true);
                            mPreviousClickSubtitleItem = itemView;
                        }
                    }

                } else if (mOutputMode == 3 || mOutputMode == 4) {
                    if (item.getSubtitleOption() == 8) {
                        if (mPreviousClickSubtitleItem != null) {
                            mPreviousClickSubtitleItem.setChecked(false);
                            mPreviousClickSubtitleItem.setChecked(true);
                        } else {
                            itemView.setChecked(true);
                            mPreviousClickSubtitleItem = itemView;
                        }
                    }
                }
            }
            return itemView;
        }
    }


    /**
     * Builds the fixed rows around the fetched entries. For example, in mode 0 a server video that
     * is not transcoded, with fetched entries [A, B], embedded names ["main", "English", ""] and
     * search enabled, ends as [Disable, A, B, English, Import, Online search]. Index 0 of the
     * embedded list is skipped and so is the empty name.
     */
    private void addDefaultSubtitleOption(ArrayList<SubtitleEntry> list) {
        SubtitleEntry disableSubtitleEntry = new SubtitleEntry(mContext.getResources().getString(R.string.disable_subtitle), -2, -1);
        SubtitleEntry importSubtitleEntry = new SubtitleEntry(mContext.getResources().getString(R.string.subtitle_name_local_import), 4);
        SubtitleEntry onlineSubtitleEntry = new SubtitleEntry(mContext.getResources().getString(R.string.subtitle_name_online_search), 5);
        SubtitleEntry deviceSubtitleEntry = new SubtitleEntry(mContext.getResources().getString(R.string.multizone_subtitle_settings_of_device), 8);

        // Inserted at index 0, where onPostExecute and the adapter's default check expect the
        // disable row.
        list.add(0, disableSubtitleEntry);

        if (mOutputMode == 0) {
            // The loop starts at index 1, so the first embedded entry never becomes a row, and a
            // list of one item adds nothing.
            if (mEmbeddedSubtitleList != null && mEmbeddedSubtitleList.size() > 1) {
                for (int i = 1; i < mEmbeddedSubtitleList.size(); i++) {
                    DebugLog.log("Embedded subtitle: " + mEmbeddedSubtitleList.get(i).getName());
                    if (!mEmbeddedSubtitleList.get(i).getName().equals("")) {
                        list.add(new SubtitleEntry(mEmbeddedSubtitleList.get(i).getName(), 6, mEmbeddedSubtitleList.get(i).getId()));
                    }
                }
            }
        }


        if (mOutputMode == 0) {
            // A server video gets the import row only with video info present and real-time
            // transcoding off; a local video always gets it in mode 0.
            if (!mVideoEntry.isLocalFile() && mVideoInfo != null && !mVideoInfo.isRealTimeTranscode())
                list.add(importSubtitleEntry);
            else if (mVideoEntry.isLocalFile()) {
                list.add(importSubtitleEntry);
            }

            // Local videos never get the online-search row.
            if (!mVideoEntry.isLocalFile() && mSearchSubtitleSetting != null && mSearchSubtitleSetting.isSearchEnable())
                list.add(onlineSubtitleEntry);
        } else if (mOutputMode == 3 || mOutputMode == 4) {
            // Appended last so it becomes the default choice in modes 3 and 4.
            list.add(deviceSubtitleEntry);
        }
    }

    /**
     * Fetches the chosen server-side subtitle into the app cache and, on success, hands the
     * resulting one-item list to the parent.
     */
    private class DownloadSubtitleTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(getActivity(), true, null);

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // External cache is preferred; the internal cache is the fallback when external
            // storage is unavailable.
            File cacheDir = mContext.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = mContext.getCacheDir();
            }
            VSSubtitleEntry subtitleEntry = new VSSubtitleEntry();
            // The request carries the entry's option as its type, with a file name that depends on
            // that option.
            subtitleEntry.setType(mChoseSubtitleEntry.getSubtitleOption());
            // Online (1) and imported (2) entries are requested under the fixed names "download"
            // and "import". Their display name gets the SRT extension constant appended unless it
            // already contains it, so a repeated download does not add it twice.
            if (mChoseSubtitleEntry.getSubtitleOption() == 1) {
                if (!mChoseSubtitleEntry.getSubtitleName().contains(CommonResource.SUBTITLE_SRT_EXTENSTION)) {
                    mChoseSubtitleEntry.setSubtitleName(mChoseSubtitleEntry.getSubtitleName() + CommonResource.SUBTITLE_SRT_EXTENSTION);
                }
                subtitleEntry.setFileName("download");
            } else if (mChoseSubtitleEntry.getSubtitleOption() == 2) {
                if (!mChoseSubtitleEntry.getSubtitleName().contains(CommonResource.SUBTITLE_SRT_EXTENSTION)) {
                    mChoseSubtitleEntry.setSubtitleName(mChoseSubtitleEntry.getSubtitleName() + CommonResource.SUBTITLE_SRT_EXTENSTION);
                }
                subtitleEntry.setFileName("import");
            } else {
                // All other options are requested by their own subtitle name.
                subtitleEntry.setFileName(mChoseSubtitleEntry.getSubtitleName());
            }
            // The target file is cacheDir/subtitle/ followed by the name returned by
            // renameDownloadSubtitleToLocal for the chosen name. The offset is 0 and the request
            // uses the current charset.
            File file = mVideoStationAPI.downloadSubtitle(mVideoEntry, subtitleEntry, cacheDir.getAbsolutePath() + "/subtitle/" + CommonResource.renameDownloadSubtitleToLocal(mChoseSubtitleEntry.getSubtitleName()), 0L, mCurrentCharSet, new QtsHttpCancelController());
            // A null or empty file counts as failure and leaves mDownloadSubtitleList as it was.
            if (file != null && file.length() > 0) {
                mDownloadSubtitleList = new ArrayList<>();
                SubtitleInfoItem subtitleInfoItem = new SubtitleInfoItem();
                subtitleInfoItem.setSubtitleDisplayName(mChoseSubtitleEntry.getSubtitleName());
                subtitleInfoItem.setSubtitlePathName(mChoseSubtitleEntry.getSubtitleName());
                subtitleInfoItem.setSubtitleFilePath(file.getPath());
                mDownloadSubtitleList.add(subtitleInfoItem);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The parent is told only after a successful download; on failure the list stays open
            // so the user can choose again.
            if (result) {
                ((AdvancedSubtitleParentFragment) getParentFragment()).onSelectedSubtitle(mDownloadSubtitleList, mChoseSubtitleEntry, mCurrentCharSet, AdvancedSubtitleMainMenuFragment.this);
            } else {
                // The "adding subtitle, please wait" toast is skipped when the entry's status
                // equals "1"; any other status shows it.
                if (!mChoseSubtitleEntry.getStatus().equals("1")) {
                    String messageText = getContext().getString(R.string.adding_subtitle_please_wait);
                    QCL_HelperUtil.toastMessage(getActivity(), messageText, 1);
                }

            }
            // The progress dialog is hidden on both outcomes.
            CommonResource.showCustomProgressDialog(getActivity(), false, null);
        }
    }
}
