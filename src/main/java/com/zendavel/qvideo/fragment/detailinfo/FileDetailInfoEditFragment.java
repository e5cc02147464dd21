/*
 * Lets the user edit one video's title, color label, rating, classification, tags and description,
 * then sends each changed value to the server. The fragment reads the entry, classification list,
 * server and session from its arguments and hands them to detailInfoViewHolder. The holder fills
 * the views and keeps the user's current choices in its mCurrent* fields as they change. When the
 * confirm menu item is chosen, UpdateDetailInfoAsyncTask compares each holder value with the
 * entry, calls the matching mVideoStationAPI setter only for values that differ, and then leaves
 * the screen.
 */
package com.zendavel.qvideo.fragment.detailinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.zendavel.qdk.qtshttp.videostationpro.VSClassificationEntry;
import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

/**
 * Edit screen for a single VideoEntry; all editing state lives in mFileInfo, and the entry itself
 * is updated only after the server accepts a change.
 */
public class FileDetailInfoEditFragment extends BaseFragment{

    /**
     * Entry being edited, taken from the "VIDEO" argument; it stays null when the fragment has no
     * arguments.
     */
    private VideoEntry mVideoEntry=null;
    /**
     * Nothing in this class sets it, so fillContent always receives false.
     */
    private boolean mHasEditAuth=false;
    /**
     * Choices for the classification spinner, read from the "CLASSIFICATION_LIST" argument;
     * spinner positions match indexes in this list.
     */
    private ArrayList<VSClassificationEntry> mClassificationList=null;
    /**
     * Created in init; doOptionsItemSelected and the update task read it, so a confirm before init
     * would have nothing to read.
     */
    private detailInfoViewHolder mFileInfo=null;
    /**
     * The hosting activity, cast once in init; the casts below also require it to be a
     * MainVideoActivityWithCommon and a QBU_Toolbar.
     */
    private AppCompatActivity mActivity=null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_detail_info_edit;
    }

    @Override
    protected boolean init(ViewGroup mainView) {
        mActivity=(AppCompatActivity)getActivity();
        // Lets the device rotate freely while editing, and turns off the fixed slide menu, dimmed
        // system bars and left slide menu for this screen.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        ((MainVideoActivityWithCommon)mActivity).displayFixSlideMenuOnLandscapeMode(false);
        ((QBU_Toolbar) mActivity).setIsSystemBarDimmedModeHasNaviBar(false);
        ((MainVideoActivityWithCommon)mActivity).enableSystemDimmedMode(false, true);
        setActionBarDisplayHomeAsUpEnabled(true);
        ((MainVideoActivityWithCommon)mActivity).lockLeftSlideMenu(true);
        // Without arguments, every input stays null and fillContent fills nothing because the
        // entry is null.
        if(getArguments()!=null)
        {
            Bundle selectedBundle=getArguments();
            currentServer = selectedBundle.getParcelable("server");
            mVideoEntry = (VideoEntry)selectedBundle.getSerializable("VIDEO");
            mClassificationList = selectedBundle.getParcelableArrayList("CLASSIFICATION_LIST");
            mSession = selectedBundle.getParcelable("SESSION");
        }
        // The holder must exist before fillContent, because its constructor finds the views and
        // attaches the listeners that fillContent depends on.
        mFileInfo = new detailInfoViewHolder(mainView);
        mFileInfo.fillContent(mActivity, mVideoEntry, mClassificationList, mSession,currentServer,mHasEditAuth);

        return true;
    }

    /**
     * Handles only the confirm item, but returns true for every item, so each selection counts as
     * handled.
     */
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.confirm_menu:
                // isEmpty rejects only a zero-length title; a title of spaces passes and is sent
                // to the server.
                if(mFileInfo.getCurrentTile().isEmpty()){
                    QBU_MessageDialog.show(mActivity,R.string.warning,R.string.edit_video_name_is_empty);
                }else {
                    // A new task is built on each confirm because an AsyncTask instance can run
                    // only once.
                    UpdateDetailInfoAsyncTask mUpdateDetailInfoAsyncTask = new UpdateDetailInfoAsyncTask();
                    mUpdateDetailInfoAsyncTask.execute();
                }
                break;
        }

        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps this screen's menu from being added on top of items already in the
        // menu.
        menu.clear();
        inflater.inflate(R.menu.edit_detail_menu,menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }
    /**
     * Sends the edits off the main thread between showing and hiding the progress dialog, then
     * closes the screen whatever the outcome.
     */
    private class UpdateDetailInfoAsyncTask extends AsyncTask<Long, Void, Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is hidden in onPostExecute.
            CommonResource.showCustomProgressDialog(getActivity(), true, null);
        }

        /**
         * Handles each field on its own, in this order: title, color label, rating,
         * classification, tags, description. The API is called only when the holder's value
         * differs from the entry. The entry's copy is updated only when the call returns true, so
         * a failed call leaves the old value in place.
         */
        @Override
        protected Boolean doInBackground(Long... params) {
            // The API object is fetched lazily on the first update and reused after that.
            if(mVideoStationAPI==null){
                mVideoStationAPI = CommonResource.getVideoStationAPI();
            }
            // Set file title
            if(!mVideoEntry.getPictureTitle().equals(mFileInfo.getCurrentTile()))
            {
                if(mVideoStationAPI.setFileTitle(mVideoEntry, mFileInfo.getCurrentTile(),mCancelController))
                    mVideoEntry.setPictureTitle(mFileInfo.getCurrentTile());
            }
            // Set file color label
            if(mVideoEntry.getColorLevel()!=mFileInfo.getCurrentColorLabel())
            {
                if(mVideoStationAPI.setColorLabel(mFileInfo.getCurrentColorLabel(), mVideoEntry,mCancelController))
                    mVideoEntry.setColorLevel(mFileInfo.getCurrentColorLabel());
            }
            // Set file rating
            if(mVideoEntry.getRating()!=mFileInfo.getCurrentRating()){
                // The rating is sent as a decimal string of the stored value, for example "70" for
                // three and a half stars.
                if(mVideoStationAPI.setRating(Integer.toString(mFileInfo.getCurrentRating()), mVideoEntry,mCancelController))
                    mVideoEntry.setRating(mFileInfo.getCurrentRating());
            }
            // Set file classification
            if(!Integer.toString(mVideoEntry.getMask()).equals(mFileInfo.getCurrentClassificationId())){
                if(mVideoStationAPI.setFileMediaType(mVideoEntry, Integer.parseInt(mFileInfo.getCurrentClassificationId()),mCancelController))
                    mVideoEntry.setMask(Integer.parseInt(mFileInfo.getCurrentClassificationId()));
            }
            // Set file tag
            if(!mVideoEntry.getKeywords().equals(mFileInfo.getCurrentTag())){
                if(mVideoStationAPI.setFileKeyword(mVideoEntry, mFileInfo.getCurrentTag(), 0,mCancelController))
                    mVideoEntry.setKeywords(mFileInfo.getCurrentTag());
            }
            // Set file description
            if(!mVideoEntry.getComment().equals(mFileInfo.getCurrentDescription())){
                if(mVideoStationAPI.setFileComment(mVideoEntry, mFileInfo.getCurrentDescription(),mCancelController))
                    mVideoEntry.setComment(mFileInfo.getCurrentDescription());
            }

            // Always reports success, even if some setters failed; onPostExecute does not read the
            // result.
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            CommonResource.showCustomProgressDialog(getActivity(), false, null);
            // Closes the edit screen through the activity's back handling once the dialog is
            // hidden.
            mActivity.onBackPressed();
        }
    }

    /**
     * Finds the edit views inside the fragment layout, fills them from a VideoEntry, and tracks
     * the user's current choices in the mCurrent* fields that the getters return. Each section is
     * wired only if its group view exists in the layout.
     */
    public static class detailInfoViewHolder{

        ViewGroup titleGroup = null;
        EditText titleName = null;

        ViewGroup colorLabelGroup = null;
        /**
         * Label views in index order 0 to 6: no, yellow, peach, blue, green, coffee, violet; the
         * index is the color level.
         */
        TextView colorLabelNo = null, colorLabelYellow = null, colorLabelPeach = null,
                colorLabelBlue = null, colorLabelGreen = null, colorLabelCoffee = null,
                colorLabelViolet = null;
        /**
         * Selection borders in the same index order as the label views; only the border of the
         * selected label is visible.
         */
        ImageView colorLabelNoBorder = null, colorLabelYellowBorder = null, colorLabelPeachBorder = null,
        colorLabelBlueBorder = null, colorLabelGreenBorder = null, colorLabelCoffeeBorder = null,
                colorLabelVioletBorder = null;

        /**
         * Both lists are filled in the same order by the constructor, so index i in one matches
         * index i in the other and the color level.
         */
        ArrayList<TextView> colorLabelList = new ArrayList<>();
        ArrayList<ImageView> colorLabelBorderList = new ArrayList<>();

        ViewGroup ratingGroup = null;
        RatingBar ratingBar = null;

        ViewGroup classificationGroup = null;
        AppCompatSpinner classification = null;

        ViewGroup tagGroup = null;
        View tagLinearLayout = null;
        ImageView tagAddImageView = null;

        ViewGroup descriptionGroup = null;
        EditText description = null;

        /**
         * Row width limit in pixels for the tag layout, set to the display width in fillContent.
         */
        int mTagDisplayChangeLineLength = 0;

        /**
         * Edit-time copies of the entry's values. Title and description are reread from their
         * EditTexts by the getters; the others are set by listeners.
         */
        String mCurrentTile = "";
        int mCurrentColorLabel = 0;
        int mCurrentRating = 0;
        String mCurrentClassificationId = "";
        String mCurrentDescription = "";
        /**
         * Tag TextViews currently shown; the add-tag image is never in this list, and
         * getCurrentTag joins these views' texts.
         */
        ArrayList<View> mCurrentTagViewList = new ArrayList<>();

        Context mContext;

        /**
         * A null view leaves every field null. Inside each group, children are looked up only when
         * the group was found.
         */
        public detailInfoViewHolder(View view){
            if(view!=null){
                this.titleGroup = (ViewGroup)view.findViewById(R.id.layout_title_edit);
                if(titleGroup != null){
                    this.titleName = (EditText) titleGroup.findViewById(R.id.edit_title);
                }
                this.colorLabelGroup = (ViewGroup)view.findViewById(R.id.layout_color_label);
                if(colorLabelGroup != null){
                    this.colorLabelNo = (TextView) colorLabelGroup.findViewById(R.id.edit_color_label_no);
                    // A click listener goes on the larger "_area" wrapper when the layout has one,
                    // otherwise on the label TextView itself.
                    if (colorLabelGroup.findViewById(R.id.edit_color_label_no_area) != null) {
                        colorLabelGroup.findViewById(R.id.edit_color_label_no_area).setOnClickListener(new detailInfoViewHolder.ColorLabelClickListener());
                    } else {
                        this.colorLabelNo.setOnClickListener(new ColorLabelClickListener());
                    }
                    colorLabelList.add(this.colorLabelNo);
                    this.colorLabelYellow = (TextView) colorLabelGroup.findViewById(R.id.edit_color_label_yellow);
                    if (colorLabelGroup.findViewById(R.id.edit_color_label_yellow_area) != null) {
                        colorLabelGroup.findViewById(R.id.edit_color_label_yellow_area).setOnClickListener(new detailInfoViewHolder.ColorLabelClickListener());
                    } else {
                        this.colorLabelYellow.setOnClickListener(new ColorLabelClickListener());
                    }
                    colorLabelList.add(this.colorLabelYellow);
                    this.colorLabelPeach = (TextView) colorLabelGroup.findViewById(R.id.edit_color_label_peach);
                    if (colorLabelGroup.findViewById(R.id.edit_color_label_peach_area) != null) {
                        colorLabelGroup.findViewById(R.id.edit_color_label_peach_area).setOnClickListener(new detailInfoViewHolder.ColorLabelClickListener());
                    } else {
                        this.colorLabelPeach.setOnClickListener(new ColorLabelClickListener());
                    }
                    colorLabelList.add(this.colorLabelPeach);
                    this.colorLabelBlue = (TextView) colorLabelGroup.findViewById(R.id.edit_color_label_blue);
                    if (colorLabelGroup.findViewById(R.id.edit_color_label_blue_area) != null) {
                        colorLabelGroup.findViewById(R.id.edit_color_label_blue_area).setOnClickListener(new detailInfoViewHolder.ColorLabelClickListener());
                    } else {
                        this.colorLabelBlue.setOnClickListener(new ColorLabelClickListener());
                    }
                    colorLabelList.add(this.colorLabelBlue);
                    this.colorLabelGreen = (TextView) colorLabelGroup.findViewById(R.id.edit_color_label_green);
                    if (colorLabelGroup.findViewById(R.id.edit_color_label_green_area) != null) {
                        colorLabelGroup.findViewById(R.id.edit_color_label_green_area).setOnClickListener(new detailInfoViewHolder.ColorLabelClickListener());
                    } else {
                        this.colorLabelGreen.setOnClickListener(new ColorLabelClickListener());
                    }
                    colorLabelList.add(this.colorLabelGreen);
                    this.colorLabelCoffee = (TextView) colorLabelGroup.findViewById(R.id.edit_color_label_coffee);
                    if (colorLabelGroup.findViewById(R.id.edit_color_label_coffee_area) != null) {
                        colorLabelGroup.findViewById(R.id.edit_color_label_coffee_area).setOnClickListener(new detailInfoViewHolder.ColorLabelClickListener());
                    } else {
                        this.colorLabelCoffee.setOnClickListener(new ColorLabelClickListener());
                    }
                    colorLabelList.add(this.colorLabelCoffee);
                    this.colorLabelViolet = (TextView) colorLabelGroup.findViewById(R.id.edit_color_label_violet);
                    if (colorLabelGroup.findViewById(R.id.edit_color_label_violet_area) != null) {
                        colorLabelGroup.findViewById(R.id.edit_color_label_violet_area).setOnClickListener(new detailInfoViewHolder.ColorLabelClickListener());
                    } else {
                        this.colorLabelViolet.setOnClickListener(new ColorLabelClickListener());
                    }
                    colorLabelList.add(this.colorLabelViolet);

                    // Borders are added in the same order as the labels above, so the two lists
                    // stay index-aligned.
                    this.colorLabelNoBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_no_border);
                    colorLabelBorderList.add(this.colorLabelNoBorder);
                    this.colorLabelYellowBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_yellow_border);
                    colorLabelBorderList.add(this.colorLabelYellowBorder);
                    this.colorLabelPeachBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_peach_border);
                    colorLabelBorderList.add(this.colorLabelPeachBorder);
                    this.colorLabelBlueBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_blue_border);
                    colorLabelBorderList.add(this.colorLabelBlueBorder);
                    this.colorLabelGreenBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_green_border);
                    colorLabelBorderList.add(this.colorLabelGreenBorder);
                    this.colorLabelCoffeeBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_coffee_border);
                    colorLabelBorderList.add(this.colorLabelCoffeeBorder);
                    this.colorLabelVioletBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_violet_border);
                    colorLabelBorderList.add(this.colorLabelVioletBorder);

                }
                this.ratingGroup = (ViewGroup)view.findViewById(R.id.layout_rating_bar);
                if(ratingGroup != null){
                    ratingBar = (RatingBar) ratingGroup.findViewById(R.id.edit_rating);
                    // Attached before fillContent runs, so the rating listener is already in place
                    // when fillContent sets the bar.
                    ratingBar.setOnRatingBarChangeListener(new RatingBarOnChangeListener());
                }
                this.classificationGroup = (ViewGroup)view.findViewById(R.id.layout_classification);
                if(classificationGroup != null){
                    // The spinner is looked up from the whole view, not from its group, but only
                    // when the group exists.
                    classification = (AppCompatSpinner) view.findViewById(R.id.edit_classification);
                }
                this.tagGroup = (ViewGroup)view.findViewById(R.id.layout_tag);
                if(tagGroup != null){
                    tagLinearLayout = tagGroup.findViewById(R.id.tag_content_layout);
                    tagAddImageView = (ImageView) tagGroup.findViewById(R.id.tag_add);
                    // Only the add_tag_action view opens the add-tag dialog; the tag_add image
                    // itself gets no listener here.
                    if (tagGroup.findViewById(R.id.add_tag_action) != null) {
                        tagGroup.findViewById(R.id.add_tag_action).setOnClickListener(new TagClickListener());
                    }
                }
                this.descriptionGroup = (ViewGroup)view.findViewById(R.id.layout_description);
                if(descriptionGroup != null){
                    description = (EditText) descriptionGroup.findViewById(R.id.edit_description);
                }
            }
        }
        /**
         * Shows a single-line text dialog whose positive button adds the typed text as a new tag
         * view.
         */
        private void showEditTextDialog(Context context,String title){
            final EditText et = new EditText(context);
            et.setSingleLine(true);
            et.setImeOptions(EditorInfo.IME_ACTION_DONE);
            et.setTextColor(context.getResources().getColor(R.color.general_text_color));
            // Tints the input's underline with the general text color so it matches the text.
            et.getBackground().setColorFilter(context.getResources().getColor(R.color.general_text_color), PorterDuff.Mode.SRC_ATOP);
            QBU_DialogManagerV2.showEditTextDialog(context, title, null, et, "", null, null,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String tag= et.getText().toString();
                    // Empty input adds nothing. The text is not checked against existing tags, so
                    // the same tag can be added twice.
                    if (!TextUtils.isEmpty(tag)) {

                        // Built from mContext, set by fillContent, rather than the dialog's
                        // context argument.
                        final TextView mTagTextView = new TextView(mContext);
                        mTagTextView.setTextAppearance(R.style.ListItemTextSecondary);
                        mTagTextView.setText(String.valueOf(tag));
                        mTagTextView.setTextColor(ContextCompat.getColor(mContext,R.color.grid_list_item_main_title_text_color));
                        mTagTextView.setBackgroundResource(R.drawable.rectangle_no_radian);
                        mTagTextView.setSingleLine(false);

                        // Each tag removes itself when tapped, through DeleteTagClickListener.
                        mTagTextView.setOnClickListener(new DeleteTagClickListener());
                        mCurrentTagViewList.add(mTagTextView);
                        // The array holds only the tags in mCurrentTagViewList; populateText
                        // clears the layout first, so only these tags are laid out again.
                        View[] tagsViewListarray = new View[mCurrentTagViewList.size()];
                        for (int i = 0; i < mCurrentTagViewList.size(); i++) {
                            tagsViewListarray[i] = mCurrentTagViewList.get(i);
                        }
                        populateText((LinearLayout) tagLinearLayout, tagsViewListarray, mTagDisplayChangeLineLength, mContext);

                    }
                }
            },null);
        }
        /**
         * Copies the entry into the views and seeds every mCurrent* field. A null context or entry
         * leaves the views empty and the fields at their defaults.
         */
        public void fillContent(Context context, VideoEntry vsVideoEntry, ArrayList<VSClassificationEntry> classificationList, QCL_Session mSession, QCL_Server currentServer,boolean hasEditAuth){
            mContext = context;

            if(mContext != null && vsVideoEntry != null){
                titleName.setText(vsVideoEntry.getPictureTitle());
                mCurrentTile = vsVideoEntry.getPictureTitle();

                // Shows the border whose index equals the entry's color level. A level outside 0
                // to 6 hides every border and leaves mCurrentColorLabel at 0.
                for( int i=0; i<colorLabelBorderList.size(); i++){
                    if(i == vsVideoEntry.getColorLevel()){
                        colorLabelBorderList.get(i).setVisibility(View.VISIBLE);
                        mCurrentColorLabel = i;
                    } else {
                        colorLabelBorderList.get(i).setVisibility(View.INVISIBLE);
                    }
                }

                // The stored rating uses 20 points per star, and integer division drops the
                // remainder: 70 gives 3 stars on the bar, not 3.5.
                ratingBar.setRating(vsVideoEntry.getRating()/20);
                // Set after setRating and from the entry itself, so the stored rating stays exact,
                // for example 70 and not 60, even if setRating fires the change listener.
                mCurrentRating = vsVideoEntry.getRating();

                // Without a list the spinner is not filled, and mCurrentClassificationId stays
                // empty.
                if(classificationList!=null)
                {
                    ArrayList<String> spinerArraylist = new ArrayList<String>();
                    int selectedPosition=0;
                    for (int i=0; i<classificationList.size(); i++) {
                        // Six known server names are shown with localized strings; any other name
                        // is shown as the server sends it.
                        if(classificationList.get(i).getName().equals("Uncategorized")){
                            spinerArraylist.add(context.getResources().getString(R.string.detail_classification_uncategorized));
                        } else if(classificationList.get(i).getName().equals("Movies")) {
                            spinerArraylist.add(context.getResources().getString(R.string.detail_classification_movies));
                        } else if(classificationList.get(i).getName().equals("TV Shows")){
                            spinerArraylist.add(context.getResources().getString(R.string.detail_classification_tv_shows));
                        } else if(classificationList.get(i).getName().equals("Music Videos")){
                            spinerArraylist.add(context.getResources().getString(R.string.detail_classification_music_videos));
                        } else if(classificationList.get(i).getName().equals("Home Videos")){
                            spinerArraylist.add(context.getResources().getString(R.string.detail_classification_home_videos));
                        } else if(classificationList.get(i).getName().equals("KTV")){
                            spinerArraylist.add(context.getResources().getString(R.string.detail_classification_karaoke));
                        } else {
                            spinerArraylist.add(classificationList.get(i).getName());
                        }
                        // Matches the entry's mask, as decimal text, against each id. If no id
                        // matches, position 0 is selected and the stored id stays empty.
                        if(Integer.toString(vsVideoEntry.getMask()).equals(classificationList.get(i).getId())){
                            mCurrentClassificationId = classificationList.get(i).getId();
                            selectedPosition=i;
                        }
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, R.layout.classification_spinner_item, spinerArraylist);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                    classification.setAdapter(spinnerArrayAdapter);
                    // The selection is set before the listener is attached.
                    classification.setSelection(selectedPosition);
                    classification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Spinner position i maps straight to classificationList index i
                            // because the labels were added in list order.
                            mCurrentClassificationId = classificationList.get(i).getId();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }

                // Needs mContext to be an AppCompatActivity, otherwise the cast throws. The width
                // is in pixels and becomes the wrap limit for tag rows.
                mTagDisplayChangeLineLength = ((AppCompatActivity) mContext).getWindowManager().getDefaultDisplay().getWidth();

                // Tags are stored as one string separated by ";". For example, "a;b" gives two tag
                // views.
                if(!vsVideoEntry.getKeywords().equals("")){
                    mCurrentTagViewList.clear();
                    String keywords[] = vsVideoEntry.getKeywords().split(";");
                    // One slot more than the tag count, because slot 0 holds the add-tag image so
                    // it is laid out ahead of the tags.
                    View viewarray[] = new View[keywords.length+1];
                    // Slot 0 holds the add-tag image; only the tag views, not this image, go into
                    // mCurrentTagViewList.
                    viewarray[0]=tagAddImageView;
                    int temp=1;
                    for(String string:keywords){
                        final TextView mTagTextView = new TextView(context);
                        mTagTextView.setTextAppearance(R.style.ListItemTextSecondary);
                        mTagTextView.setText(string);
                        mTagTextView.setTextColor(ContextCompat.getColor(mContext,R.color.grid_list_item_main_title_text_color));
                        mTagTextView.setBackgroundResource(R.drawable.rectangle_no_radian);
                        mTagTextView.setSingleLine(false);
                        mTagTextView.setOnClickListener(new DeleteTagClickListener());
                        viewarray[temp]=mTagTextView;
                        temp++;
                        mCurrentTagViewList.add(mTagTextView);
                    }
                    populateText((LinearLayout) tagLinearLayout, viewarray, mTagDisplayChangeLineLength, mContext);
                } else {
                    mCurrentTagViewList.clear();
                }

                // Description is filled last; getCurrentDescription later reads it back from this
                // EditText.
                description.setText(vsVideoEntry.getComment());
                mCurrentDescription = vsVideoEntry.getComment();
            }
        }
        // Lays the tag views out in horizontal rows, starting a new row once the accumulated width reaches the given width
        private void populateText(LinearLayout layout,View[] objects,int width,Context context){
            // The whole tag area is rebuilt on each call, so callers pass the complete list of
            // views to show.
            layout.removeAllViews();
            LinearLayout tempRow=new LinearLayout(context);
            tempRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tempRow.setGravity(Gravity.LEFT);
            tempRow.setOrientation(LinearLayout.HORIZONTAL);
            int total_chars = 0;
            // Each view is wrapped in its own horizontal container, and the containers are then
            // packed into rows.
            for (int i = 0; i < objects.length; i++) {

                LinearLayout vert=new LinearLayout(context);
                vert.setOrientation(LinearLayout.HORIZONTAL);
                vert.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                AbsListView.LayoutParams parm=new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                vert.setLayoutParams(parm);
                // Measured with no size limits so getMeasuredWidth gives the view's natural width
                // before it is placed.
                objects[i].measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                // Width is fixed to the measured width, with 10 px top and 20 px right margins
                // around each tag.
                LinearLayout.LayoutParams textparams= new LinearLayout.LayoutParams(objects[i].getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                textparams.setMargins(0, 10, 20, 0);
                // A view can have only one parent, and tags placed by an earlier call are still
                // attached to an old wrapper, so they are detached first.
                if (objects[i].getParent() != null) {
                    ((ViewGroup)objects[i].getParent()).removeView(objects[i]);
                }
                vert.addView(objects[i],textparams);
                vert.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
                // Adds the tag width plus a fixed 40 px allowance for spacing. With width 1080 and
                // 300 px tags, the running totals are 340, 680 and 1020, then 1360 moves the
                // fourth tag to a new row.
                total_chars+=objects[i].getMeasuredWidth();
                total_chars+=40;
                // When the total reaches the limit, the current row is closed and this tag starts
                // the next row. If the very first tag is too wide, an empty row is added before
                // it.
                if (total_chars >= width) {
                    layout.addView(tempRow);
                    // The new row's running total starts from the wrapper's measured width,
                    // without the 40 px allowance.
                    total_chars = vert.getMeasuredWidth();
                    tempRow=new LinearLayout(context);
                    tempRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tempRow.setOrientation(LinearLayout.HORIZONTAL);
                    tempRow.setGravity(Gravity.LEFT);
                    tempRow.addView(vert, new LinearLayout.LayoutParams(vert.getMeasuredWidth(), vert.getMeasuredHeight()));

                } else {
                    tempRow.addView(vert);

                }
            }
            // The last row is added after the loop, even if it is empty.
            layout.addView(tempRow);

        }

        /**
         * Selects a color label by comparing the clicked view with each entry in colorLabelList.
         */
        class ColorLabelClickListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {

                // A click on a view that is not one of the seven label TextViews matches nothing:
                // every border is hidden and the stored label is unchanged.
                for(int i=0; i<colorLabelList.size(); i++){
                    if(v == colorLabelList.get(i)){
                        mCurrentColorLabel = i;
                        colorLabelBorderList.get(i).setVisibility(View.VISIBLE);
                    } else {
                        colorLabelBorderList.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Converts bar stars back to the 20-points-per-star scale used by VideoEntry ratings.
         */
        class RatingBarOnChangeListener implements RatingBar.OnRatingBarChangeListener{

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // For example, 3.5 stars gives 70, and 0 stars gives 0.
                mCurrentRating = (int) (20*rating);
            }
        }

        /**
         * Opens the add-tag dialog; it relies on mContext, so fillContent must have run with a
         * non-null context.
         */
        class TagClickListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                showEditTextDialog(mContext,mContext.getResources().getString(R.string.edit_video_add_tag));
            }
        }
        /**
         * Removes the tapped tag from the list and lays out the remaining tags again.
         */
        class DeleteTagClickListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                if(v instanceof TextView){
                    // Each tag view is in the list at most once, so removing while moving forward
                    // does not skip a match.
                    for(int i=0;i<mCurrentTagViewList.size();i++){
                        if(v==mCurrentTagViewList.get(i)){
                            mCurrentTagViewList.remove(i);
                        }
                    }
                    // Like the add path, this passes only the list's tags to populateText.
                    View[] tagsViewListarray = new View[mCurrentTagViewList.size()];
                    for (int i = 0; i < mCurrentTagViewList.size(); i++) {
                        tagsViewListarray[i] = mCurrentTagViewList.get(i);
                    }
                    populateText((LinearLayout) tagLinearLayout, tagsViewListarray, mTagDisplayChangeLineLength, mContext);
                }
            }
        }

        /**
         * Reads the EditText each time, so the result reflects the latest typing, not only what
         * fillContent set.
         */
        public String getCurrentTile(){
            mCurrentTile = String.valueOf(titleName.getText());
            return mCurrentTile;
        }

        public int getCurrentColorLabel(){
            return mCurrentColorLabel;
        }

        public int getCurrentRating(){
            return  mCurrentRating;
        }

        public String getCurrentClassificationId(){
            return mCurrentClassificationId;
        }

        /**
         * Joins the tag texts with ";" and drops the last separator. Tags "a" and "b" give "a;b";
         * an empty list gives "".
         */
        public String getCurrentTag(){
            String result = "";
            for (int i=0; i<mCurrentTagViewList.size(); i++){
                if(mCurrentTagViewList.get(i) instanceof TextView){
                    result += ((TextView)mCurrentTagViewList.get(i)).getText() + ";";
                }
            }
            if(!result.equals("")){
                result = result.substring(0,result.length()-1);
            }
            return result;
        }

        /**
         * Like getCurrentTile, this reads the EditText live and caches the text in
         * mCurrentDescription.
         */
        public String getCurrentDescription(){
            mCurrentDescription = String.valueOf(description.getText());
            return mCurrentDescription;
        }
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }
}
