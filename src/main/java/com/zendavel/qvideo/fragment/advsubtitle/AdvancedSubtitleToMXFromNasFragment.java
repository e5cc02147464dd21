/*
 * Lists candidate subtitles for one video as a column of checkboxes grouped under section
 * headings, and passes the user's ticks back to the hosting activity when back is pressed. init
 * reads the video entry and info from the arguments, takes the activity's current selection and
 * starts SubtitleListTask. The task fills mSubtitleEntryList off the UI thread, either from the
 * video station API for a remote video or from a subtitle folder on local storage, then builds the
 * views in onPostExecute. Each checkbox's id is its index in mSubtitleEntryList, so that list must
 * not change once the views exist. processBackPressed copies the ticked entries into the selection
 * and hands it back.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleSetting;
import com.zendavel.qdk.qtshttp.videostationpro.VSSubtitleEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.subtitletomx.AdvancedSubtitleToMXActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class AdvancedSubtitleToMXFromNasFragment extends BaseFragment
{

    private VideoEntry mVideoEntry;
    private VideoInfo mVideoInfo;
    private VSSearchSubtitleSetting mSearchSubtitleSetting;
    private ViewGroup mViewGroup;
    /**
     * Candidate entries plus the header entries inserted in onPostExecute; positions here are the
     * view ids used by the checkbox listener.
     */
    private ArrayList<SubtitleEntry> mSubtitleEntryList = new ArrayList<SubtitleEntry>();
    /**
     * Selection taken from the activity in init; it is rewritten only in processBackPressed.
     */
    private ArrayList<SubtitleEntry> mChoseSubtitleEntryList = new ArrayList<SubtitleEntry>();
    /**
     * Built up by the checkbox listeners, including the boxes ticked programmatically when the
     * list is first shown.
     */
    private ArrayList<SubtitleEntry> mNewChoseSubtitleEntryList = new ArrayList<SubtitleEntry>();
    private LinearLayout mRootLayout;
    private TextView mNoResults;

    @Override
    public String getActionBarTitleString()
    {

        return getResources().getString(R.string.subtitle_from_database);
    }

    /**
     * The task is started last because onPostExecute relies on mRootLayout, mNoResults and the API
     * being set here.
     */
    @Override
    protected boolean init(ViewGroup viewGroup)
    {
        mActivity = (AppCompatActivity) getActivity();
        mViewGroup = viewGroup;
        if(getArguments() != null)
        {
            Bundle bundle = getArguments();
            mVideoEntry = bundle.getParcelable("videoEntry");
            mVideoInfo = bundle.getParcelable("videoInfo");
        }
        mChoseSubtitleEntryList = ((AdvancedSubtitleToMXActivity)mActivity).getSameFolderSubtitleList();
        mRootLayout = (LinearLayout)viewGroup.findViewById(R.id.subtitle_layout);
        mNoResults = (TextView) viewGroup.findViewById(R.id.subtitleList_no_result);
        // An API object already held by the base fragment is kept; the shared one is fetched only
        // when none is set.
        if(mVideoStationAPI == null)
        {
            mVideoStationAPI = CommonResource.getVideoStationAPI();
        }
        new SubtitleListTask().execute(new String[0]);
        return true;
    }

    private class SubtitleListTask extends AsyncTask<String, Void, Boolean>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(String... strings)
        {
            // Remote videos ask the station for their subtitle tracks, while local files scan a
            // sibling folder in the download path.
            if(mVideoEntry.isLocalFile() == false)
            {
                mSearchSubtitleSetting = mVideoStationAPI.getSubtitleSettings(new QtsHttpCancelController());
                ArrayList<VSSubtitleEntry> getSubtitleInfoList = mVideoStationAPI.getSubtitleInfoList(mVideoEntry, new QtsHttpCancelController());
                // The list is cleared only when the server returns entries, so a null or empty
                // answer leaves it as it was.
                if(getSubtitleInfoList != null && getSubtitleInfoList.size() != 0)
                {
                    mSubtitleEntryList.clear();
                    for(int i = 0; i < getSubtitleInfoList.size(); i++)
                    {
                        VSSubtitleEntry getSubtitleEntry = getSubtitleInfoList.get(i);
                        int subtitleType = CommonResource.transferToSubtitleEntryType(getSubtitleEntry.getType());
                        // Entries of type 7 are kept only for text tracks while the video is being
                        // transcoded in real time; all other types are kept unless the conversion
                        // returned -1.
                        if(subtitleType == 7)
                        {
                            if(getSubtitleEntry.getTrackCodec().equals("text"))
                            {
                                if(mVideoInfo != null)
                                {
                                    if(mVideoInfo.isRealTimeTranscode())
                                    {
                                        mSubtitleEntryList.add(new SubtitleEntry(getSubtitleEntry.getFileName(), subtitleType, getSubtitleEntry.getTrackLang(), "", "", getSubtitleEntry.geTtrackId(), getSubtitleEntry.getSubtitleStatus()));
                                    }
                                }
                            }
                        }
                        else if(subtitleType != -1)
                        {
                            mSubtitleEntryList.add(new SubtitleEntry(getSubtitleEntry.getFileName(), subtitleType, getSubtitleEntry.getTrackLang(), "", "", getSubtitleEntry.geTtrackId(), getSubtitleEntry.getSubtitleStatus()));
                        }
                    }
                }
            }
            else
            {
                // The folder name is the download path, then the video's file name, then the
                // subtitle folder suffix.
                QCL_File subFolder = new QCL_File(getActivity(), SystemConfig.getDownloadPath(getActivity()) + mVideoEntry.getFilename() + CommonResource.SUBTITLE_SUB_FOLDER_EXTENSTION);
                if(subFolder.exists() && subFolder.isDirectory())
                {
                    for(File file : subFolder.listFiles())
                    {
                        DebugLog.log(file.getName());
                        // The option is picked from the file name: "subOnline" gives 1,
                        // "subImport" gives 2, anything else 0, which places the file under the
                        // matching heading later.
                        if(file.getName().contains("subOnline"))
                        {
                            mSubtitleEntryList.add(new SubtitleEntry(file.getName(), 1, file.getPath()));
                        }
                        else if(file.getName().contains("subImport"))
                        {
                            mSubtitleEntryList.add(new SubtitleEntry(file.getName(), 2, file.getPath()));
                        }
                        else
                        {
                            mSubtitleEntryList.add(new SubtitleEntry(file.getName(), 0, file.getPath()));
                        }
                    }
                }
            }
            // Always true; onPostExecute ignores it and decides by the size of the list.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // An empty list hides the checkbox column and shows the no-result text instead.
            if(mSubtitleEntryList != null && mSubtitleEntryList.size() > 0)
            {
                boolean isSubtitleFromSameFolder = false;
                boolean isSubtitleOnline = false;
                boolean isSubtitleImported = false;

                // Insert a section header (options 51, 52, 53) before the first entry of each source
                for(int i = 0; i < mSubtitleEntryList.size(); i++)
                {
                    // Inserting at i pushes the real entry to i+1, and the flag stops a second
                    // header when the loop reaches it. For options [0, 0, 1] the list becomes [51,
                    // 0, 0, 52, 1]. If sources are interleaved, only the first entry of each
                    // source gets a header.
                    int subtitleOption = 51;
                    if(isSubtitleFromSameFolder == false && mSubtitleEntryList.get(i).getSubtitleOption() == 0)
                    {
                        isSubtitleFromSameFolder = true;
                        mSubtitleEntryList.add(i, new SubtitleEntry(mActivity.getResources().getString(R.string.subtitle_from_same_folder), subtitleOption));
                    }
                    else if(isSubtitleOnline == false && mSubtitleEntryList.get(i).getSubtitleOption() == 1)
                    {
                        isSubtitleOnline = true;
                        mSubtitleEntryList.add(i, new SubtitleEntry(mActivity.getResources().getString(R.string.subtitle_name_from_online), subtitleOption + 1));
                    }
                    else if (isSubtitleImported == false && mSubtitleEntryList.get(i).getSubtitleOption() == 2)
                    {
                        isSubtitleImported = true;
                        mSubtitleEntryList.add(i, new SubtitleEntry(mActivity.getResources().getString(R.string.subtitle_name_from_imported), subtitleOption + 2));
                    }
                }
                int xPadding = Math.round(CommonResource.dipToPixels(mActivity, 16f));
                int yPadding = Math.round(CommonResource.dipToPixels(mActivity, 8f));

                for (int i = 0; i < mSubtitleEntryList.size(); i++)
                {
                    // Anything that is not one of the three header options becomes a checkbox.
                    if (mSubtitleEntryList.get(i).getSubtitleOption() != 51
                            && mSubtitleEntryList.get(i).getSubtitleOption() != 52
                            && mSubtitleEntryList.get(i).getSubtitleOption() != 53)
                    {
                        FrameLayout checkLayout = (FrameLayout) View.inflate(mActivity, R.layout.item_subtitle_checkbox, null);
                        CheckBox checkBox = (CheckBox) checkLayout.findViewById(R.id.checkbox);
                        // The index doubles as the view id so the listener can find its entry; the
                        // header TextViews take ids from the same index range.
                        checkBox.setId(i);
                        checkBox.setTextColor(mActivity.getResources().getColor(R.color.grid_list_item_main_title_text_color));
                        checkBox.setText(mSubtitleEntryList.get(i).getSubtitleName());
                        // Converts the dimension from pixels back to dp for setTextSize, for
                        // example 42 px at density 3.0 gives 14 dp.
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) mActivity.getResources().getDimension(R.dimen.default_normal_text_size) / getResources().getDisplayMetrics().density);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                DebugLog.log("isChecked: " + isChecked);
                                if(isChecked)
                                {
                                    mNewChoseSubtitleEntryList.add(mSubtitleEntryList.get(buttonView.getId()));
                                }
                                else
                                {
                                    mNewChoseSubtitleEntryList.remove(mSubtitleEntryList.get(buttonView.getId()));
                                }
                            }
                        });
                        // The listener is attached before this loop, so presetting a box also adds
                        // its entry to mNewChoseSubtitleEntryList. Calling setChecked(true) again
                        // on a ticked box does not fire the listener a second time, so repeated
                        // matches add nothing.
                        for(int k = 0; k < mChoseSubtitleEntryList.size(); k++)
                        {
                            if(mSubtitleEntryList.get(i).getSubtitleOption() == mChoseSubtitleEntryList.get(k).getSubtitleOption())
                            {
                                // For options 1 and 2 any stored choice with the same option ticks
                                // every entry of that option; for other options the names must
                                // match as well.
                                if(mChoseSubtitleEntryList.get(k).getSubtitleOption() == 1
                                        || mChoseSubtitleEntryList.get(k).getSubtitleOption() == 2)
                                {
                                    checkBox.setChecked(true);
                                }
                                else
                                {
                                    if(mSubtitleEntryList.get(i).getSubtitleName().equals(mChoseSubtitleEntryList.get(k).getSubtitleName()))
                                    {
                                        checkBox.setChecked(true);
                                    }
                                }
                            }
                        }
                        mRootLayout.addView(checkLayout);
                    }
                    else
                    {
                        TextView titleTextView = new TextView(mActivity);
                        titleTextView.setId(i);
                        titleTextView.setTextColor(mActivity.getResources().getColor(R.color.edit_titl_color));
                        titleTextView.setPadding(xPadding, yPadding, xPadding, yPadding);
                        titleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        titleTextView.setText(mSubtitleEntryList.get(i).getSubtitleName());
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) mActivity.getResources().getDimension(R.dimen.default_small_text_size) / getResources().getDisplayMetrics().density);
                        titleTextView.setBackgroundColor(mActivity.getResources().getColor(R.color.segmentation_block_background_color));
                        mRootLayout.addView(titleTextView);
                    }
                }
            }
            else
            {
                mNoResults.setVisibility(View.VISIBLE);
                mNoResults.bringToFront();
                mRootLayout.setVisibility(View.GONE);
            }
            // The dialog opened in onPreExecute is closed on both paths.
            CommonResource.showCustomProgressDialog(getActivity(), false, null);
        }
    }

    @Override
    public boolean processBackPressed()
    {
        // The column is visible only when results were shown, so with no results the previous
        // selection is kept unchanged.
        if(mRootLayout.getVisibility() == View.VISIBLE)
        {
            mChoseSubtitleEntryList.clear();
            for(int i = 0; i < mNewChoseSubtitleEntryList.size(); i++)
            {
                mChoseSubtitleEntryList.add(mNewChoseSubtitleEntryList.get(i));
            }
        }
        ((AdvancedSubtitleToMXActivity)mActivity).setSameFolderSubtitleList(mChoseSubtitleEntryList);
        // Always false.
        return false;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        // No menu items are handled here, which matches hasFragmentOptionsMenu returning false.
        return false;
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        // The layout must contain subtitle_layout and subtitleList_no_result, which init looks up.
        return R.layout.fragment_advanced_subtitle_mx_from_nas;
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return false;
    }

}
