/*
 * Lets the user pick a sort direction and a sort-by option for the current browsing context, and
 * saves the pick. init builds one radio button per label passed in the "SORTINGLIST" argument, and
 * fillData checks the saved choices. Confirming writes the direction and the chosen index to
 * SystemConfig statics and SharedPreferences. A sync helper then copies the same criterion into
 * the sort keys of the other contexts, and the fragment marks the activity as sort-confirmed and
 * navigates back. The context is decided from the static CommonResource.CURRENT_OPERACTION_MODE
 * and CURRENT_CLASSIFICATION_INTER_TYPE, tested by the same branch chain on load and on save.
 */
package com.zendavel.qvideo.fragment.sorting;

import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.fragment.collection.VideoCollectionFragment;

public class SortingFragment extends BaseFragment {
    /**
     * Sort-by labels in display order; a radio button's position in sortByGroup is the index that
     * gets stored.
     */
    private String[] sortingList = null;

    /**
     * Layout group expected to hold two radio buttons: child 0 for direction value 0 and child 1
     * for direction value 1.
     */
    private RadioGroup sortDirGroup = null;
    /**
     * Starts empty in the layout and is filled with one radio button per sortingList entry in
     * init.
     */
    private RadioGroup sortByGroup = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_sorting_vs5;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the shared menu, so only this screen's items show.
        menu.clear();
        inflater.inflate(R.menu.edit_detail_menu, menu);
    }

    @Override
    protected boolean init(ViewGroup view) {
        mActivity = (AppCompatActivity) getActivity();
        ((MainVideoActivityWithCommon) mActivity).lockLeftSlideMenu(true);
        if (getArguments() != null) {
            // Without arguments or this key, sortingList stays null and no sort-by buttons are
            // created.
            sortingList = getArguments().getStringArray("SORTINGLIST");
        }
        sortDirGroup = view.findViewById(R.id.rSortDirectionGroup);
        sortByGroup = view.findViewById(R.id.rSortByGroup);

        // Converts 10 dp to whole pixels for the padding on all four sides of each button.
        int padding = Math.round(CommonResource.dipToPixels(mActivity, 10));
        if (sortingList != null && sortingList.length > 0) {
            for (int i = 0; i < sortingList.length; i++) {
                RadioButton rb = new RadioButton(mActivity);
                rb.setTextColor(mActivity.getResources().getColor(R.color.general_text_color));
                rb.setPadding(padding, padding, padding, padding);
                rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rb.setText(sortingList[i]);
                sortByGroup.addView(rb);
            }
            // Runs only when buttons exist, because fillData checks sortByGroup children by stored
            // index.
            fillData();
        }

        return true;
    }

    private void fillData() {
        // Only a stored value of exactly 1 selects the second direction button; any other value
        // selects the first.
        if (SystemConfig.SORT_DIRECTION_VALUE == 1)
            ((RadioButton) sortDirGroup.getChildAt(1)).setChecked(true);
        else
            ((RadioButton) sortDirGroup.getChildAt(0)).setChecked(true);

        // The branch order decides which saved key applies. Mode 52 is tested before the 50–99
        // range, so it uses "sort_by_tv_show", not "sort_by_other_classification". Classification
        // type "2" also goes there whatever the mode. doOptionsItemSelected repeats this exact
        // chain so that reading and writing use the same key.
        if (CommonResource.CURRENT_OPERACTION_MODE == 52 || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2")) {
            // The saved index, default 0, is used directly as the child position, so it must be
            // below the number of labels passed in.
            mSelectedSortIndex = mSharedPreferences.getInt("sort_by_tv_show", 0);
            ((RadioButton) sortByGroup.getChildAt(mSelectedSortIndex)).setChecked(true);
        } else if (CommonResource.CURRENT_OPERACTION_MODE == 51 || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("1")) {
            mSelectedSortIndex = mSharedPreferences.getInt("sort_by_movie", 0);
            ((RadioButton) sortByGroup.getChildAt(mSelectedSortIndex)).setChecked(true);
        } else if (CommonResource.CURRENT_OPERACTION_MODE >= 50 && CommonResource.CURRENT_OPERACTION_MODE < 100) {
            mSelectedSortIndex = mSharedPreferences.getInt("sort_by_other_classification", 0);
            ((RadioButton) sortByGroup.getChildAt(mSelectedSortIndex)).setChecked(true);
        } else if ((CommonResource.CURRENT_OPERACTION_MODE == 4 || CommonResource.CURRENT_OPERACTION_MODE == 5)
                && (((MainVideoActivityWithCommon) mActivity).getPreviousFragment() instanceof VideoCollectionFragment)) {
            mSelectedSortIndex = mSharedPreferences.getInt("sort_by_collection", 0);
            ((RadioButton) sortByGroup.getChildAt(mSelectedSortIndex)).setChecked(true);
        } else if (CommonResource.CURRENT_OPERACTION_MODE == 8) {
            mSelectedSortIndex = mSharedPreferences.getInt("sort_by_trash_can", 0);
            ((RadioButton) sortByGroup.getChildAt(mSelectedSortIndex)).setChecked(true);
        } else {
            // Default for every context not matched above, such as mode 4 reached from some other
            // fragment.
            mSelectedSortIndex = mSharedPreferences.getInt("sort_by", 0);
            ((RadioButton) sortByGroup.getChildAt(mSelectedSortIndex)).setChecked(true);
        }
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.sorting);
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        int i;
        int id = item.getItemId();

        // Only the confirm item saves anything; the navigation below runs for any item.
        if (id == R.id.confirm_menu) {
            SharedPreferences.Editor spEdit = mSharedPreferences.edit();

            // Reads the direction from the second button, mirroring how fillData chose it.
            if (((RadioButton) sortDirGroup.getChildAt(1)).isChecked()) {
                SystemConfig.SORT_DIRECTION_VALUE = 1;
                mSelectSortDirectionIndex = 1;
            } else {
                SystemConfig.SORT_DIRECTION_VALUE = 0;
                mSelectSortDirectionIndex = 0;
            }

            // Stores the direction under "sort_order" as 0 or 1.
            spEdit.putInt("sort_order", mSelectSortDirectionIndex).commit();

            // Get the index of the checked sort-by option
            for (i = 0; i < sortByGroup.getChildCount(); i++) {
                if (((RadioButton) sortByGroup.getChildAt(i)).isChecked()) {
                    // If no sort-by button is checked, mSelectedSortIndex keeps the value fillData
                    // loaded.
                    mSelectedSortIndex = i;
                    break;
                }
            }

            // The context is chosen the same way as in fillData, so the key written here is the
            // key read there.
            if (CommonResource.CURRENT_OPERACTION_MODE == 52 || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2")) {
                // The per-context array turns the radio index into the stored sort value; the
                // index is then saved as well.
                SystemConfig.SORT_BY_VALUE_TV_SHOW = sortByTVshowArray[mSelectedSortIndex];
                spEdit.putInt("sort_by_tv_show", mSelectedSortIndex).commit();
                // Copies the chosen criterion into the other contexts' keys, for example choosing
                // name (index 0) resets every sort key to 0.
                syncFromTvShow(mSelectedSortIndex);
            } else if (CommonResource.CURRENT_OPERACTION_MODE == 51 || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("1")) {
                SystemConfig.SORT_BY_VALUE_MOVIE = sortByMovieArray[mSelectedSortIndex];
                spEdit.putInt("sort_by_movie", mSelectedSortIndex).commit();
                syncFromMovie(mSelectedSortIndex);
            } else if (CommonResource.CURRENT_OPERACTION_MODE >= 50 && CommonResource.CURRENT_OPERACTION_MODE < 100) {
                SystemConfig.SORT_BY_VALUE_OTHER_CLASSIFICATION = sortByOtherClassificationArray[mSelectedSortIndex];
                spEdit.putInt("sort_by_other_classification", mSelectedSortIndex).commit();
                syncFromOtherClassification(mSelectedSortIndex);
            } else if ((CommonResource.CURRENT_OPERACTION_MODE == 4 || CommonResource.CURRENT_OPERACTION_MODE == 5)
                    && (((MainVideoActivityWithCommon) mActivity).getPreviousFragment() instanceof VideoCollectionFragment)) {
                SystemConfig.COLLECTION_SORT_BY_VALUE = sortByCollectionArray[mSelectedSortIndex];
                spEdit.putInt("sort_by_collection", mSelectedSortIndex).commit();
                syncFromCollection(mSelectedSortIndex);
            } else if (CommonResource.CURRENT_OPERACTION_MODE == 8) {
                SystemConfig.SORT_BY_VALUE_TRASH_CAN = sortByTrashCanArray[mSelectedSortIndex];
                spEdit.putInt("sort_by_trash_can", mSelectedSortIndex).commit();
                syncFromTrashCan(mSelectedSortIndex);
            } else {
                SystemConfig.SORT_BY_VALUE = sortByVS5Array[mSelectedSortIndex];
                spEdit.putInt("sort_by", mSelectedSortIndex).commit();
                syncFromSystemCollection(mSelectedSortIndex);
            }
        }

        ((MainVideoActivityWithCommon) mActivity).setIsSortingConfirm(true);
        // Reached for every selected item; the activity is flagged as sort-confirmed and this
        // screen is closed with a back navigation.
        mActivity.onBackPressed();

        return true;
    }

    @Override
    public boolean processBackPressed() {
        ((MainVideoActivityWithCommon) mActivity).lockLeftSlideMenu(false);
        // Restores the side menu locked in init before the usual back handling.
        return super.processBackPressed();
    }

    /**
     * TV show indexes 0–3 mean name, database time, recently watched and recently released; other
     * values sync nothing.
     */
    private void syncFromTvShow(int sortBy) {
        switch (sortBy) {
            case 0:
                syncSortingByName();
                break;
            case 1:
                syncSortingByDbTime();
                break;
            case 2:
                syncSortingByRecentlyWatched();
                break;
            case 3:
                syncSortingByRecentlyReleased();
                break;
        }

    }

    /**
     * Movie indexes 0–8 cover the TV show criteria plus duration, resolution, file size, color and
     * rating.
     */
    private void syncFromMovie(int sortBy) {
        switch (sortBy) {
            case 0:
                syncSortingByName();
                break;
            case 1:
                syncSortingByDbTime();
                break;
            case 2:
                syncSortingByRecentlyWatched();
                break;
            case 3:
                syncSortingByRecentlyReleased();
                break;
            case 4:
                syncSortingByDuration();
                break;
            case 5:
                syncSortingByResolution();
                break;
            case 6:
                syncSortingByFileSize();
                break;
            case 7:
                syncSortingByColor();
                break;
            case 8:
                syncSortingByRating();
                break;
        }
    }

    /**
     * Same as the movie list except index 3, which means time rather than recently released.
     */
    private void syncFromOtherClassification(int sortBy) {
        switch (sortBy) {
            case 0:
                syncSortingByName();
                break;
            case 1:
                syncSortingByDbTime();
                break;
            case 2:
                syncSortingByRecentlyWatched();
                break;
            case 3:
                syncSortingByTime();
                break;
            case 4:
                syncSortingByDuration();
                break;
            case 5:
                syncSortingByResolution();
                break;
            case 6:
                syncSortingByFileSize();
                break;
            case 7:
                syncSortingByColor();
                break;
            case 8:
                syncSortingByRating();
                break;
        }
    }

    /**
     * Only index 0, name, syncs; other collection indexes affect just "sort_by_collection".
     */
    private void syncFromCollection(int sortBy) {
        switch (sortBy) {
            case 0:
                syncSortingByName();
                break;
        }
    }

    /**
     * Trash can has two mapped indexes: 0 for name and 1 for file size.
     */
    private void syncFromTrashCan(int sortBy) {
        switch (sortBy) {
            case 0:
                syncSortingByName();
                break;
            case 1:
                syncSortingByFileSize();
                break;
        }
    }

    /**
     * The general list is offset from the movie one: database time is 2 here but 1 there. Index 1
     * matches no case, so choosing it writes only "sort_by".
     */
    private void syncFromSystemCollection(int sortBy) {
        switch (sortBy) {
            case 0:
                syncSortingByName();
                break;
            case 2:
                syncSortingByDbTime();
                break;
            case 3:
                syncSortingByRecentlyWatched();
                break;
            case 4:
                syncSortingByTime();
                break;
            case 5:
                syncSortingByDuration();
                break;
            case 6:
                syncSortingByResolution();
                break;
            case 7:
                syncSortingByFileSize();
                break;
            case 8:
                syncSortingByColor();
                break;
            case 9:
                syncSortingByRating();
                break;
        }
    }

    /**
     * Name is index 0 in every list, so all six keys are set to 0.
     */
    private void syncSortingByName() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by", 0).commit();
        spEdit.putInt("sort_by_tv_show", 0).commit();
        spEdit.putInt("sort_by_movie", 0).commit();
        spEdit.putInt("sort_by_other_classification", 0).commit();
        spEdit.putInt("sort_by_collection", 0).commit();
        spEdit.putInt("sort_by_trash_can", 0).commit();
    }

    /**
     * Database time is 2 in the general list and 1 in the TV show, movie and other-classification
     * lists; collection and trash can keys are left alone.
     */
    private void syncSortingByDbTime() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by", 2).commit();
        spEdit.putInt("sort_by_tv_show", 1).commit();
        spEdit.putInt("sort_by_movie", 1).commit();
        spEdit.putInt("sort_by_other_classification", 1).commit();
    }

    private void syncSortingByRecentlyWatched() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by", 3).commit();
        spEdit.putInt("sort_by_tv_show", 2).commit();
        spEdit.putInt("sort_by_movie", 2).commit();
        spEdit.putInt("sort_by_other_classification", 2).commit();
    }

    /**
     * Recently released exists only in the TV show and movie lists, so only their keys change.
     */
    private void syncSortingByRecentlyReleased() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by_tv_show", 3).commit();
        spEdit.putInt("sort_by_movie", 3).commit();
    }

    private void syncSortingByDuration() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by", 5).commit();
        spEdit.putInt("sort_by_movie", 4).commit();
        spEdit.putInt("sort_by_other_classification", 4).commit();
    }

    private void syncSortingByResolution() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by", 6).commit();
        spEdit.putInt("sort_by_movie", 5).commit();
        spEdit.putInt("sort_by_other_classification", 5).commit();
    }

    /**
     * File size is the only criterion besides name that also reaches the trash can list, at index
     * 1; in the general list it is 7 and in the movie and other-classification lists it is 6.
     */
    private void syncSortingByFileSize() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by", 7).commit();
        spEdit.putInt("sort_by_movie", 6).commit();
        spEdit.putInt("sort_by_other_classification", 6).commit();
        spEdit.putInt("sort_by_trash_can", 1).commit();
    }

    private void syncSortingByColor() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by", 8).commit();
        spEdit.putInt("sort_by_movie", 7).commit();
        spEdit.putInt("sort_by_other_classification", 7).commit();
    }

    private void syncSortingByRating() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by", 9).commit();
        spEdit.putInt("sort_by_movie", 8).commit();
        spEdit.putInt("sort_by_other_classification", 8).commit();
    }

    /**
     * Time exists only in the general list (4) and the other-classification list (3).
     */
    private void syncSortingByTime() {
        SharedPreferences.Editor spEdit = mSharedPreferences.edit();
        spEdit.putInt("sort_by", 4).commit();
        spEdit.putInt("sort_by_other_classification", 3).commit();
    }
}
