/*
 * Shows the detail page for one video or TV show from a media server, with an optional intro
 * (scraper metadata) panel and an info (file properties) panel. initDetailItemLayout reads the
 * fragment arguments and binds views, then picks one of three layouts from the HAS_INTRO_LIST and
 * HAS_INFO_LIST flags. Layouts with an info panel start GetClassificationListAsyncTask, which
 * fetches classifications, movie metadata and play progress off the main thread. The task then
 * calls updateVideoDetailInfo, which loads images, sets the play button label and fills the
 * holders. The intro-only TV-show layout skips the fetch and fills at once. Menu actions are
 * forwarded to the host MainVideoActivityWithCommon, with the fetched classification list handed
 * over first.
 */
package com.zendavel.qvideo.fragment.detailinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMovieImdbInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSPlayProgressEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.UILApplication;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.multizone.MultiZoneManager;
import com.zendavel.qvideo.util.RenderScriptBlurImageBuilder;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.util.VideoImageLoader;
import com.lanmetro.base.ui.activity.fragment.QBU_DetailFragment;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Supplies layout ids and menu behaviour to QBU_DetailFragment through overridden hooks. All page
 * state lives in the fields below, which initDetailItemLayout and the background task fill.
 */
public class FileDetailInfoFragmentVS5 extends QBU_DetailFragment {

    /**
     * Host activity captured in initDetailItemLayout; several methods cast it to
     * MainVideoActivityWithCommon, so the host must be that type.
     */
    private AppCompatActivity mActivity = null;

    private ViewGroup mIntroViewGroup = null;
    private ViewGroup mInfoViewGroup = null;
    /**
     * Created only in the layouts that show an intro panel, so it stays null in the info-only
     * layout.
     */
    private detailIntroViewHolder mFileIntro = null;
    /**
     * Created only in the layouts that show an info panel; onActivityResult checks it for null
     * before refreshing.
     */
    private detailInfoViewHolder mFileInfo = null;

    private detailContainerHeader mDetailHeader = null;
    private RelativeLayout mNoIntroDataLayout = null;
    private LinearLayout mIntroMainLayout = null;

    private ImageView mDetailItemThumbnail = null;
    private ImageView mDetailItemPosterThumbnail = null;
    private ImageView mDetailItemPlayIcon = null;
    private ImageView mDetailItemHDIcon = null;

    private TextView mSecondTitleTextView = null;
    private ImageView mFileNameEdit = null;
    private TextView mUpperSeparateLine = null;

    private TextView mImageViewTitle = null;
    private TextView mImageViewSecondTitle = null;

    private QCL_Server mServer = null;
    private QCL_Session mSession = null;
    private VideoEntry mVideoEntry = null;
    private TVshowEntry mTVshowEntry = null;
    /**
     * Taken from the HAS_EDIT_AUTHORITY argument and passed unchanged to every
     * detailInfoViewHolder.fillContent call.
     */
    private boolean mHasEditAuth = false;

    /**
     * Together with mHasInfoList, selects the layout: both true for a movie with tabs, intro only
     * for a TV show, info only for a plain video.
     */
    private boolean mHasIntroList = false;
    private boolean mHasInfoList = false;
    /**
     * Chooses the TV-show action menu in doCreateOptionsMenu; it is separate from the intro/info
     * flags.
     */
    private boolean mIsTVshow = false;

    private ChromeCastManager mCastManager = null;
    private VideoStationAPI mVideoStationAPI = null;

    /**
     * Written by the background task and null until it completes; it is used to name the video's
     * classification and is handed to the activity before each forwarded menu action.
     */
    private ArrayList<VSClassificationEntry> mClassificationList = null;

    /**
     * Fetched only when both panels are shown; updateVideoDetailInfo reads its id in that layout
     * to decide whether to show the no-data view.
     */
    private VSMovieImdbInfo mMovieImdbInfo = null;
    /**
     * Fetched whenever a video entry exists; a nonzero progress turns the play button label into
     * resume.
     */
    private VSPlayProgressEntry mPlayProgress = null;

    private MultiZoneManager mMultiZoneManager = null;
    /**
     * Layout resources for the page body, the thumbnail block and the tab container that the hooks
     * below hand to the base fragment.
     */
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_detail_info_vs5;
    }

    @Override
    protected int getDetailItemIconResId() {
        return R.layout.widget_file_detail_info_thumbnail_vs5;
    }

    @Override
    protected int getDetailContentContainerResId() {
        return R.layout.widget_file_detail_container;
    }

    /**
     * Returns true once views are bound and the layout is chosen, and false if any step throws,
     * for example a ClassCastException when the host activity is not MainVideoActivityWithCommon.
     * When neither flag is set, no panel is configured and it still returns true.
     */
    @Override
    protected boolean initDetailItemLayout(View header, View detailItem, View container) {
        try {
            mActivity = (AppCompatActivity) getActivity();
            // Unlocks orientation for this page; processBackPressed later reports the current
            // orientation back to the activity and unlocks the slide menu locked here.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            ((MainVideoActivityWithCommon)mActivity).displayFixSlideMenuOnLandscapeMode(false);
            ((MainVideoActivityWithCommon)mActivity).lockLeftSlideMenu(true);
            mCastManager = UILApplication.getCastManager(mActivity);
            mMultiZoneManager = MultiZoneManager.getInstance(mActivity , null);
            // Without arguments every entry, server and session stays null, and the image loading
            // in updateVideoDetailInfo would then fail on a null entry.
            if (getArguments() != null) {
                Bundle arg = getArguments();
                mServer = arg.getParcelable("server");
                mVideoEntry = (VideoEntry) arg.getSerializable("VIDEO");
                mTVshowEntry = (TVshowEntry) arg.getSerializable("TV_SHOW");
                mHasEditAuth = arg.getBoolean("HAS_EDIT_AUTHORITY");
                mHasIntroList = arg.getBoolean("HAS_INTRO_LIST");
                mHasInfoList = arg.getBoolean("HAS_INFO_LIST");
                mIsTVshow = arg.getBoolean("IS_TV_SHOW");
                mSession = arg.getParcelable("SESSION");
            }

            mDetailItemThumbnail = (ImageView) detailItem.findViewById(R.id.imgVideo);
            mDetailItemPosterThumbnail = (ImageView) detailItem.findViewById(R.id.imgPoster);
            mDetailItemPlayIcon = (ImageView) detailItem.findViewById(R.id.imgMark);
            // Views may be absent from a given layout variant, so each listener is attached only
            // when findViewById found the view.
            if(mDetailItemPlayIcon != null) {
                mDetailItemPlayIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setPlayViaOtherClick();
                    }
                });
            }
            mDetailItemHDIcon = (ImageView) detailItem.findViewById(R.id.imgHdIcon);

            mSecondTitleTextView = (TextView) header.findViewById(R.id.ItemSecondTitle);
            mFileNameEdit = (ImageView) header.findViewById(R.id.ItemTitleEdit);
            if(mFileNameEdit != null) {
                mFileNameEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The title edit icon reuses the activity's edit-info menu action, so
                        // tapping it matches choosing that menu item.
                        if (mActivity != null && mActivity instanceof MainVideoActivityWithCommon) {
                            ((MainVideoActivityWithCommon) mActivity).detailFileAction(R.id.edit_info_menu);
                        }
                    }
                });
            }
            mImageViewTitle = (TextView) header.findViewById(R.id.ImageViewItemTitle);
            mImageViewSecondTitle = header.findViewById(R.id.ImageViewItemSecondTitle);
            mIntroViewGroup = (ViewGroup) container.findViewById(R.id.file_intro_list);
            mInfoViewGroup = (ViewGroup) container.findViewById(R.id.file_info_list);
            ViewGroup detailContainerHeaderViewGroup = (ViewGroup) container.findViewById(R.id.file_detail_container_header);
            mDetailHeader = new detailContainerHeader(detailContainerHeaderViewGroup);

            mIntroMainLayout = (LinearLayout) header.findViewById(R.id.intro_main_layout);
            mNoIntroDataLayout = (RelativeLayout) header.findViewById(R.id.noFileLayoutAll);

            mUpperSeparateLine = (TextView) header.findViewById(R.id.qbu_detail_fragment_upper_separate_Line);

            // Both panels: the tab header switches which group is visible and moves the underline,
            // and the upper separator line is hidden. The content is filled only after the
            // background fetch finishes.
            if (mHasIntroList && mHasInfoList) {
                if(mUpperSeparateLine != null) {
                    mUpperSeparateLine.setVisibility(View.GONE);
                }
                mDetailHeader.detailHeaderIntroViewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDetailHeader.setIntroSelected();
                        mIntroViewGroup.setVisibility(View.VISIBLE);
                        mInfoViewGroup.setVisibility(View.GONE);
                    }
                });

                mDetailHeader.detailHeaderInfoViewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDetailHeader.setInfoSelected();
                        mIntroViewGroup.setVisibility(View.GONE);
                        mInfoViewGroup.setVisibility(View.VISIBLE);
                    }
                });

                mFileIntro = new detailIntroViewHolder(mIntroViewGroup);
                mFileInfo = new detailInfoViewHolder(mInfoViewGroup);
                // The task's onPostExecute calls updateVideoDetailInfo, so the holders created
                // just above must exist before it runs.
                new GetClassificationListAsyncTask().execute();
            } else if (mHasIntroList && !mHasInfoList) {
                if(mUpperSeparateLine != null) {
                    mUpperSeparateLine.setVisibility(View.GONE);
                }
                detailContainerHeaderViewGroup.setVisibility(View.GONE);
                mIntroViewGroup.setVisibility(View.VISIBLE);
                mInfoViewGroup.setVisibility(View.GONE);
                if (mSecondTitleTextView != null) {
                    mSecondTitleTextView.setVisibility(View.GONE);
                }
                if (header.findViewById(R.id.ItemTitle_group) != null) {
                    header.findViewById(R.id.ItemTitle_group).setVisibility(View.GONE);
                }
                mFileIntro = new detailIntroViewHolder(mIntroViewGroup);
                // No network fetch is needed because everything shown comes from mTVshowEntry. The
                // isAdded guard matters because updateVideoDetailInfo calls getResources, which
                // needs an attached fragment.
                if(isAdded()) {
                    updateVideoDetailInfo();
                }
            } else if (!mHasIntroList && mHasInfoList) {
                detailContainerHeaderViewGroup.setVisibility(View.GONE);
                mIntroViewGroup.setVisibility(View.GONE);
                mInfoViewGroup.setVisibility(View.VISIBLE);
                mFileInfo = new detailInfoViewHolder(mInfoViewGroup);
                new GetClassificationListAsyncTask().execute();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Two passes keyed on the same flags. The first loads the blurred background and poster, sets
     * titles and chooses the play or resume label. The second fills the panel holders. The
     * intro-only branch reads only mTVshowEntry, while the other two read mVideoEntry.
     */
    private void updateVideoDetailInfo() {
        mDetailItemHDIcon.setVisibility(View.GONE);
        mDetailItemPlayIcon.setVisibility(View.VISIBLE);
        if (mHasIntroList && !mHasInfoList) {
            VideoImageLoader.setServer(mServer);
            // The blurred background request reports to mBackgroundBlurListener, which blurs the
            // bitmap and sets it into mDetailItemThumbnail itself.
            VideoImageLoader.imageLoaderTVshowBlurSet(mTVshowEntry, mSession, mTVshowEntry.getFirstVideoMediaId(), mDetailItemThumbnail, mDetailItemPlayIcon,
                    null, R.drawable.icon_video_preview, mTVshowEntry.getTvName(),
                    mTVshowEntry.getRecentlyPlayLastUpdate() ,false, mBackgroundBlurListener);
            // The poster path counts as present only when it is non-null and non-empty; the flag
            // is passed to the loader.
            boolean isPosterLoad = mTVshowEntry.getPosterPath() != null && !mTVshowEntry.getPosterPath().isEmpty();
            VideoImageLoader.setServer(mServer);
            VideoImageLoader.imageLoaderTVshowSet(mTVshowEntry, mSession, mTVshowEntry.getTvId(), mDetailItemPosterThumbnail, mDetailItemPlayIcon,
                    null, R.drawable.icon_video_preview, mTVshowEntry.getTvName(), mTVshowEntry.getRecentlyPlayLastUpdate(), isPosterLoad);
            // Fills the localized format with the season list size and the total video count, for
            // example 3 seasons and 24 episodes.
            String formatTip = String.format(getResources().getString(R.string.detail_seasons_episodes_count),
                    mTVshowEntry.getSeasonList().size(),
                    mTVshowEntry.getVideoCount());
            mImageViewTitle.setVisibility(View.VISIBLE);
            mImageViewSecondTitle.setVisibility(View.VISIBLE);
            mImageViewTitle.setText(mTVshowEntry.getTvName());
            mImageViewSecondTitle.setText(formatTip);
            // Shows plain play only when the recent season is 0 and the recent progress is not
            // positive. Otherwise the label is resume plus season and episode; for example, season
            // 2 and order 5 give "S2 E5".
            if(mTVshowEntry.getRecentlyPlaySeason() == 0 && !(mTVshowEntry.getRecentlyPlayProgress() >
                    0)){
                super.setPlayViaOtherAppButtonName(getResources().getString(R.string.play));
            } else {
                String seasonEpisode = "S"+mTVshowEntry.getRecentlyPlaySeason() + " "+"E"+mTVshowEntry.getRecentlyPlaySeasonOrder();
                super.setPlayViaOtherAppButtonName(getResources().getString(R.string.resume_play) + " " +seasonEpisode);
            }
        } else if (mHasIntroList && mHasInfoList) {
            VideoImageLoader.setServer(mServer);
            VideoImageLoader.imageLoaderBlurSet(mVideoEntry, mSession, mVideoEntry.getMediaId(), mDetailItemThumbnail, mDetailItemPlayIcon,
                    null, R.drawable.icon_video_preview, mVideoEntry.getFilename(),
                    String.valueOf(mVideoEntry.getDateModified()) , false, mBackgroundBlurListener);
            boolean isPosterLoad = mVideoEntry.getPosterPath() != null && !mVideoEntry.getPosterPath().isEmpty();
            VideoImageLoader.setServer(mServer);
            VideoImageLoader.imageLoaderSet(mVideoEntry, mSession, mVideoEntry.getMediaId(), mDetailItemPosterThumbnail, mDetailItemPlayIcon,
                    null, 0, mVideoEntry.getFilename(),
                    String.valueOf(mVideoEntry.getDateModified()), isPosterLoad);
            setItemName(mVideoEntry.getPictureTitle());//Video Title
            // An empty duration string counts as 0; any other value is parsed as a decimal int
            // before convertDuration formats it.
            int durationInt = (!mVideoEntry.getDuration().equals("")) ? Integer.parseInt(mVideoEntry.getDuration()) : 0;
            mSecondTitleTextView.setText(Utils.convertDuration(durationInt));//Duration
            // In operation mode 51 the label follows the fetched play progress. In other modes it
            // is resume only when the show's most recent media id equals this video's id, and a
            // null mTVshowEntry gives play.
            if (CommonResource.CURRENT_OPERACTION_MODE == 51) {
                if (mPlayProgress != null && mPlayProgress.getProgress() != 0) {
                    super.setPlayViaOtherAppButtonName(getResources().getString(R.string.resume_play));
                } else {
                    super.setPlayViaOtherAppButtonName(getResources().getString(R.string.play));
                }
            } else {
                if (mTVshowEntry != null && mTVshowEntry.getRecentlyPlayMediaId().equals(mVideoEntry.getMediaId())) {
                    super.setPlayViaOtherAppButtonName(getResources().getString(R.string.resume_play));
                } else {
                    super.setPlayViaOtherAppButtonName(getResources().getString(R.string.play));
                }
            }
        } else {
            // Info-only layout: no blur listener and no separate poster, since the plain thumbnail
            // goes straight into mDetailItemThumbnail.
            VideoImageLoader.setServer(mServer);
            VideoImageLoader.imageLoaderSet(mVideoEntry, mSession, mVideoEntry.getMediaId(), mDetailItemThumbnail, mDetailItemPlayIcon,
                    null, R.drawable.icon_video_preview, mVideoEntry.getFilename(),
                    String.valueOf(mVideoEntry.getDateModified()), false);
            setItemName(mVideoEntry.getPictureTitle());//Video Title
            int durationInt = (!mVideoEntry.getDuration().equals("")) ? Integer.parseInt(mVideoEntry.getDuration()) : 0;
            mSecondTitleTextView.setText(Utils.convertDuration(durationInt));//Duration
            if (mPlayProgress != null && mPlayProgress.getProgress() != 0) {
                super.setPlayViaOtherAppButtonName(getResources().getString(R.string.resume_play));
            } else {
                super.setPlayViaOtherAppButtonName(getResources().getString(R.string.play));
            }
        }

        // The tabbed layout opens on the intro tab. Metadata without a scraper id swaps the intro
        // body for the no-data view while the info tab is still filled.
        if (mHasIntroList && mHasInfoList) {
            mDetailHeader.setIntroSelected();
            mFileIntro.fillContent(mActivity, mMovieImdbInfo, mServer);
            mFileInfo.fillContent(mActivity, mVideoEntry, mClassificationList, mSession, mServer, mHasEditAuth);
            if (mMovieImdbInfo.getImdbId() == null || mMovieImdbInfo.getImdbId().isEmpty()) {
                showIntroNoDataLayout();
            }
        } else if (mHasIntroList && !mHasInfoList) {
            // The TV-show holder gets the entry itself, and the holder's fillContent dispatches on
            // its runtime type.
            mFileIntro.fillContent(mActivity, mTVshowEntry, mServer);
            if (mTVshowEntry.getImdbId() == null || mTVshowEntry.getImdbId().isEmpty()) {
                showIntroNoDataLayout();
            }
        } else if (!mHasIntroList && mHasInfoList) {
            mFileInfo.fillContent(mActivity, mVideoEntry, mClassificationList, mSession, mServer, mHasEditAuth);
        }
    }

    /**
     * Swaps only when both layouts were found in the header; otherwise the intro panel stays as it
     * was.
     */
    private void showIntroNoDataLayout() {
        if (mIntroMainLayout != null && mNoIntroDataLayout != null) {
            mIntroMainLayout.setVisibility(View.GONE);
            mNoIntroDataLayout.setVisibility(View.VISIBLE);
        }
    }

    public String getActionBarTitleString() {
        return "";
    }

    public String getActionBarSubtitleString() {
        return null;
    }

    protected void deinit() {

    }

    protected int getMainLayoutBackgroundColor() {
        return R.color.main_page_background_color;
    }

    @Override
    protected boolean hasPlayWithThirdPartyButton() {
        return false;
    }
    @Override
    protected boolean hasRootViewPadding() {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    /**
     * The menu is cleared first so repeated calls do not stack items. Cast and multi-zone items
     * are added only when the player mode is not 2 and their features are enabled, and the detail
     * actions always come last.
     */
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if(CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
            if (ChromeCastManager.SUPPORT_GOOGLE_PLAYSERVICE) {
                inflater.inflate(R.menu.chromecast_menu, menu);
                // Attaches the cast route button to the item just inflated, so this call must
                // follow the inflate.
                mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
            }
            if (SystemConfig.SUPPORT_MULTI_ZONE) {
                inflater.inflate(R.menu.multizone_menu, menu);
            }
        }
        if(mIsTVshow) {
            inflater.inflate(R.menu.action_menu_detail_tv_show, menu);
        } else {
            inflater.inflate(R.menu.action_menu_detail, menu);
        }
    }

    @Override
    protected void onMenuIconClick(int width) {

    }

    @Override
    protected void onMenuIconClick(MenuItem item) {

    }

    /**
     * Hides items after inflation: delete in operation mode 5, and transcode on a TV remote server
     * or when the station reports a transcode server other than "0". It also hides the cast icon
     * when isCanShowChromecastIcon is false, and output selection while a cast session is
     * connected or connecting.
     */
    protected void doPrepareOptionsMenu(Menu menu)
    {
        if(CommonResource.CURRENT_OPERACTION_MODE == 5 && menu.findItem(R.id.delete_item) != null){
            menu.findItem(R.id.delete_item).setVisible(false);
        }

        // Reads mServer without a null check, so the server argument must have been supplied.
        if(mServer.isTVRemoteServer()){
            MenuItem transcodeMenuItem = menu.findItem(R.id.add_to_transcode);
            if(transcodeMenuItem != null){
                transcodeMenuItem.setVisible(false);
            }
        } else {
            if (mSession != null) {
                // Station info is stored in the session under this key; when it or the session is
                // missing, the transcode item keeps its visibility.
                VSStationInfo vsLoginInfo = (VSStationInfo) mSession.getExtraInfo("VideoLoginInfo");
                if (vsLoginInfo != null) {
                    if (!vsLoginInfo.getTranscodeServer().equals("0")) {
                        MenuItem transcodeMenuItem = menu.findItem(R.id.add_to_transcode);
                        if(transcodeMenuItem != null){
                            transcodeMenuItem.setVisible(false);
                        }
                    }
                }
            }
        }
        // Applies only when doCreateOptionsMenu added the cast and multi-zone items, which uses
        // the same player-mode test.
        if (CommonResource.MAIN_PAGE_PLAYER_MODE != 2) {
            if(!isCanShowChromecastIcon()) {
                MenuItem chromecastItem = menu.findItem(R.id.media_route_menu_item);
                if (chromecastItem != null) {
                    chromecastItem.setVisible(false);
                }
            }
            if(mCastManager.isConnected() || mCastManager.isConnecting()) {
                DebugLog.log("[QNAP]---FileDetailInfoFragmentVS5 setMultizoneChromecastIcon() chromecast connect");
                MenuItem selectOutputDeviceItem = menu.findItem(R.id.action_select_output_device);
                if (selectOutputDeviceItem != null) {
                    selectOutputDeviceItem.setVisible(false);
                }
            } else {
                DebugLog.log("[QNAP]---FileDetailInfoFragmentVS5 setMultizoneChromecastIcon() chromecast disconnect");
            }
        }
    }

    /**
     * Render output modes 2, 3 and 4 always hide the cast icon; any other mode shows it unless the
     * device is a TAS device.
     */
    private boolean isCanShowChromecastIcon() {
        int outputDeviceMode = mMultiZoneManager.getRenderDeviceOutputMode();
        DebugLog.log("[QNAP]---FileDetailInfoFragmentVS5 isCanShowChromecastIcon:"+outputDeviceMode);
        if(outputDeviceMode != 2 && outputDeviceMode != 3 && outputDeviceMode != 4){
            return !QCL_BoxServerUtil.isTASDevice();
        } else {
            return false;
        }
    }

    /**
     * Forwards every item except close player, switch mode, output device, 360 and cardboard to
     * the activity and returns true. It returns false for those five, and for any item when the
     * host is not MainVideoActivityWithCommon.
     */
    protected boolean doOptionsItemSelected(MenuItem item) {

        if (item.getItemId() != R.id.close_player_item
                && item.getItemId() != R.id.switch_mode
                && item.getItemId() != R.id.action_select_output_device
                && item.getItemId() != R.id.action_select_360
                && item.getItemId() != R.id.action_select_cardboard
                && mActivity != null && mActivity instanceof MainVideoActivityWithCommon) {
            // Passes the classification list before the action so the activity already holds it
            // when the action runs; it is skipped while the fetch has not finished.
            if(mClassificationList != null) {
                ((MainVideoActivityWithCommon) mActivity).setClassificationList(mClassificationList);
            }
            ((MainVideoActivityWithCommon) mActivity).detailFileAction(item.getItemId());
            return true;
        }
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Undoes the slide-menu lock set in initDetailItemLayout and reports the current orientation
     * to the activity, then returns false in every case.
     */
    @Override
    public boolean processBackPressed() {
        if(mActivity != null) {
            ((MainVideoActivityWithCommon) mActivity).lockLeftSlideMenu(false);
            ((MainVideoActivityWithCommon) mActivity).orientationChanged(getResources().getConfiguration().orientation);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Result code 10 carries the edited media entry under the VIDEO extra. Its editable fields
        // (title, color label, rating, classification mask, keywords and comment) are copied into
        // mVideoEntry, and the title and info panel are refreshed.
        if(resultCode == 10){
            Bundle b = data.getExtras();
            VSMediaEntry mediaItem = b.getParcelable("VIDEO");

            // The refresh is skipped in the intro-only layout, where mFileInfo is null.
            if (mediaItem != null && mFileInfo != null && mVideoEntry != null) {
                mVideoEntry.setPictureTitle(mediaItem.getPictureTitle());
                mVideoEntry.setColorLevel(mediaItem.getColorLevel());
                mVideoEntry.setRating(mediaItem.getRating());
                mVideoEntry.setMask(mediaItem.getMask());
                mVideoEntry.setKeywords(mediaItem.getKeywords());
                mVideoEntry.setComment(mediaItem.getComment());

                setItemName(mVideoEntry.getPictureTitle());
                mFileInfo.fillContent(mActivity, mVideoEntry, mClassificationList,mSession,mServer, mHasEditAuth);
            }
        }
    }

    /**
     * Holds the intro panel text views, all looked up in one intro group view.
     */
    public static class detailIntroViewHolder{
        TextView rating, type, date, director, cast, outline, reference;

        public detailIntroViewHolder(View detailIntroListView){
            rating = detailIntroListView.findViewById(R.id.detail_intro_rating);
            type = detailIntroListView.findViewById(R.id.detail_intro_file_type);
            date = detailIntroListView.findViewById(R.id.detail_intro_file_date);
            director = detailIntroListView.findViewById(R.id.detail_intro_director);
            cast = detailIntroListView.findViewById(R.id.detail_intro_cast);
            outline = detailIntroListView.findViewById(R.id.detail_info_outline);
            reference = detailIntroListView.findViewById(R.id.detail_intro_reference);
        }

        /**
         * Accepts either a TVshowEntry or a VSMovieImdbInfo, and any other type leaves the views
         * untouched. An empty rating keeps the previous text, and a value such as "7.5" shows as
         * "7.5/10".
         */
        public void fillContent(Context context, Object entry, QCL_Server server){
            if (entry instanceof TVshowEntry) {
                TVshowEntry tvShowEntry = (TVshowEntry) entry;
                if (!tvShowEntry.getRating().isEmpty()) {
                    rating.setText(tvShowEntry.getRating() + "/10");
                }
                type.setText(tvShowEntry.getGenre());
                // TV shows have no single date, so the field is blanked; a movie year of 0
                // likewise leaves the date untouched.
                date.setText("");
                director.setText(tvShowEntry.getCreators());
                cast.setText(tvShowEntry.getActors());
                outline.setText(tvShowEntry.getOutline());
                // The reference label is picked by a substring of the id, tested in order; an id
                // matching none of them, or a null context, leaves the label unchanged.
                if (tvShowEntry.getImdbId() != null && !tvShowEntry.getImdbId().isEmpty()) {
                    if(context != null) {
                        if (tvShowEntry.getImdbId().contains("imdb")) {
                            reference.setText(context.getResources().getString(R.string.ref_imdb));
                        } else if (tvShowEntry.getImdbId().contains("tmdb")) {
                            reference.setText(context.getResources().getString(R.string.ref_tmdb));
                        } else if (tvShowEntry.getImdbId().contains("tvdb")) {
                            reference.setText(context.getResources().getString(R.string.ref_tvdb));
                        }
                    }
                }
            } else if (entry instanceof VSMovieImdbInfo) {
                VSMovieImdbInfo movieImdbInfo = (VSMovieImdbInfo) entry;
                if (!movieImdbInfo.getRating().isEmpty()) {
                    rating.setText(movieImdbInfo.getRating() + "/10");
                }
                type.setText(movieImdbInfo.getGenre());
                if (movieImdbInfo.getYear() != 0) {

                    date.setText(Integer.toString(movieImdbInfo.getYear()));
                }
                director.setText(movieImdbInfo.getCreators());
                cast.setText(movieImdbInfo.getActors());
                outline.setText(movieImdbInfo.getOutline());
                if (movieImdbInfo.getImdbId() != null && !movieImdbInfo.getImdbId().isEmpty()) {
                    if(context != null) {
                        if (movieImdbInfo.getImdbId().contains("imdb")) {
                            reference.setText(context.getResources().getString(R.string.ref_imdb));
                        } else if (movieImdbInfo.getImdbId().contains("tmdb")) {
                            reference.setText(context.getResources().getString(R.string.ref_tmdb));
                        } else if (movieImdbInfo.getImdbId().contains("atmoviescraper")) {
                            reference.setText(context.getResources().getString(R.string.ref_atmoviescraper));
                        }
                    }
                }
            }

        }
    }

    /**
     * Pairs each info row group with its value view. A value view is looked up only inside its own
     * group, so a missing group leaves both fields null.
     */
    public static class detailInfoViewHolder{
        ViewGroup colorLabelGroup = null;
        TextView colorLabel = null;
        ViewGroup ratingGroup = null;
        ImageView ratingBar = null;
        ViewGroup classificationGroup = null;
        TextView classificationText = null;
        ViewGroup tagGroup = null;
        TextView tagName = null;
        View tagLinearLayout = null;
        ViewGroup descriptionGroup = null;
        TextView descriptionText = null;
        ViewGroup durationGroup = null;
        TextView durationText = null;
        ViewGroup sizeGroup = null;
        TextView sizeText = null;
        ViewGroup dimensionGroup = null;
        TextView dimensionText = null;
        ViewGroup transcodedGroup = null;
        TextView transcodedText = null;
        ViewGroup typeGroup = null;
        TextView typeText = null;
        ViewGroup videoCodecGroup = null;
        TextView videoCodecText = null;
        ViewGroup audioCodecGroup = null;
        TextView audioCodecText = null;
        ViewGroup pathGroup = null;
        TextView pathText = null;
        ViewGroup dateModifiedGroup = null;
        TextView dateModifiedText = null;
        ViewGroup dateImportedGroup = null;
        TextView dateImportedText = null;
        ViewGroup dateTakenGroup = null;
        TextView dateTakenText = null;

        /**
         * A null root leaves every field null, and fillContent would then fail on its first
         * setter.
         */
        public detailInfoViewHolder(View detailInfoListView) {
            if(detailInfoListView != null) {
                colorLabelGroup = (ViewGroup) detailInfoListView.findViewById(R.id.color_label_layout);
                if (colorLabelGroup != null) {
                    colorLabel = colorLabelGroup.findViewById(R.id.detail_info_color_label);
                }
                ratingGroup = (ViewGroup) detailInfoListView.findViewById(R.id.rating_layout);
                if (ratingGroup != null) {
                    ratingBar = ratingGroup.findViewById(R.id.detail_info_rating);
                }
                classificationGroup = (ViewGroup) detailInfoListView.findViewById(R.id.classification_layout);
                if (classificationGroup != null) {
                    classificationText = classificationGroup.findViewById(R.id.detail_info_classification);
                }
                tagGroup = (ViewGroup) detailInfoListView.findViewById(R.id.tag_layout);
                if (tagGroup != null) {
                    tagLinearLayout = tagGroup.findViewById(R.id.tag_content_layout);
                    tagName = tagGroup.findViewById(R.id.tag_name);
                }
                descriptionGroup = (ViewGroup) detailInfoListView.findViewById(R.id.description_layout);
                if (descriptionGroup != null) {
                    descriptionText = descriptionGroup.findViewById(R.id.detail_info_description);
                }
                durationGroup = (ViewGroup) detailInfoListView.findViewById(R.id.duration_layout);
                if (durationGroup != null) {
                    durationText = durationGroup.findViewById(R.id.detail_info_duration);
                }
                sizeGroup = (ViewGroup) detailInfoListView.findViewById(R.id.size_layout);
                if (sizeGroup != null) {
                    sizeText = sizeGroup.findViewById(R.id.detail_info_size);
                }
                dimensionGroup = (ViewGroup) detailInfoListView.findViewById(R.id.dimension_layout);
                if (dimensionGroup != null) {
                    dimensionText = dimensionGroup.findViewById(R.id.detail_info_dimension);
                }
                transcodedGroup = (ViewGroup) detailInfoListView.findViewById(R.id.transcoded_layout);
                if (transcodedGroup != null) {
                    transcodedText = transcodedGroup.findViewById(R.id.detail_info_transcoded);
                }
                typeGroup = (ViewGroup) detailInfoListView.findViewById(R.id.file_type_layout);
                if (typeGroup != null) {
                    typeText = typeGroup.findViewById(R.id.detail_info_file_type);
                }
                videoCodecGroup = (ViewGroup) detailInfoListView.findViewById(R.id.video_codec_layout);
                if (videoCodecGroup != null) {
                    videoCodecText = videoCodecGroup.findViewById(R.id.detail_video_codec);
                }
                audioCodecGroup = (ViewGroup) detailInfoListView.findViewById(R.id.audio_codec_layout);
                if (audioCodecGroup != null) {
                    audioCodecText = audioCodecGroup.findViewById(R.id.detail_audio_codec);
                }
                pathGroup = (ViewGroup) detailInfoListView.findViewById(R.id.path_layout);
                if (pathGroup != null) {
                    pathText = pathGroup.findViewById(R.id.detail_info_path);
                }
                dateModifiedGroup = (ViewGroup) detailInfoListView.findViewById(R.id.modified_date_layout);
                if (dateModifiedGroup != null) {
                    dateModifiedText = dateModifiedGroup.findViewById(R.id.modified_date);
                }
                dateImportedGroup = (ViewGroup) detailInfoListView.findViewById(R.id.date_imported_layout);
                if (dateImportedGroup != null) {
                    dateImportedText = dateImportedGroup.findViewById(R.id.detail_date_imported);
                }
                dateTakenGroup = (ViewGroup) detailInfoListView.findViewById(R.id.date_taken_layout);
                if (dateTakenGroup != null) {
                    dateTakenText = dateTakenGroup.findViewById(R.id.detail_date_taken);
                }
            }
        }

        /**
         * Does nothing unless both context and entry are non-null. The context must be an
         * AppCompatActivity, because the tag row width is read from its window.
         */
        public void fillContent(Context context, VideoEntry videoEntry, ArrayList<VSClassificationEntry> classificationList, QCL_Session session, QCL_Server server, boolean hasEditAuth){
            if(context != null && videoEntry != null) {
                //set color label
                colorLabel.setBackgroundResource(CommonResource.convertLabelToColor
                        (context, Long.toString(videoEntry.getColorLevel())));
                //set rating bar
                int rating = videoEntry.getRating();
                // Ratings arrive in steps of 20 on a 0 to 100 scale and map to 0 to 5 stars; for
                // example, 60 gives three stars. Any other value, such as 50, shows the zero-star
                // icon.
                switch (rating) {
                    case 0:
                        ratingBar.setImageResource(R.drawable.qbu_ic_rating_0);
                        break;
                    case 20:
                        ratingBar.setImageResource(R.drawable.qbu_ic_rating_1);
                        break;
                    case 40:
                        ratingBar.setImageResource(R.drawable.qbu_ic_rating_2);
                        break;
                    case 60:
                        ratingBar.setImageResource(R.drawable.qbu_ic_rating_3);
                        break;
                    case 80:
                        ratingBar.setImageResource(R.drawable.qbu_ic_rating_4);
                        break;
                    case 100:
                        ratingBar.setImageResource(R.drawable.qbu_ic_rating_5);
                        break;
                    default:
                        ratingBar.setImageResource(R.drawable.qbu_ic_rating_0);
                }

                //set classification text
                if (classificationList != null) {
                    // Matches the entry's mask, written as a decimal string, against each
                    // classification id. The six built-in English names map to localized strings
                    // and any other name is shown as is. With no match the previous text stays,
                    // and with several matches the last one wins.
                    for (int i = 0; i < classificationList.size(); i++) {
                        if (Integer.toString(videoEntry.getMask()).equals(classificationList.get(i).getId())) {
                            if (classificationList.get(i).getName().equals("Uncategorized")) {
                                classificationText.setText(context.getResources().getString(R.string.detail_classification_uncategorized));
                            } else if (classificationList.get(i).getName().equals("Movies")) {
                                classificationText.setText(context.getResources().getString(R.string.detail_classification_movies));
                            } else if (classificationList.get(i).getName().equals("TV Shows")) {
                                classificationText.setText(context.getResources().getString(R.string.detail_classification_tv_shows));
                            } else if (classificationList.get(i).getName().equals("Music Videos")) {
                                classificationText.setText(context.getResources().getString(R.string.detail_classification_music_videos));
                            } else if (classificationList.get(i).getName().equals("Home Videos")) {
                                classificationText.setText(context.getResources().getString(R.string.detail_classification_home_videos));
                            } else if (classificationList.get(i).getName().equals("KTV")) {
                                classificationText.setText(context.getResources().getString(R.string.detail_classification_karaoke));
                            } else {
                                classificationText.setText(classificationList.get(i).getName());
                            }
                        }
                    }
                }

                //set tag text
                if (!videoEntry.getKeywords().equals("")) {
                    String keyword[] = videoEntry.getKeywords().split(";");
                    View view[] = new View[keyword.length];
                    int index = 0;
                    for (String str : keyword) {
                        TextView dynamicText = new TextView(context);
                        dynamicText.setTextAppearance(R.style.ListItemTextSecondary);
                        dynamicText.setText(str);
                        dynamicText.setTextColor(ContextCompat.getColor(context, R.color.tag_font_color));
                        dynamicText.setBackgroundResource(R.drawable.rectangle_no_radian);
                        dynamicText.setSingleLine(false);
                        view[index] = dynamicText;
                        index++;
                    }
                    // The tag row budget is three quarters of the display width minus 40 pixels;
                    // for example, 1080 gives 1080 * 3 / 4 - 40 = 770.
                    int width = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getWidth();
                    //3/4 of the window width minus 40
                    populateText((LinearLayout) tagLinearLayout, view, width * 3 / 4 - 40, context);
                } else {
                    ((LinearLayout) tagLinearLayout).removeAllViews();
                }

                //set description text
                descriptionText.setText(videoEntry.getComment());

                //set duration text
                int durationIntToStr = (!videoEntry.getDuration().equals("")) ? Integer.parseInt(videoEntry.getDuration()) : 0;
                durationText.setText(Utils.convertDuration(durationIntToStr));


                // The file size string is parsed as a long before formatting, so it must hold
                // digits only.
                String fileSize = Utils.readableFileSize(context, Long.valueOf(videoEntry.getFileSize()));
                sizeText.setText(fileSize);

                //set dimension text
                String dimension = videoEntry.getWidth() + " X " + videoEntry.getHeight();
                dimensionText.setText(dimension);

                //set transcoded quality text
                String transcodeStatus = "";

                if (videoEntry.isHasV240p()) {
                    transcodeStatus = "240P";
                }
                if (videoEntry.isHasV360p()) {
                    transcodeStatus = transcodeStatus.equals("") ? "360P" : transcodeStatus.concat(" | 360P");
                }
                if (videoEntry.isHasV480p()) {
                    transcodeStatus = transcodeStatus.equals("") ? "480P" : transcodeStatus.concat(" | 480P");
                }
                if (videoEntry.isHasV720p()) {
                    transcodeStatus = transcodeStatus.equals("") ? "720P" : transcodeStatus.concat(" | 720P");
                }
                if (videoEntry.isHasV1080p()) {
                    transcodeStatus = transcodeStatus.equals("") ? "1080P" : transcodeStatus.concat(" | 1080P");
                }
                if (videoEntry.isHasVoriginalRTT()) {
                    transcodeStatus = transcodeStatus.equals("") ? context.getResources().getString(R.string.str_original_quality) : transcodeStatus.concat(" | " + context.getResources().getString(R.string.str_original_quality));
                }

                transcodeStatus = transcodeStatus.equals("") ? "--" : transcodeStatus;

                transcodedText.setText(transcodeStatus);

                typeText.setText(videoEntry.getMime());
                videoCodecText.setText(videoEntry.getVideoCodec());
                audioCodecText.setText(videoEntry.getAudioCodec());

                //set path info text
                String pathInfo = videoEntry.getPrefix() + videoEntry.getFilename();
                pathText.setText(pathInfo);

                //set modified date text
                String modifiedDate = videoEntry.getDateModified();
                // A value that already contains "-" is treated as a formatted date and shown
                // unchanged. Otherwise it is parsed as a long timestamp and converted, and null
                // passes through as null. The same rule applies to the import and taken dates
                // below.
                if (modifiedDate != null && !modifiedDate.contains("-")) {
                    modifiedDate = Utils.convertTimeToDate(Long.valueOf(videoEntry.getDateModified()));
                }
                dateModifiedText.setText(modifiedDate);

                //set imported date text
                String importDate = videoEntry.getAddToDbTime();
                if (importDate != null && !importDate.contains("-")) {
                    importDate = Utils.convertTimeToDate(Long.valueOf(videoEntry.getAddToDbTime()));
                }
                dateImportedText.setText(importDate);

                //set taken date text
                String takenDate = videoEntry.getDateTime();
                if (takenDate != null && !takenDate.contains("-")) {
                    takenDate = Utils.convertTimeToDate(Long.valueOf(videoEntry.getDateTime()));
                }
                dateTakenText.setText(takenDate);
            }
        }
        /**
         * Wraps the tag views into horizontal rows inside the given layout, clearing it first.
         * Each tag counts as its measured width plus 40 toward the running row width. When the sum
         * reaches the width, the current row is added and a new row starts with that tag. The last
         * row is always added at the end.
         */
        private void populateText(LinearLayout relativeLayout, View[] view, int width, Context context) {
            relativeLayout.removeAllViews();
            LinearLayout linearLayout = new LinearLayout(context);

            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.LEFT);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Width used so far in the current row
            int nLayoutWidth = 0;
            for (int i = 0; i < view.length; i++) {
                // All layout contains a view and its space
                LinearLayout titleLayout = new LinearLayout(context);
                titleLayout.setOrientation(LinearLayout.HORIZONTAL);
                titleLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                titleLayout.setLayoutParams(mParams);

                // Measuring with zero specs means unspecified size, which gives each text view its
                // natural width for the width sum.
                view[i].measure(0,0);// must call measure!
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        view[i].getMeasuredWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 20, 0);
                titleLayout.addView(view[i], params);
                titleLayout.measure(0, 0);

                nLayoutWidth += (view[i].getMeasuredWidth() + 40); // Add layout width and its space

                // When nLayoutWidth reaches the given width, the layout is
                // displayed in the next line.
                if (nLayoutWidth >= width) {
                    relativeLayout.addView(linearLayout);
                    linearLayout = new LinearLayout(context);
                    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.LEFT);
                    linearLayout.addView(titleLayout, new LinearLayout.LayoutParams(
                            titleLayout.getMeasuredWidth(),
                            titleLayout.getMeasuredHeight()));
                    // The new row's running width restarts from the wrapper's measured width,
                    // which includes the 20-pixel right margin, rather than the width plus 40
                    // added above.
                    nLayoutWidth = titleLayout.getMeasuredWidth();// Restart row width with this layout
                } else
                    linearLayout.addView(titleLayout);
            }


            // Add linearLayout to screen's linearLayout
            relativeLayout.addView(linearLayout);
        }
    }

    /**
     * Tab header for the tabbed layout. The two methods move only the underlines, while the click
     * listeners in initDetailItemLayout switch which panel is visible.
     */
    public static class detailContainerHeader{
        ViewGroup detailHeaderIntroViewGroup = null;
        ViewGroup detailHeaderInfoViewGroup = null;
        TextView detailIntroUnderLine = null;
        TextView detailInfoUnderLine = null;


        /**
         * Both tab groups must exist in the header view, because their underlines are looked up
         * inside them without a null check.
         */
        detailContainerHeader(View detailHeaderView){
            detailHeaderIntroViewGroup = (ViewGroup)detailHeaderView.findViewById(R.id.file_detail_layout_header_intro_view_group);
            detailIntroUnderLine = detailHeaderIntroViewGroup.findViewById(R.id.file_detail_header_intro_underline);
            detailHeaderInfoViewGroup = (ViewGroup)detailHeaderView.findViewById(R.id.file_detail_layout_header_info_view_group);
            detailInfoUnderLine = detailHeaderInfoViewGroup.findViewById(R.id.file_detail_header_info_underline);
        }

        public void setIntroSelected(){
            if(detailIntroUnderLine != null) {
                detailIntroUnderLine.setVisibility(View.VISIBLE);
            }
            if(detailInfoUnderLine != null) {
                detailInfoUnderLine.setVisibility(View.GONE);
            }
        }

        public void setInfoSelected(){
            if(detailIntroUnderLine != null) {
                detailIntroUnderLine.setVisibility(View.GONE);
            }
            if(detailInfoUnderLine != null) {
                detailInfoUnderLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the progress dialog, then fetches the classification list, the movie metadata when
     * both panels show, and the play progress when a video entry exists. Results are written
     * straight into the fragment fields and read on the UI thread in onPostExecute.
     */
    private class GetClassificationListAsyncTask extends AsyncTask<Long, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog(FileDetailInfoFragmentVS5.this.getActivity(), true, null);
        }

        @Override
        protected Boolean doInBackground(Long... arg0) {
            if(mVideoStationAPI == null) {
                // The API object is taken from CommonResource on first use and kept in the
                // fragment for later runs.
                mVideoStationAPI = CommonResource.getVideoStationAPI();
            }
            // Each request gets a new cancel controller, so none of these calls can be cancelled
            // from elsewhere in this fragment.
            mClassificationList = mVideoStationAPI.getClassificationList(new QtsHttpCancelController());
            if (mHasIntroList && mHasInfoList) {
                mMovieImdbInfo = mVideoStationAPI.getMovieImdbInfo(mVideoEntry, new QtsHttpCancelController());
            }
            if(mVideoEntry != null){
                mPlayProgress = mVideoStationAPI.getPlayProgress(mVideoEntry,new QtsHttpCancelController());
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Updates only while the fragment is attached, but always dismisses the dialog so it
            // does not stay up after a detach.
            if(isAdded()) {
                updateVideoDetailInfo();
            }
            CommonResource.showCustomProgressDialog(FileDetailInfoFragmentVS5.this.getActivity(), false, null);
        }
    }

    /**
     * Receives the background thumbnail requests. Failure puts the placeholder icon into the
     * thumbnail, and success blurs the bitmap with RenderScriptBlurImageBuilder on the UI thread
     * before setting it.
     */
    private final RequestListener<Bitmap> mBackgroundBlurListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            try {
                if (mActivity != null) {
                    mActivity.runOnUiThread(() -> mDetailItemThumbnail.setImageResource(R.drawable.icon_video_preview));
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            }

            // Returning false lets Glide also deliver the result to the request target in its
            // usual way.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    try {
                        Bitmap bmp = RenderScriptBlurImageBuilder.blur(mActivity, resource);
                        mDetailItemThumbnail.setImageBitmap(bmp);

                    } catch (Exception ex) {
                        DebugLog.log(ex);
                    }

                });

            }

            // The blur runs inside runOnUiThread, so it also happens on the UI thread, and any
            // exception is logged instead of propagated.
            return false;
        }
    };
}
