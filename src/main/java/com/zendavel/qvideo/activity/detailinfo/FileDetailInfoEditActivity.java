/*
 * Edits one video's title, color label, rating, classification, tags and description, then sends
 * only the changed fields to the video station API. initMainFrameControl reads the server, the
 * first video entry and the classification list from the intent, and hands them to
 * detailInfoViewHolder. The holder binds the layout's views, seeds its mCurrent fields from the
 * entry, and updates them from the user's clicks and edits. The confirm menu item first rejects an
 * empty title, then runs UpdateDetailInfoAsyncTask. The task compares each held value with the
 * entry, updates the entry only where the server call succeeds, and returns the entry to the
 * caller.
 */
package com.zendavel.qvideo.activity.detailinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class FileDetailInfoEditActivity extends BaseActivity {

    /**
     * Set by onPostExecute whenever the update task finishes, whatever the individual API calls
     * returned; the caller reads the possibly updated entry from the "VIDEO" extra.
     */
    public static final int RESULT_CODE_UPDATE_DETAIL_SUCCESS       =10;

    private AppCompatActivity mActivity;
    private VSMediaEntry mVideoEntry = null;
    private boolean mHasEditAuth = false;
    private ArrayList<VSClassificationEntry> mClassificationList = null;
    /**
     * Created once in initMainFrameControl. The confirm handler and the update task read the
     * user's pending edits from it through its getters.
     */
    private detailInfoViewHolder mFileInfo = null;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        this.mActivity=this;
        setTitle("");
        Bundle info = this.getIntent().getExtras();
        if (info != null) {
            this.selServer = info.getParcelable("server");
            // The entry arrives as a serialized list and only its first element is edited. With no
            // list, or an empty one, mVideoEntry stays null and fillContent fills nothing.
            ArrayList<VSMediaEntry> arrayVideo = (ArrayList<VSMediaEntry>) info.getSerializable("VIDEO");
            if(arrayVideo != null && arrayVideo.size() > 0 ){
                this.mVideoEntry = arrayVideo.get(0);
            }
            mClassificationList = info.getParcelableArrayList("CLASSIFICATION_LIST");
        }
        // Searching from the content root lets the holder find every group of the layout returned
        // by getIdMainContentLayout.
        mFileInfo = new detailInfoViewHolder(this.getWindow().getDecorView().findViewById(android.R.id.content));
        // fillContent must run before any getter is used, because it seeds the mCurrent values
        // that the update task compares against the entry.
        mFileInfo.fillContent(this.mActivity, this.mVideoEntry, mClassificationList, this.mSession, this.selServer, this.mHasEditAuth);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being duplicated when the menu is built again.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                return true;
            case R.id.confirm_menu:
                // getCurrentTile reads the EditText live. An empty title shows a warning and
                // leaves the screen open with nothing sent. A title made only of spaces is not
                // empty, so it passes this check.
                if(mFileInfo.getCurrentTile().isEmpty()){
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.edit_video_name_is_empty);
                }else {
                    // Started with no arguments; doInBackground does not read its Long parameters.
                    new UpdateDetailInfoAsyncTask().execute();
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResume() {
        super.onResume();
        // Without an initialized session the screen closes with result 0, which is
        // Activity.RESULT_CANCELED, so the caller receives no entry.
        if(!QBW_SessionManager.getSingletonObject().isInited()){
            this.setResult(0);
            this.finish();
        }
        // Both flags are shared static state in CommonResource. When the screen was reached from
        // the Chromecast notification and the main page still exists, it backs out at once.
        if(CommonResource.IS_CLICKED_FROM_CHROMECAST_NOTIFICATION && (!CommonResource.IS_DESTROYED_MAIN_PAGE)){
            mActivity.onBackPressed();
        }
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.fragment_detail_info_edit;
    }

    /**
     * Runs the server updates off the UI thread. It sends only the fields whose held value differs
     * from mVideoEntry, so confirming without edits makes no API calls.
     */
    private class UpdateDetailInfoAsyncTask extends AsyncTask<Long, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is hidden again in onPostExecute.
            CommonResource.showCustomProgressDialog(FileDetailInfoEditActivity.this, true, null);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            // The API object is shared with the activity and fetched lazily, on the first update
            // only.
            if(mVideoStationAPI==null){
                mVideoStationAPI= CommonResource.getVideoStationAPI();
            }
            // Each block below follows the same pattern: compare, call the setter, and copy the
            // new value into the entry only if the call returned true. A failed call leaves the
            // old value, so the returned entry shows what the server accepted.
            if(!mVideoEntry.getPictureTitle().equals(mFileInfo.getCurrentTile())){
                if(mVideoStationAPI.setFileTitle(mVideoEntry, mFileInfo.getCurrentTile(), mCancelController)){
                    mVideoEntry.setPictureTitle(mFileInfo.getCurrentTile());
                }
            }
            // Color labels are list indexes, 0 to 6, compared as ints.
            if(mVideoEntry.getColorLevel() != mFileInfo.getCurrentColorLabel()){
                if(mVideoStationAPI.setColorLabel(mFileInfo.getCurrentColorLabel(), mVideoEntry, mCancelController)){
                    mVideoEntry.setColorLevel(mFileInfo.getCurrentColorLabel());
                }
            }
            // The rating is on the entry's scale of 20 per star. For example, 3.5 stars held as 70
            // is sent as the string "70".
            if(mVideoEntry.getRating() != mFileInfo.getCurrentRating()){
                if(mVideoStationAPI.setRating(Integer.toString(mFileInfo.getCurrentRating()), mVideoEntry, mCancelController)){
                    mVideoEntry.setRating(mFileInfo.getCurrentRating());
                }
            }
            // The entry's numeric mask is compared as a string with the selected classification
            // id. The id must be a decimal integer string, since Integer.parseInt throws
            // NumberFormatException otherwise.
            if((Integer.toString(mVideoEntry.getMask())).equals(mFileInfo.getCurrentClassificationId()) == false){
                if(mVideoStationAPI.setFileMediaType(mVideoEntry, Integer.parseInt(mFileInfo.getCurrentClassificationId()), mCancelController)){
                    mVideoEntry.setMask(Integer.parseInt(mFileInfo.getCurrentClassificationId()));
                }
            }
            // Tags are compared in the joined form built by getCurrentTag, so unchanged tags match
            // the entry's keywords exactly and send nothing.
            if(mVideoEntry.getKeywords().equals(mFileInfo.getCurrentTag()) == false){
                if(mVideoStationAPI.setFileKeyword(mVideoEntry, mFileInfo.getCurrentTag(), 0, mCancelController)){
                    mVideoEntry.setKeywords(mFileInfo.getCurrentTag());
                }
            }
            if(mVideoEntry.getComment().equals(mFileInfo.getCurrentDescription()) == false){
                if(mVideoStationAPI.setFileComment(mVideoEntry, mFileInfo.getCurrentDescription(), mCancelController)){
                    mVideoEntry.setComment(mFileInfo.getCurrentDescription());
                }
            }
            // Returns true whatever the outcome of the individual calls; onPostExecute does not
            // read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean Object) {
            CommonResource.showCustomProgressDialog(FileDetailInfoEditActivity.this, false, null);
            Intent editDetailInfoResultIntent = new Intent();
            Bundle bundle = new Bundle();
            // The entry goes back as a single Parcelable under "VIDEO", unlike the serialized list
            // read under that key, so the caller must read it with getParcelable.
            bundle.putParcelable("VIDEO", mVideoEntry);
            editDetailInfoResultIntent.putExtras(bundle);
            setResult(RESULT_CODE_UPDATE_DETAIL_SUCCESS, editDetailInfoResultIntent);
            FileDetailInfoEditActivity.this.finish();
        }
    }

    /**
     * Holds references to the edit layout's views and the user's pending values. Each mCurrent
     * field is seeded by fillContent, changed by the inner listeners, and read through the
     * getters.
     */
    public static class detailInfoViewHolder{
        Context mContext = null;
        ViewGroup titleGroup = null;
        EditText titleName = null;
        ViewGroup colorLabelGroup = null;
        View colorLabelNo = null;
        View colorLabelYellow = null;
        View colorLabelPeach = null;
        View colorLabelBlue = null;
        View colorLabelGreen = null;
        View colorLabelCoffee = null;
        View colorLabelViolet = null;
        ImageView colorLabelNoBorder = null;
        ImageView colorLabelYellowBorder = null;
        ImageView colorLabelPeachBorder = null;
        ImageView colorLabelBlueBorder = null;
        ImageView colorLabelGreenBorder = null;
        ImageView colorLabelCoffeeBorder = null;
        ImageView colorLabelVioletBorder = null;
        /**
         * Parallel lists in the fixed order no, yellow, peach, blue, green, coffee, violet. A
         * position in them is the color level stored in the entry, so label i's selection border
         * is colorLabelBorderList.get(i).
         */
        ArrayList<View> colorLabelList = new ArrayList<>();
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
         * The screen width in pixels, set in fillContent and used by populateText as the width at
         * which a row of tags wraps.
         */
        int mTagDisplayChangeLineLength = 0;

        /**
         * Title and description are read again from their EditTexts by the getters. The other
         * fields change only through the listeners.
         */
        String mCurrentTile ="";
        int mCurrentColorLabel = 0;
        int mCurrentRating = 0;
        String mCurrentClassificationId = "";
        String mCurrentDescription ="";
        /**
         * The tag TextViews in display order, without the add icon that populateText always places
         * first.
         */
        ArrayList<View> mCurrentTagViewList = new ArrayList<>();

        /**
         * Every section group is optional: a missing group leaves its view fields null, and the
         * matching parts of fillContent must not be reached for it.
         */
        public detailInfoViewHolder(View view) {
            if(view != null) {
                titleGroup = (ViewGroup)view.findViewById(R.id.layout_title_edit);
                if(titleGroup != null) {
                    titleName = (EditText)titleGroup.findViewById(R.id.edit_title);
                }
                colorLabelGroup = (ViewGroup)view.findViewById(R.id.layout_color_label);
                if(colorLabelGroup != null) {
                    colorLabelNo = colorLabelGroup.findViewById(R.id.edit_color_label_no_area);
                    // Uses the larger "_area" touch target when the layout has one, otherwise the
                    // swatch itself. Whichever view is found both gets the listener and goes into
                    // colorLabelList, so the listener's identity match works.
                    if (colorLabelNo==null){
                        colorLabelNo = colorLabelGroup.findViewById(R.id.edit_color_label_no);
                    }
                    colorLabelNo.setOnClickListener(new FileDetailInfoEditActivity.detailInfoViewHolder.ColorLabelClickListener());
                    colorLabelList.add(colorLabelNo);
                    colorLabelYellow = colorLabelGroup.findViewById(R.id.edit_color_label_yellow_area);
                    if (colorLabelYellow==null){
                        colorLabelYellow = colorLabelGroup.findViewById(R.id.edit_color_label_yellow);
                    }
                    colorLabelYellow.setOnClickListener(new FileDetailInfoEditActivity.detailInfoViewHolder.ColorLabelClickListener());
                    colorLabelList.add(colorLabelYellow);
                    colorLabelPeach = colorLabelGroup.findViewById(R.id.edit_color_label_peach_area);
                    if (colorLabelPeach==null){
                        colorLabelPeach = colorLabelGroup.findViewById(R.id.edit_color_label_peach);
                    }
                    colorLabelPeach.setOnClickListener(new FileDetailInfoEditActivity.detailInfoViewHolder.ColorLabelClickListener());
                    colorLabelList.add(colorLabelPeach);
                    colorLabelBlue = colorLabelGroup.findViewById(R.id.edit_color_label_blue_area);
                    if (colorLabelBlue==null){
                        colorLabelBlue = colorLabelGroup.findViewById(R.id.edit_color_label_blue);
                    }
                    colorLabelBlue.setOnClickListener(new FileDetailInfoEditActivity.detailInfoViewHolder.ColorLabelClickListener());
                    colorLabelList.add(colorLabelBlue);
                    colorLabelGreen = colorLabelGroup.findViewById(R.id.edit_color_label_green_area);
                    if (colorLabelGreen==null){
                        colorLabelGreen = colorLabelGroup.findViewById(R.id.edit_color_label_green);
                    }
                    colorLabelGreen.setOnClickListener(new FileDetailInfoEditActivity.detailInfoViewHolder.ColorLabelClickListener());
                    colorLabelList.add(colorLabelGreen);
                    colorLabelCoffee = colorLabelGroup.findViewById(R.id.edit_color_label_coffee_area);
                    if (colorLabelCoffee==null){
                        colorLabelCoffee = colorLabelGroup.findViewById(R.id.edit_color_label_coffee);
                    }
                    colorLabelCoffee.setOnClickListener(new FileDetailInfoEditActivity.detailInfoViewHolder.ColorLabelClickListener());
                    colorLabelList.add(colorLabelCoffee);
                    colorLabelViolet = colorLabelGroup.findViewById(R.id.edit_color_label_violet_area);
                    if (colorLabelViolet==null){
                        colorLabelViolet = colorLabelGroup.findViewById(R.id.edit_color_label_violet);
                    }
                    colorLabelViolet.setOnClickListener(new FileDetailInfoEditActivity.detailInfoViewHolder.ColorLabelClickListener());
                    colorLabelList.add(colorLabelViolet);

                    // Borders are added in the same order as the labels above, which keeps the two
                    // lists index-aligned.
                    colorLabelNoBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_no_border);
                    colorLabelBorderList.add(colorLabelNoBorder);
                    colorLabelYellowBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_yellow_border);
                    colorLabelBorderList.add(colorLabelYellowBorder);
                    colorLabelPeachBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_peach_border);
                    colorLabelBorderList.add(colorLabelPeachBorder);
                    colorLabelBlueBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_blue_border);
                    colorLabelBorderList.add(colorLabelBlueBorder);
                    colorLabelGreenBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_green_border);
                    colorLabelBorderList.add(colorLabelGreenBorder);
                    colorLabelCoffeeBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_coffee_border);
                    colorLabelBorderList.add(colorLabelCoffeeBorder);
                    colorLabelVioletBorder = (ImageView) colorLabelGroup.findViewById(R.id.edit_color_label_violet_border);
                    colorLabelBorderList.add(colorLabelVioletBorder);
                }
                ratingGroup = (ViewGroup)view.findViewById(R.id.layout_rating_bar);
                if(ratingGroup != null) {
                    ratingBar = (RatingBar)ratingGroup.findViewById(R.id.edit_rating);
                    ratingBar.setOnRatingBarChangeListener(new RatingBarOnChangeListener());
                }
                classificationGroup = (ViewGroup)view.findViewById(R.id.layout_classification);
                if( classificationGroup != null) {
                    // The spinner is looked up from the root view, not from its group.
                    classification = (AppCompatSpinner) view.findViewById(R.id.edit_classification);
                }
                tagGroup = (ViewGroup)view.findViewById(R.id.layout_tag);
                if( tagGroup != null) {
                    tagLinearLayout = tagGroup.findViewById(R.id.tag_content_layout);
                    tagAddImageView = (ImageView)tagGroup.findViewById(R.id.tag_add);
                    // The add-tag action is optional. Without it, tags can still be removed but
                    // not added.
                    if(tagGroup.findViewById(R.id.add_tag_action) != null){
                        tagGroup.findViewById(R.id.add_tag_action).setOnClickListener(new TagClickListener());
                    }
                }
                descriptionGroup = (ViewGroup)view.findViewById(R.id.layout_description);
                if(descriptionGroup != null){
                    description = (EditText) descriptionGroup.findViewById(R.id.edit_description);
                }
            }
        }
        /**
         * Shows the entry's values in the views and copies them into the mCurrent fields. Nothing
         * is done when the context or the entry is null. The session, server and auth arguments
         * are not read here.
         */
        public void fillContent(Context c,VSMediaEntry file,final ArrayList<VSClassificationEntry> classificationList, QCL_Session session, QCL_Server server, boolean hasAuth) {
            mContext = c;
            if(mContext != null && file != null) {
                titleName.setText(file.getPictureTitle());
                mCurrentTile = file.getPictureTitle();
                // The entry's color level selects the border to show. For example, level 3 shows
                // only the blue border. A level outside 0 to 6 hides every border and leaves
                // mCurrentColorLabel at 0.
                for (int i = 0; i < colorLabelBorderList.size(); i++) {
                    if (i == file.getColorLevel()) {
                        colorLabelBorderList.get(i).setVisibility(View.VISIBLE);
                        mCurrentColorLabel = i;
                    }
                    else {
                        colorLabelBorderList.get(i).setVisibility(View.INVISIBLE);
                    }
                }
                // Converts the stored value to stars, for example 60 / 20 = 3 stars.
                ratingBar.setRating(file.getRating()/20);
                // Seeded with the raw stored value, not the star count, so an untouched bar
                // compares equal in the update task.
                mCurrentRating = file.getRating();
                if(classificationList != null) {
                    ArrayList<String> list = new ArrayList<>();
                    int index = 0;
                    for(int i = 0; i< classificationList.size(); i++){
                        // The six built-in English names are shown as localized strings and any
                        // other name as it is. The list keeps classificationList's order, so a
                        // spinner position also indexes classificationList.
                        if(classificationList.get(i).getName().equals("Uncategorized")) {
                            list.add(mContext.getResources().getString(R.string.detail_classification_uncategorized));
                        }
                        else if(classificationList.get(i).getName().equals("Movies")) {
                            list.add(mContext.getResources().getString(R.string.detail_classification_movies));
                        }
                        else if(classificationList.get(i).getName().equals("TV Shows")) {
                            list.add(mContext.getResources().getString(R.string.detail_classification_tv_shows));
                        }
                        else if(classificationList.get(i).getName().equals("Music Videos")) {
                            list.add(mContext.getResources().getString(R.string.detail_classification_music_videos));
                        }
                        else if(classificationList.get(i).getName().equals("Home Videos")) {
                            list.add(mContext.getResources().getString(R.string.detail_classification_home_videos));
                        }
                        else if(classificationList.get(i).getName().equals("KTV")) {
                            list.add(mContext.getResources().getString(R.string.detail_classification_karaoke));
                        }
                        else {
                            list.add(classificationList.get(i).getName());
                        }
                        // Finds the classification whose id equals the entry's mask. When none
                        // matches, index stays 0 and the first item is preselected.
                        if(Integer.toString(file.getMask()).equals(classificationList.get(i).getId())){
                            mCurrentClassificationId = classificationList.get(i).getId();
                            index = i;
                        }
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, R.layout.classification_spinner_item, list);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_item);
                    classification.setAdapter(dataAdapter);
                    classification.setSelection(index);
                    classification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Maps the chosen position back to the id through the same list order.
                            mCurrentClassificationId = classificationList.get(position).getId();
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                }

                // The cast requires the context passed to fillContent to be an AppCompatActivity.
                mTagDisplayChangeLineLength = ((AppCompatActivity) mContext).getWindowManager().getDefaultDisplay().getWidth();
                if(file.getKeywords().equals("") == false) {
                    mCurrentTagViewList.clear();
                    // For example, "a;b" gives two tag views, and tagViews has length 3 with the
                    // add icon at index 0.
                    String[] keywords = file.getKeywords().split(";");
                    View[] tagViews = new View[keywords.length + 1];
                    tagViews[0] = tagAddImageView;
                    int i = 1;
                    for (String str : keywords) {
                        TextView tagTextView = new TextView(mContext);
                        tagTextView.setTextAppearance(R.style.ListItemTextSecondary);
                        tagTextView.setText(str);
                        tagTextView.setTextColor(ContextCompat.getColor(mContext, R.color.grid_list_item_main_title_text_color));
                        tagTextView.setBackgroundResource(R.drawable.rectangle_no_radian);
                        tagTextView.setSingleLine(false);
                        tagTextView.setOnClickListener(new DeleteTagClickListener());
                        tagViews[i] = tagTextView;
                        i++;
                        mCurrentTagViewList.add(tagTextView);
                    }
                    populateText((LinearLayout) tagLinearLayout, tagViews, mTagDisplayChangeLineLength, mContext);
                }
                else {
                    // With no keywords the tag list is emptied and the tag layout is left as the
                    // XML defines it.
                    mCurrentTagViewList.clear();
                }
                description.setText(file.getComment());
                mCurrentDescription = file.getComment();
            }
        }

        /**
         * Finds the clicked view by identity in colorLabelList, shows only its border, and stores
         * its index as the current color label.
         */
        class ColorLabelClickListener  implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                for(int i = 0; i< colorLabelList.size();i++){
                    if(v ==  colorLabelList.get(i)){
                        mCurrentColorLabel = i;
                        colorLabelBorderList.get(i).setVisibility(View.VISIBLE);
                    }else {
                        colorLabelBorderList.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        class RatingBarOnChangeListener implements RatingBar.OnRatingBarChangeListener {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Converts stars back to the stored scale, for example 3.5 stars gives 70.
                mCurrentRating = (int) (rating*20);
            }
        }

        /**
         * Opens the add-tag dialog. The new tag is appended in the dialog's positive-button
         * callback.
         */
        class TagClickListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                showEditTextDialog(mContext, mContext.getResources().getString(R.string.edit_video_add_tag));
            }
        }

        /**
         * Removes the clicked tag from mCurrentTagViewList, then rebuilds the whole tag area with
         * the add icon first, so the removal reaches getCurrentTag and the display together.
         */
        class DeleteTagClickListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                if(v instanceof TextView) {
                    for (int i = 0; i < mCurrentTagViewList.size(); i++) {
                        if (v == mCurrentTagViewList.get(i)) {
                            mCurrentTagViewList.remove(i);
                        }
                    }
                    View[] tagViews = new View[mCurrentTagViewList.size() + 1];
                    tagViews[0] = tagAddImageView;
                    for (int i = 0; i < mCurrentTagViewList.size(); i++) {
                        tagViews[i + 1] = mCurrentTagViewList.get(i);
                    }
                    populateText((LinearLayout) tagLinearLayout, tagViews, mTagDisplayChangeLineLength, mContext);
                }
            }
        }

        /**
         * Lays the views out as wrapping rows. Each view goes into its own wrapper sized to its
         * measured width, with a 10px top and 20px right margin. Widths are summed with 40px per
         * view, and when the sum reaches lineLength the current row is closed and a new one starts
         * with that view. For example, with lineLength 1080 and two 500px tags, the running sum is
         * 540 and then 1080, so the second tag starts row two.
         */
        private void populateText(LinearLayout layout, View []tagViews, int lineLength, final Context mContext){
            layout.removeAllViews();
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.LEFT);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int lineIndex = 0;
            for (int i = 0; i < tagViews.length; i++) {
                LinearLayout tagLayout = new LinearLayout(mContext);
                tagLayout.setOrientation(LinearLayout.HORIZONTAL);
                tagLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                tagLayout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the view's
                // natural width.
                tagViews[i].measure(0, 0);
                LinearLayout.LayoutParams tagTextLayoutParams = new LinearLayout.LayoutParams(tagViews[i].getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                tagTextLayoutParams.setMargins(0, 10, 20, 0);
                // Rebuilds reuse the same tag views. A view still attached to an old wrapper must
                // be detached first, or addView throws IllegalStateException.
                if(tagViews[i].getParent() != null){
                    ((ViewGroup)tagViews[i].getParent()).removeView(tagViews[i]);
                }
                tagLayout.addView(tagViews[i], tagTextLayoutParams);
                    tagLayout.measure(0, 0);
                lineIndex += tagViews[i].getMeasuredWidth() + 40;
                if (lineIndex >= lineLength) {
                    layout.addView(linearLayout);
                    linearLayout = new LinearLayout(mContext);
                    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.LEFT);
                    linearLayout.addView(tagLayout, new LinearLayout.LayoutParams(
                            tagLayout.getMeasuredWidth(), tagLayout.getMeasuredHeight()));
                    // The new row already holds this tag, so the running width restarts at its
                    // wrapper's width.
                    lineIndex = tagLayout.getMeasuredWidth();
                } else {
                    linearLayout.addView(tagLayout);
                }
            }
            // The last row is added even when it is empty, so the add icon always shows.
            layout.addView(linearLayout);
        }

        /**
         * Shows a single-line text dialog. On the positive button, non-empty text becomes a
         * removable tag view at the end of the list, and the tag area is rebuilt.
         */
        private void showEditTextDialog(final Context context, String title) {
            final EditText editText = new EditText(context);
            editText.setSingleLine(true);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setTextColor(context.getResources().getColor(R.color.general_text_color));
            editText.getBackground().setColorFilter(context.getResources().getColor(R.color.general_text_color), PorterDuff.Mode.SRC_ATOP);
            QBU_DialogManagerV2.showEditTextDialog(context, title, null, editText, "", null, null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String newTag = editText.getText().toString();
                            DebugLog.log("1027 Text : " + newTag);
                            // Empty input adds nothing. The text is not trimmed, and a ";" typed
                            // inside it will split into separate tags after the save.
                            if(TextUtils.isEmpty(newTag) == false){
                                TextView tagTextView = new TextView(mContext);
                                tagTextView.setTextAppearance(R.style.ListItemTextSecondary);
                                tagTextView.setText(String.valueOf(newTag));
                                tagTextView.setTextColor(ContextCompat.getColor(mContext, R.color.grid_list_item_main_title_text_color));
                                tagTextView.setBackgroundResource(R.drawable.rectangle_no_radian);
                                tagTextView.setSingleLine(false);
                                tagTextView.setOnClickListener(new DeleteTagClickListener());
                                mCurrentTagViewList.add(tagTextView);
                                View[] tagViews = new View[mCurrentTagViewList.size() + 1];
                                tagViews[0] = tagAddImageView;
                                for (int i = 0; i < mCurrentTagViewList.size(); i++) {
                                    tagViews[i + 1] = mCurrentTagViewList.get(i);
                                }
                                populateText((LinearLayout) tagLinearLayout, tagViews, mTagDisplayChangeLineLength, mContext);
                            }
                        }
                    }, null);
        }
        /**
         * Reads the EditText at call time, so the title check and the update task see the latest
         * edit.
         */
        public String getCurrentTile() {
            mCurrentTile = String.valueOf(titleName.getText());
            return mCurrentTile;
        }

        public int getCurrentColorLabel() {
            return mCurrentColorLabel;
        }

        public int getCurrentRating() {
            return mCurrentRating;
        }

        public String getCurrentClassificationId() {
            return mCurrentClassificationId;
        }

        /**
         * Joins the tag texts with ";" and drops the trailing separator. For example, tags "a" and
         * "b" give "a;b", and no tags give "". This is the same format fillContent splits.
         */
        public String getCurrentTag() {
            String currentTag = "";
            for(int i = 0; i < mCurrentTagViewList.size(); i++){
                if(mCurrentTagViewList.get(i) instanceof TextView)
                    currentTag += String.valueOf(((TextView)mCurrentTagViewList.get(i)).getText()) + ";";
            }
            if(currentTag.equals("") == false){
                currentTag = currentTag.substring(0,currentTag.length()-1);
            }
            return currentTag;
        }

        /**
         * Like the title getter, this reads the EditText live rather than returning the value
         * seeded by fillContent.
         */
        public String getCurrentDescription() {
            mCurrentDescription = String.valueOf(description.getText());
            return mCurrentDescription;
        }
    }

}
