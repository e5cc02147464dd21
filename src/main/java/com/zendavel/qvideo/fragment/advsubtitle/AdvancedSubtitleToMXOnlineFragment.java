/*
 * Lists subtitles found online for one video as radio buttons and lets the user pick one of them
 * or none. init reads the video from the arguments and the earlier choice from the host
 * AdvancedSubtitleToMXActivity, then starts SearchSubtitleTask, which fills mSubtitleEntryList off
 * the UI thread and builds one radio button per entry in onPostExecute. The two onCheckedChanged
 * listeners keep the separate no-selection button and the result group mutually exclusive, and
 * mIsClickNoSelect tells them apart. processBackPressed maps the checked button back to an entry
 * by its index and writes it to the activity, which is how the choice leaves this screen.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSSearchSubtitleEntry;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.subtitletomx.AdvancedSubtitleToMXActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SubtitleEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.videoplaybackprocess.VideoInfo;

import java.util.ArrayList;

public class AdvancedSubtitleToMXOnlineFragment extends BaseFragment
        implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout mRootLayout;
    private ViewGroup mViewGroup;

    private TextView mNoResults;
    private RadioButton mNoSelectedRadioBtn;
    private RadioGroup mSearchSubtitleRadioGroup;

    /**
     * Filled by SearchSubtitleTask. Entry i backs the radio button whose id and child index are
     * both i, and processBackPressed and the group listener rely on that.
     */
    private ArrayList<SubtitleEntry> mSubtitleEntryList = new ArrayList<>();
    /**
     * Choice carried in from the host activity and written back to it; null means no subtitle is
     * chosen.
     */
    private SubtitleEntry mChoseSubtitleEntry;
    private VideoEntry mVideoEntry;
    private VideoInfo mVideoInfo;

    /**
     * Maximum length of a shown name; getShortenSting cuts longer names to exactly this many
     * characters.
     */
    private int DISPLAY_SUBTITLE_SHORTEN_LENGTH = 50;

    /**
     * True only while the no-selection listener is clearing the results, so the group listener
     * does not undo that work.
     */
    private boolean mIsClickNoSelect = false;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_advanced_subtitle_mx_online;
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.subtitle_name_online_search_title);
    }

    @Override
    protected boolean init(ViewGroup mRootViewGroup) {
        mActivity = (AppCompatActivity) getActivity();
        mViewGroup = mRootViewGroup;
        if (getArguments() != null) {
            Bundle data = getArguments();
            mVideoEntry = data.getParcelable("videoEntry");
            mVideoInfo = data.getParcelable("videoInfo");
        }

        // Read before the search starts so onPostExecute can pre-check the matching result.
        mChoseSubtitleEntry = ((AdvancedSubtitleToMXActivity) mActivity).getOnlineSubtitleEntry();

        mNoResults = (TextView) mRootViewGroup.findViewById(R.id.subtitleList_no_result);

        mNoSelectedRadioBtn = (RadioButton) mRootViewGroup.findViewById(R.id.online_no_selected_radio_btn);
        // getDimension gives pixels, and dividing by density turns them back into dp for
        // COMPLEX_UNIT_DIP; for example, 32 px at density 2.0 is set as 16 dp.
        int textSize =(int) mActivity.getResources().getDimension(R.dimen.default_normal_text_size);
        mNoSelectedRadioBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (textSize / getResources().getDisplayMetrics().density));
        mNoSelectedRadioBtn.setOnCheckedChangeListener(this);

        mSearchSubtitleRadioGroup = (RadioGroup) mRootViewGroup.findViewById(R.id.online_subtitle_list_radio_group);
        mSearchSubtitleRadioGroup.setOnCheckedChangeListener(this);

        if (mVideoStationAPI == null) {
            mVideoStationAPI = CommonResource.getVideoStationAPI();
        }
        // Started after the views are bound, because onPostExecute adds buttons into
        // mSearchSubtitleRadioGroup.
        new SearchSubtitleTask().execute();

        return true;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Returns false after storing the choice. Child i maps to mSubtitleEntryList.get(i). If
     * neither no-selection nor any result is checked, the earlier choice is kept as it was.
     */
    @Override
    public boolean processBackPressed() {
        if(!mNoSelectedRadioBtn.isChecked()) {
            for (int i = 0; i < mSearchSubtitleRadioGroup.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) mSearchSubtitleRadioGroup.getChildAt(i);
                if (radioButton.isChecked()) {
                    mChoseSubtitleEntry = mSubtitleEntryList.get(i);
                    break;
                }
            }
        } else {
            mChoseSubtitleEntry = null;
        }
        ((AdvancedSubtitleToMXActivity) mActivity).setOnlineSubtitleEntry(mChoseSubtitleEntry);
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Reacts only when no-selection becomes checked. It unchecks every result button, and the
        // flag stays raised during the loop so the group listener skips its handling.
        if(b) {
            mIsClickNoSelect = true;
            for (int i=0; i<mSearchSubtitleRadioGroup.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton)mSearchSubtitleRadioGroup.getChildAt(i);
                radioButton.setChecked(false);
            }
            mIsClickNoSelect = false;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // A result picked while no-selection is checked clears no-selection and then re-checks the
        // button at index i, which works because ids equal child indexes.
        if(mNoSelectedRadioBtn.isChecked() && !mIsClickNoSelect) {
            mNoSelectedRadioBtn.setChecked(false);
            RadioButton radioButton = (RadioButton) mSearchSubtitleRadioGroup.getChildAt(i);
            radioButton.setChecked(true);
        }
    }

    private class SearchSubtitleTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // A null or empty result leaves mSubtitleEntryList unchanged; otherwise the list is
            // replaced with one SubtitleEntry per search entry, in the same order.
            QtsHttpCancelController mQtsHttpCancelController = new QtsHttpCancelController();
            ArrayList<VSSearchSubtitleEntry> list = mVideoStationAPI.getSearchSubtitleInfoList(mVideoEntry, "", mQtsHttpCancelController);
            if(list != null && list.size() != 0) {
                mSubtitleEntryList.clear();
                for(int i=0; i < list.size(); i++) {
                    mSubtitleEntryList.add(new SubtitleEntry(list.get(i).getFileName(),1, list.get(i).getLanguage(), list.get(i).getSites(), list.get(i).getUrl()));
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            try {
                int itemPadding = Math.round(CommonResource.dipToPixels(mActivity, 10.0F));
                // With no results, both selection controls are hidden and the empty message is
                // shown instead.
                if(mSubtitleEntryList != null && mSubtitleEntryList.size() > 0) {
                    mNoSelectedRadioBtn.setVisibility(View.VISIBLE);
                    // With no earlier choice, the list starts on no-selection.
                    if(mChoseSubtitleEntry == null) {
                        mNoSelectedRadioBtn.setChecked(true);
                    }
                    for(int i=0; i < mSubtitleEntryList.size(); i++) {
                        RadioButton radioButton = new RadioButton(mActivity);
                        // The id equals the list index so the group listener and
                        // processBackPressed can map a button back to its entry.
                        radioButton.setId(i);
                        radioButton.setTextColor(mActivity.getResources().getColor(R.color.grid_list_item_main_title_text_color));
                        radioButton.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        radioButton.setLayoutParams(params);
                        radioButton.setText(composeDisplaySubtitleName(mSubtitleEntryList.get(i)));
                        int textSize =(int) mActivity.getResources().getDimension(R.dimen.default_normal_text_size);
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (textSize / getResources().getDisplayMetrics().density));
                        // A result is pre-checked only when both its name and its sites match the
                        // stored choice.
                        if(null != mChoseSubtitleEntry && mChoseSubtitleEntry.getSubtitleName().equals(mSubtitleEntryList.get(i).getSubtitleName()) && mChoseSubtitleEntry.getSites().equals(mSubtitleEntryList.get(i).getSites()))
                        {
                            radioButton.setChecked(true);
                        }
                        mSearchSubtitleRadioGroup.addView(radioButton);
                    }
                } else {
                    mNoResults.setVisibility(View.VISIBLE);
                    mNoResults.bringToFront();
                    mNoSelectedRadioBtn.setVisibility(View.GONE);
                    mSearchSubtitleRadioGroup.setVisibility(View.GONE);
                }
                CommonResource.showCustomProgressDialog(getActivity(), false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefixes the name with its site, testing OpenSubtitle first, then shortens the whole label.
     * Sites OpenSubtitle, language en and name Movie.srt give [OpenSubtitle - en] Movie.srt. Sites
     * that match neither get the bare name.
     */
    private String composeDisplaySubtitleName(SubtitleEntry entry) {
        String subtitleName = "";
        if(entry.getSites().contains("OpenSubtitle")) {
            subtitleName = "[OpenSubtitle - "+ entry.getLanguage() +"] " + entry.getSubtitleName();
            subtitleName = getShortenSting(subtitleName);
        } else if(entry.getSites().contains("Shooter")) {
            subtitleName = "[Shooter] " + entry.getSubtitleName();
            subtitleName = getShortenSting(subtitleName);
        } else {
            subtitleName = getShortenSting(entry.getSubtitleName());
        }
        return subtitleName;
    }

    /**
     * Strings over the limit keep their first 37 and last 10 characters with ... between them. A
     * 60-character name becomes 37 + 3 + 10 = 50 characters, and its end stays visible.
     */
    private String getShortenSting(String mShortenString) {
        if (mShortenString.length() > DISPLAY_SUBTITLE_SHORTEN_LENGTH) {
            String lastPartOfName = mShortenString.substring(mShortenString.length() - 10);
            mShortenString = mShortenString.substring(0, DISPLAY_SUBTITLE_SHORTEN_LENGTH - 13) + "..." + lastPartOfName;
        }
        return mShortenString;
    }
}
