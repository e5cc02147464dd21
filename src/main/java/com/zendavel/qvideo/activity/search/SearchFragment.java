/*
 * Runs the video and collection search screen. A toolbar SearchView and an inline keyword box with
 * a field spinner both lead to doSearch, which records the keyword, picks a result fragment from
 * the menu type, display mode and server flags, and hands that fragment to the main activity. The
 * date, rating and color label choices open dialogs; their confirm buttons turn the picked values
 * into a keyword string and call doSearch. Past keywords are stored per server in a text search
 * history database and shown in a QBU_FolderView list, which is reloaded after each stored search.
 * Tapping an entry resubmits it through the SearchView, and its info button deletes it. init has
 * to run before any search or onStop, because it creates the history database manager and, through
 * findViewsById, the input method manager that these use.
 */
package com.zendavel.qvideo.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.MainVideoActivityWithCommon;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.TVshowEntry;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.fragment.BaseSwitcherFragment;
import com.zendavel.qvideo.fragment.collection.VideoCollectionFragment;
import com.zendavel.qvideo.fragment.folderview.FolderViewFragment;
import com.zendavel.qvideo.fragment.gridlist.VideoGridListFragment;
import com.zendavel.qvideo.fragment.timelineview.TimelineViewFragment;
import com.zendavel.qvideo.fragment.trashcan.TrashCanFragment;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.widget.SpinnerTrigger;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.common.library.database.QCL_TextSearchHistoryDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SearchFragment extends BaseSwitcherFragment {
    /**
     * Obtained in findViewsById and used by the editor action handler and by onStop, so it is null
     * until init has run.
     */
    private InputMethodManager inputMethodManager;
    private SpinnerTrigger spinner;
    /**
     * One shared click handler; in this class it is attached only to the clear button.
     */
    private ClickHandler click = null;
    /**
     * Last rating searched, kept in the 0 to 100 scale in steps of 20 ("0", "20" ... "100") and
     * converted to stars when the rating dialog opens, so the dialog reopens at the previous
     * value.
     */
    private String ratingSelect = "0";
    /**
     * Color label index 0 to 6. It is changed directly by the dialog's row clicks, so a pick made
     * before pressing cancel is still preselected the next time the dialog opens.
     */
    private int colorSelect = 0;
    /**
     * Reset to 0 by every doSearch call; no other use appears in this class.
     */
    private int lastSelect = 0;
    /**
     * Spinner position of the search field. It is restored when the spinner is rebuilt, and
     * doSearch turns it into the filter type as lastPos + 1.
     */
    private int lastPos = 0;
    private ProgressDialog prog = null;
    private RelativeLayout progressLayoutAll = null;
    /**
     * Inline keyword box; it is disabled while a dialog-driven field (date, rating, color label)
     * is selected in the spinner.
     */
    private EditText editKeyword = null;
    /**
     * Despite its view id, this button clears the keyword box. It is shown only while the box
     * holds text.
     */
    private Button btnClear = null;
    private LinearLayout searchBar = null;

    private RelativeLayout mDateFromHeader = null;
    private RelativeLayout mDateToHeader = null;
    /**
     * Recreated each time the date dialog is built; the positive button reads the final dates from
     * these fields.
     */
    private DatePicker mDatePickerFrom = null;
    private DatePicker mDatePickerTo = null;
    private TextView mTxtDateFromHeader = null;
    private TextView mTxtDateToHeader = null;

    /**
     * Each dialog is kept so that opening it again first dismisses the earlier instance and
     * stacked copies are avoided.
     */
    private AlertDialog mSearchColorLabelDialog = null;
    private AlertDialog mSearchRatingDialog = null;
    private AlertDialog mSearchDateDialog = null;
    private RatingBar mRatingBar = null;

    /**
     * Read from the arguments in init. It switches the spinner entries, the filter type handling
     * and the result fragment between collection search and video search.
     */
    private boolean isSearchCollection = false;
    public static final int TIMELINE_FRAGMENT_MODE = 0;
    public static final int THUMBNAIL_FRAGMENT_MODE = 1;
    public static final int LIST_FRAGMENT_MODE = 2;
    public static final int FOLDER_FRAGMENT_MODE = 3;

    private MenuItem mSearchMenuItem = null;
    /**
     * Set in prepareSearchViewMenuItem; history item clicks resubmit through it, so they do
     * nothing before the menu has been prepared.
     */
    private SearchView mSearchView = null;

    /**
     * Created once in init; doSearch inserts rows through it, and the history list reads and
     * deletes rows through it.
     */
    private QCL_TextSearchHistoryDatabaseManager mDatabaseManager = null;
    /**
     * In-memory copy of the current server's history rows. The list is cleared and refilled by
     * getTextSearchHistoryList rather than replaced.
     */
    private ArrayList<AdvancedSearchKeywordItem> mKeywordItemArrayList = null;
    protected QBU_FolderView mFileListGridView = null;
    /**
     * Key that separates history rows per server; it keeps "100" unless the arguments carry a
     * server with a unique id.
     */
    private String serverId = "100";
    private FrameLayout searchHistory = null;
    @Override
    public boolean processBackPressed() {
        return super.processBackPressed();
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        // Called each time the menu is prepared, so the SearchView wiring below is redone on every
        // menu refresh.
        prepareSearchViewMenuItem(menu);
    }

    /**
     * Connects the toolbar SearchView to the activity's searchable configuration and opens it
     * right away. Submitted text goes to doSearch, and collapsing the view leaves the screen.
     */
    private void prepareSearchViewMenuItem(Menu menu) {
        SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        mSearchMenuItem = menu.findItem(R.id.action_search_view);

        if (mSearchMenuItem != null) {
            mSearchView = (SearchView) mSearchMenuItem.getActionView();

            if (mSearchView != null) {
                // Lets the system SearchManager supply the searchable settings (such as the hint)
                // declared for the host activity's component.
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));
                mSearchView.setFocusable(true);
                // Opens the text field instead of showing only the search icon; together with
                // expandActionView, the box is ready for typing as soon as the menu appears.
                mSearchView.setIconified(false);

                mSearchMenuItem.expandActionView();

                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Blank submits are dropped here, and doSearch also stores history only
                        // for a non-empty keyword.
                        if (!query.isEmpty()) {
                            doSearch(query);
                        }
                        // Returning true marks the query as handled, so the SearchView does not
                        // fire its default search intent.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false leaves typing to the SearchView's default behaviour;
                        // nothing is filtered live.
                        return false;
                    }
                });


                mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        // Collapsing the search view is treated as leaving the search screen, so
                        // the host activity's back handling runs.
                        if (menuItem.getItemId() == R.id.action_search_view) {
                            if (mActivity instanceof MainVideoActivityWithCommon) {
                                ((MainVideoActivityWithCommon) mActivity).onBackPressed();
                            }
                        }
                        // Returning true allows the collapse to proceed.
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getLayoutResource() {
        // An id, not a layout: the container the switcher base class fills with this fragment's
        // content.
        return R.id.search_content_frame;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate a menu to be displayed in the toolbar.
        inflater.inflate(R.menu.advanced_text_search_menu, menu);
    }

    @Override
    public String getActionBarTitleString() {
        // A null title leaves the action bar title to the caller and the expanded SearchView.
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.activity_video_search;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        // No item is handled here; returning false lets the selection pass on to other handlers.
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected boolean init(ViewGroup container) {
        mRootView = container;
        // Without arguments the defaults stay in place: video search, menu type and display mode
        // as set by the base class, and server id "100".
        if (getArguments() != null) {
            mBundle = getArguments();
            if (mBundle != null) {
                mMenuType = mBundle.getInt("menuType", 0);
                mClassificationInterSubType = mBundle.getString("classificationInterSubType", "");
                isSearchCollection = mBundle.getBoolean("isSearchCollection", false);
                mDisplayMode = mBundle.getInt("displayMode", 0);

                mSeason = mBundle.getString("SEASON");
                mTVshowEntry = (TVshowEntry) mBundle.getParcelable("TV_SHOW");

                // A server argument replaces currentServer; if it is absent, any server already
                // set on the base class still supplies the history key below.
                if (mBundle.getParcelable("server") != null) {
                    currentServer = (QCL_Server) mBundle.getParcelable("server");
                }
                if(currentServer != null)
                    serverId = currentServer.getUniqueID();
                DebugLog.log("[QNAP]---SearchFragment mMenuType:" + mMenuType);
                DebugLog.log("[QNAP]---SearchFragment isSearchCollection:" + isSearchCollection);
                DebugLog.log("[QNAP]---SearchFragment mDisplayMode:" + mDisplayMode);
            }
        }
        // The manager is created once and reused if init runs again; getReadableDatabase opens or
        // creates the database file up front.
        if (mDatabaseManager == null) {
            mDatabaseManager = new QCL_TextSearchHistoryDatabaseManager(getContext());
            mDatabaseManager.getReadableDatabase();
        }

        mFileListGridView = (QBU_FolderView)mRootView.findViewById(R.id.qbu_flgv_recyclerview);
        searchHistory = (FrameLayout) mRootView.findViewById(R.id.search_history);
        mFileListGridView.setDefaultIconResId(R.drawable.icon_sys_select_button_on,
                R.drawable.icon_sys_select_button_off,
                R.drawable.ic_icon_button_nav_folder_focus);

        // Registers view type 1 with the history row layout and AdvancedTextSearchExtraDataHolder;
        // every history item below is added with type 1 so it uses this holder.
        mFileListGridView.registerCustomViewType(1,
                1, R.layout.widget_adv_text_search_history_list_item, AdvancedTextSearchExtraDataHolder.class);

        // Display mode 1 of QBU_FolderView is used for the history list.
        mFileListGridView.setDisPlayMode(1);
        // The history is loaded before the rows are built, because setListItem reads
        // mKeywordItemArrayList.
        getTextSearchHistoryList();
        setListItem();

        // Row taps resubmit the keyword, and taps on the row's info control delete the entry.
        mFileListGridView.setOnItemClickListener(singleEvent);
        mFileListGridView.setOnItemInfoClickListener(infoClickListener);

        // Binds the spinner, keyword box and clear button and obtains the input method manager;
        // onStop depends on this having run.
        findViewsById(mRootView);

        return true;
    }

    /**
     * Rebuilds the history view from mKeywordItemArrayList, adding each keyword as the title with
     * the item object attached so the click listeners can read it back.
     */
    private void setListItem(){
        // An empty or null list returns at once, without dropping the rows already shown.
        if(mKeywordItemArrayList!= null && mKeywordItemArrayList.size() > 0) {
            // Existing rows are dropped first so reloading after a search does not duplicate
            // entries.
            mFileListGridView.dropItemList();
            for(int key=0; key < mKeywordItemArrayList.size(); key++) {
                mFileListGridView.addItem(1, mKeywordItemArrayList.get(key).getKeyword(), false, true
                        , mKeywordItemArrayList.get(key), false);
            }
            mFileListGridView.notifyDataSetChanged();
        }
    }

    /**
     * Refills mKeywordItemArrayList from the rows stored for serverId, keeping each row's _id for
     * deletion and its keyword for display, in the order the cursor returns them.
     */
    private void getTextSearchHistoryList() {
        // The list is created once and cleared afterwards, so a null cursor leaves it empty rather
        // than null.
        if (mKeywordItemArrayList == null) {
            mKeywordItemArrayList = new ArrayList<AdvancedSearchKeywordItem>();
        } else {
            mKeywordItemArrayList.clear();
        }
        // Only rows for the current server key are read, so each server keeps its own history.
        Cursor cursor = mDatabaseManager.query(serverId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AdvancedSearchKeywordItem keywordItem = new AdvancedSearchKeywordItem();
                    keywordItem.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    keywordItem.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
                    mKeywordItemArrayList.add(keywordItem);
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not it had rows.
            cursor.close();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof FragmentCallback)) {
            // Failing early here stops a cast failure from appearing later, when callbacks are
            // first made.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (FragmentCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's option menu callbacks, and so the SearchView setup, run at all.
        setHasOptionsMenu(true);
        // Hides any custom action bar view another screen may have left enabled.
        showDateFilterMode(false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log("[QNAP]---onViewCreated()");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.log("[QNAP]---onActivityCreated()");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.log("[QNAP]---onStop()");
        // Closes the soft keyboard when the screen stops, using the window token of the fragment's
        // root view.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.log("[QNAP]---onDetach()");
        // Resets the shared action mode and search mode flags so other screens do not still behave
        // as if a search were active.
        CommonResource.IN_ACTION_MODE = 0;
        CommonResource.NOW_IN_SEARCH_MODE = false;
    }

    public Fragment getCurrentChildFragment() {
        return mCurrentFragment;
    }

    public void afterUpdateDetail() {
        // Forwards the refresh only when the current result fragment is a VideoGridListFragment;
        // other result types ignore it.
        if (mCurrentFragment != null && (mCurrentFragment instanceof VideoGridListFragment)) {
            ((VideoGridListFragment) mCurrentFragment).afterUpdateDetail();
        }
    }

    /**
     * Turns the action bar's custom view display on or off.
     */
    public void showDateFilterMode(boolean isShow) {
        DebugLog.log("[QNAP]---showDateFilterMode() isShow:" + isShow);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (isShow == false) {
            actionBar.setDisplayShowCustomEnabled(false);
        } else {
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    /**
     * Binds the search header views and sets up the field spinner, the keyword box and the clear
     * button; it also obtains the input method manager used elsewhere.
     */
    private void findViewsById(View view) {
        // Assigned here rather than at field declaration because mActivity is needed to obtain the
        // service.
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        spinner = view.findViewById(R.id.search_spinner);

        float widthSpinnerWithCheckBox;

        // Collection search uses its own spinner width dimension; the value is read here but not
        // applied to any view afterwards.
        if (isSearchCollection == true) {
            widthSpinnerWithCheckBox = getResources().getDimension(R.dimen.search_spinner_collection_width);
        } else {
            widthSpinnerWithCheckBox = getResources().getDimension(R.dimen.search_spinner_video_width);
        }

        String[] list;
        if (isSearchCollection == false) {
            // TV show contexts (operation mode 52 or classification type "2") get the TV show
            // field list; other video searches get the general list.
            if (CommonResource.CURRENT_OPERACTION_MODE == 52
                    || CommonResource.CURRENT_CLASSIFICATION_INTER_TYPE.equals("2"))
                list = getResources().getStringArray(R.array.search_tv_show_arrays);
            else
                list = getResources().getStringArray(R.array.search_arrays);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, list);
            spinner.setAdapter(adapter);
            // Restores the previously chosen field when the spinner is rebuilt; false requests no
            // selection animation.
            spinner.setSelection(lastPos, false);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent,
                                           View v, int position, long id) {
                    lastPos = position;
                    // Positions 1, 3 and 4 are searched through dialogs, so the keyword box is
                    // emptied and disabled; for example, choosing position 3 opens the rating
                    // dialog and sets lastPos to 3, giving filter type 4 in doSearch.
                    if (position == 1) { // Date
                        doSearchDate();
                        clearEditKeyword();
                        editKeyword.setEnabled(false);
                    } else if (position == 3) { // Rating
                        doSearchRating();
                        clearEditKeyword();
                        editKeyword.setEnabled(false);
                    } else if (position == 4) { // Color Label
                        doSearchColorLabel();
                        clearEditKeyword();
                        editKeyword.setEnabled(false);
                    } else {
                        // Every other field is searched by typed text, so the box is enabled
                        // again.
                        editKeyword.setEnabled(true);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
        } else {
            String[] list2;
            // Collection search gets its own field list with no selection listener, so lastPos
            // keeps its default for collections.
            list2 = getResources().getStringArray(R.array.search_collection_arrays);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, list2);
            spinner.setAdapter(adapter2);
        }

        click = new ClickHandler();
        //search header
        searchBar = (LinearLayout) view.findViewById(R.id.searchBar);
        btnClear = (Button) view.findViewById(R.id.btnSearch);
        // The clear button goes through ClickHandler, which compares the view against btnClear.
        btnClear.setOnClickListener(click);

        btnClear.bringToFront();
        // The button starts hidden; the text watcher below shows it only once the box holds text.
        btnClear.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = spinner.getLayoutParams();
        // Matches the button height to the spinner's layout height; this assumes the spinner
        // declares a concrete height rather than a wrap or match constant.
        btnClear.setHeight(layoutParams.height); //設定高度

        editKeyword = (EditText) view.findViewById(R.id.editKeyword);
        editKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Selecting all the text on focus lets the next keystroke replace the previous
                // keyword.
                if (v.hasFocus()) {
                    EditText editText = (EditText) v;
                    editText.selectAll();
                }
            }
        });
        editKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and IME_NULL, which is what a hardware
                // Enter key sends; the keyboard is closed before validation.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        ((actionId == EditorInfo.IME_NULL))) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    checkSearchInput();
                    return true;
                }
                return false;
            }
        });
        editKeyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Toggles the clear button on each edit, e.g. typing one character shows it and
                // deleting the last one hides it again.
                if (arg0.length() == 0)
                    btnClear.setVisibility(View.GONE);
                else
                    btnClear.setVisibility(View.VISIBLE);

                // Asks the search bar to lay out again on its next pass, so the row adjusts when
                // the button appears or disappears.
                searchBar.forceLayout();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    /**
     * Tracks whether the last layout pass looked like an open soft keyboard.
     */
    private boolean wasKeyboardOpen = false;

    /**
     * Infers the soft keyboard state from layout: on each global layout it compares the root view
     * height with the visible window frame.
     */
    private void checkSoftKeyboardShowHide() {
        try {
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    mRootView.getWindowVisibleDisplayFrame(r);

                    // The difference is the height hidden by the keyboard or other decor; e.g. a
                    // root height of 1920 with a visible frame from 0 to 1200 gives 720.
                    int heightDiff = mRootView.getRootView().getHeight() - (r.bottom - r.top);
                    DebugLog.log("[QNAP]---checkSoftKeyboardShowHide() heightDiff:" + heightDiff);
                    // Differences above 100 pixels count as an open keyboard, so 720 sets the
                    // flag, while a small inset from system bars does not.
                    if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                        wasKeyboardOpen = true;
                    } else {
                        if (wasKeyboardOpen) {
                            wasKeyboardOpen = false;
                        }
                    }
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Validates the typed keyword: empty input shows a toast and returns false, anything else is
     * searched and returns true.
     */
    private boolean checkSearchInput() {
        String keyWord = editKeyword.getText().toString();
        if (Utils.isStringEmpty(keyWord)) {
            Toast.makeText(mActivity, getString(R.string.msgNoInput), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            doSearch(keyWord);
            return true;
        }
    }

    /**
     * Records the keyword, works out the filter type and display mode, picks the result fragment,
     * and for a non-empty keyword stores it in history, shows the results and reloads the history
     * list.
     */
    private void doSearch(String keyWord) {
        // Published through a shared static so other screens can read the active search keyword.
        CommonResource.SEARCH_KEYWORD = keyWord;
        DebugLog.log("[QNAP]--- doSearch keyWord:" + keyWord);
        if (isSearchCollection == false) {
            // For dialog fields the keyword is already encoded: a color index such as "3", a
            // rating such as "60", or a date range such as "yyyy/MM/dd - yyyy/MM/dd".
            mSearchValue = keyWord;
            // The filter type follows the spinner's field (1 title, 2 date, 3 tag, 4 rating, 5 color
            // label), set only for video searches. Collection searches pass just the value.
            mFilterType = lastPos + 1;
        } else {
            mSearchValue = keyWord;
        }
        lastSelect = 0;
        DebugLog.log("[QNAP]--- doSearch mSearchValue:" + mSearchValue);
        DebugLog.log("[QNAP]--- doSearch mDisplayMode:" + mDisplayMode);
        // The shared current display mode replaces the value read from the arguments in init, so
        // the argument value affects only the log line above.
        mDisplayMode = CommonResource.NOW_DISPLAY_MODE;

        // With VS5 support, timeline (2) and folder (3) modes fall back to grid (0), since the VS5
        // branch below builds only grid or list fragments by display mode.
        if (CommonResource.IS_SUPPPORT_VS5 && (mDisplayMode == 2 || mDisplayMode == 3))
            mDisplayMode = 0;

        {
            SharedPreferences preferences = getContext().getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // Saves the chosen mode so the view mode persists; apply writes in the background.
            preferencesEditor.putInt("display_view_mode", mDisplayMode).apply();
        }

        BaseFragment newFragment = null;
        if (isSearchCollection == false) {
            // The trash can menu type (8) takes precedence over every display mode and server
            // flag.
            if (mMenuType == 8) {
                newFragment = new TrashCanFragment(mFilterType, mSearchValue);
            } else if (CommonResource.IS_SUPPPORT_VS5) {
                // In VS5 operation mode 3 a folder view is used, whatever the display mode.
                if (CommonResource.getCurrentOperationMode() == 3) {
                    newFragment = new FolderViewFragment(mFilterType, mSearchValue);
                } else if (mMenuType == 100) {
                    if (mDisplayMode == 0)
                        newFragment = new VideoGridListFragment(mMenuType, BaseFragment.ViewMode.GRIDVIEW, mFilterType, mSearchValue, mSeason, mTVshowEntry);
                    else if (mDisplayMode == 1)
                        newFragment = new VideoGridListFragment(mMenuType, BaseFragment.ViewMode.LISTVIEW, mFilterType, mSearchValue, mSeason, mTVshowEntry);
                } else {
                    if (mDisplayMode == 0)
                        newFragment = new VideoGridListFragment(mMenuType, mClassificationInterSubType, BaseFragment.ViewMode.GRIDVIEW, mFilterType, mSearchValue);
                    else if (mDisplayMode == 1)
                        newFragment = new VideoGridListFragment(mMenuType, mClassificationInterSubType, BaseFragment.ViewMode.LISTVIEW, mFilterType, mSearchValue);
                }
            } else {
                // Without VS5, each display mode 0 to 3 maps to its own fragment type: 2 timeline,
                // 0 grid, 1 list, 3 folder.
                if (mDisplayMode == 2) {
                    newFragment = new TimelineViewFragment(mMenuType, mFilterType, mSearchValue);
                } else if (mDisplayMode == 0) {
                    newFragment = new VideoGridListFragment(mMenuType, mClassificationInterSubType, BaseFragment.ViewMode.GRIDVIEW, mFilterType, mSearchValue);
                } else if (mDisplayMode == 1) {
                    newFragment = new VideoGridListFragment(mMenuType, mClassificationInterSubType, BaseFragment.ViewMode.LISTVIEW, mFilterType, mSearchValue);
                } else if (mDisplayMode == 3) {
                    newFragment = new FolderViewFragment(mFilterType, mSearchValue);
                }
            }
        } else if (isSearchCollection == true) {
            DebugLog.log("[QNAP]---Search video collection");

            // Collection search builds a result fragment only for menu types 4 and 5, passing the
            // type on to VideoCollectionFragment.
            if (mMenuType == 4) {
                newFragment = new VideoCollectionFragment(4, mSearchValue);
            } else if (mMenuType == 5) {
                newFragment = new VideoCollectionFragment(5, mSearchValue);
            }
        }

        // All side effects sit behind this check, so an empty keyword changes the filter fields
        // but shows no results and stores no history.
        if(keyWord!= null && !keyWord.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("server_unique_id", serverId);
            values.put("keyword", keyWord);
            values.put("add_time", System.currentTimeMillis());
            // Each stored row carries the server key, the keyword and the insert time in epoch
            // milliseconds.
            mDatabaseManager.insert(values);
            // The result fragment is shown only when the host is the main video activity, which
            // owns the switch to the results view.
            if (mActivity instanceof MainVideoActivityWithCommon) {
                ((MainVideoActivityWithCommon) mActivity).switchTextSearchResultFragment(newFragment);
            }
            // Reloads from the database so the new keyword appears in the list straight away.
            getTextSearchHistoryList();
            setListItem();
        }
    }

    /**
     * Shows a single-choice color label dialog whose rows act as radio buttons. Confirming
     * searches for the selected index as a string.
     */
    private void doSearchColorLabel() {
        // Dismisses any dialog left open from an earlier spinner selection before a new one is
        // built.
        if (mSearchColorLabelDialog != null) {
            mSearchColorLabelDialog.dismiss();
            mSearchColorLabelDialog = null;
        }

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.colorlabel_edit_dialog, null);
        TextView mTxtView1 = (TextView) layout.findViewById(R.id.colorlabel1);
        if (mTxtView1 != null) {
            // The first label's swatch depends on VS5 support; the other labels use whatever the
            // layout defines.
            if (CommonResource.IS_SUPPPORT_VS5) {
                mTxtView1.setBackgroundResource(R.drawable.ic_color_label_yellow);
            } else {
                mTxtView1.setBackgroundResource(R.drawable.ic_color_label_orange);
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setView(layout);
        dialog.setTitle(R.string.edit_video_colorlabel);
        dialog.setCancelable(true);

        RelativeLayout list0 = (RelativeLayout) layout.findViewById(R.id.colorlabel_list0);
        RelativeLayout list1 = (RelativeLayout) layout.findViewById(R.id.colorlabel_list1);
        RelativeLayout list2 = (RelativeLayout) layout.findViewById(R.id.colorlabel_list2);
        RelativeLayout list3 = (RelativeLayout) layout.findViewById(R.id.colorlabel_list3);
        RelativeLayout list4 = (RelativeLayout) layout.findViewById(R.id.colorlabel_list4);
        RelativeLayout list5 = (RelativeLayout) layout.findViewById(R.id.colorlabel_list5);
        RelativeLayout list6 = (RelativeLayout) layout.findViewById(R.id.colorlabel_list6);

        final RadioButton colorBtn0 = (RadioButton) layout.findViewById(R.id.radio_btn0);
        final RadioButton colorBtn1 = (RadioButton) layout.findViewById(R.id.radio_btn1);
        final RadioButton colorBtn2 = (RadioButton) layout.findViewById(R.id.radio_btn2);
        final RadioButton colorBtn3 = (RadioButton) layout.findViewById(R.id.radio_btn3);
        final RadioButton colorBtn4 = (RadioButton) layout.findViewById(R.id.radio_btn4);
        final RadioButton colorBtn5 = (RadioButton) layout.findViewById(R.id.radio_btn5);
        final RadioButton colorBtn6 = (RadioButton) layout.findViewById(R.id.radio_btn6);

        // Presets the radio buttons from the last selection; the default branch maps any value
        // outside 0 to 6 back to 0.
        switch (colorSelect) {
            case 0:
                colorBtn0.setChecked(true);
                colorSelect = 0;
                break;
            case 1:
                colorBtn1.setChecked(true);
                colorSelect = 1;
                break;
            case 2:
                colorBtn2.setChecked(true);
                colorSelect = 2;
                break;
            case 3:
                colorBtn3.setChecked(true);
                colorSelect = 3;
                break;
            case 4:
                colorBtn4.setChecked(true);
                colorSelect = 4;
                break;
            case 5:
                colorBtn5.setChecked(true);
                colorSelect = 5;
                break;
            case 6:
                colorBtn6.setChecked(true);
                colorSelect = 6;
                break;
            default:
                colorBtn0.setChecked(true);
                colorSelect = 0;
                break;
        }

        // Each row click records its index and checks only its own button, which keeps exactly one
        // option marked.
        list0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSelect = 0;
                colorBtn0.setChecked(true);
                colorBtn1.setChecked(false);
                colorBtn2.setChecked(false);
                colorBtn3.setChecked(false);
                colorBtn4.setChecked(false);
                colorBtn5.setChecked(false);
                colorBtn6.setChecked(false);
            }
        });

        list1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSelect = 1;
                colorBtn0.setChecked(false);
                colorBtn1.setChecked(true);
                colorBtn2.setChecked(false);
                colorBtn3.setChecked(false);
                colorBtn4.setChecked(false);
                colorBtn5.setChecked(false);
                colorBtn6.setChecked(false);
            }
        });

        list2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSelect = 2;
                colorBtn0.setChecked(false);
                colorBtn1.setChecked(false);
                colorBtn2.setChecked(true);
                colorBtn3.setChecked(false);
                colorBtn4.setChecked(false);
                colorBtn5.setChecked(false);
                colorBtn6.setChecked(false);
            }
        });

        list3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSelect = 3;
                colorBtn0.setChecked(false);
                colorBtn1.setChecked(false);
                colorBtn2.setChecked(false);
                colorBtn3.setChecked(true);
                colorBtn4.setChecked(false);
                colorBtn5.setChecked(false);
                colorBtn6.setChecked(false);
            }
        });

        list4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSelect = 4;
                colorBtn0.setChecked(false);
                colorBtn1.setChecked(false);
                colorBtn2.setChecked(false);
                colorBtn3.setChecked(false);
                colorBtn4.setChecked(true);
                colorBtn5.setChecked(false);
                colorBtn6.setChecked(false);
            }
        });

        list5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSelect = 5;
                colorBtn0.setChecked(false);
                colorBtn1.setChecked(false);
                colorBtn2.setChecked(false);
                colorBtn3.setChecked(false);
                colorBtn4.setChecked(false);
                colorBtn5.setChecked(true);
                colorBtn6.setChecked(false);
            }
        });

        list6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorSelect = 6;
                colorBtn0.setChecked(false);
                colorBtn1.setChecked(false);
                colorBtn2.setChecked(false);
                colorBtn3.setChecked(false);
                colorBtn4.setChecked(false);
                colorBtn5.setChecked(false);
                colorBtn6.setChecked(true);
            }
        });

        dialog.setPositiveButton(R.string.search_menu,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The index becomes the keyword, e.g. choosing the fourth row (index 3)
                        // calls doSearch("3").
                        doSearch(String.valueOf(colorSelect));
                    }
                }
        );

        // Cancel only closes the dialog; colorSelect keeps whatever row was last clicked.
        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        mSearchColorLabelDialog = dialog.create();
        mSearchColorLabelDialog.show();
    }

    /**
     * Shows a from/to date dialog with two pickers, one visible at a time, each starting at today.
     * Confirming searches for the formatted range.
     */
    private void doSearchDate() {
        // Also used inside the picker listeners, which is why it is final.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(new Date());

        if (mSearchDateDialog != null) {
            mSearchDateDialog.dismiss();
            mSearchDateDialog = null;
        }

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.date_search_dialog, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setView(layout);
        dialog.setTitle(R.string.search_video_date);
        dialog.setCancelable(true);

        /***** Header ******/
        mDatePickerFrom = (DatePicker) layout.findViewById(R.id.datePicker_from);
        mDatePickerTo = (DatePicker) layout.findViewById(R.id.datePicker_to);
        mTxtDateFromHeader = (TextView) layout.findViewById(R.id.date_from_info);
        mTxtDateToHeader = (TextView) layout.findViewById(R.id.date_to_info);
        // Both headers start at today in yyyy-MM-dd form and follow their picker as it changes.
        mTxtDateFromHeader.setText(strDate);
        mTxtDateToHeader.setText(strDate);

        mDateFromHeader = (RelativeLayout) layout.findViewById(R.id.date_from_header);
        mDateToHeader = (RelativeLayout) layout.findViewById(R.id.date_to_header);
        mDateFromHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a header shows its picker and hides the other; tapping it again while
                // its picker is shown swaps to the other picker.
                if (mDatePickerFrom.isShown()) {
                    mDatePickerFrom.setVisibility(View.GONE);
                    mDatePickerTo.setVisibility(View.VISIBLE);
                } else {
                    mDatePickerFrom.setVisibility(View.VISIBLE);
                    mDatePickerTo.setVisibility(View.GONE);
                }
            }
        });

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePicker.OnDateChangedListener listenerFrom = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                String strDate = sdf.format(newDate.getTime());
                mTxtDateFromHeader.setText(strDate);
            }
        };
        // init sets each picker's start date and change listener together, so the header text
        // follows the picker from the first change.
        mDatePickerFrom.init(year, month, day, listenerFrom);

        DatePicker.OnDateChangedListener listenerTo = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                String strDate = sdf.format(newDate.getTime());
                mTxtDateToHeader.setText(strDate);
            }
        };
        mDatePickerTo.init(year, month, day, listenerTo);

        mDateToHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDatePickerTo.isShown()) {
                    mDatePickerTo.setVisibility(View.GONE);
                    mDatePickerFrom.setVisibility(View.VISIBLE);
                } else {
                    mDatePickerTo.setVisibility(View.VISIBLE);
                    mDatePickerFrom.setVisibility(View.GONE);
                }
            }
        });
        /***** Header ******/

        dialog.setPositiveButton(R.string.search_menu,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String yearFrom = String.valueOf(mDatePickerFrom.getYear());
                        // DatePicker months start at 0, so 1 is added; coverDate then pads to two
                        // digits, e.g. month index 2 becomes "03" and day 5 becomes "05".
                        String monthFrom = coverDate(mDatePickerFrom.getMonth() + 1);
                        String dateFrom = coverDate(mDatePickerFrom.getDayOfMonth());
                        String searchDateFrom = yearFrom + "/" + monthFrom + "/" + dateFrom;

                        String yearTo = String.valueOf(mDatePickerTo.getYear());
                        String monthTo = coverDate(mDatePickerTo.getMonth() + 1);
                        String dateTo = coverDate(mDatePickerTo.getDayOfMonth());
                        String searchDateTo = yearTo + "/" + monthTo + "/" + dateTo;
                        // The keyword is both dates joined by " - ", with slashes rather than the
                        // dashes shown in the headers; the from date is not checked against the to
                        // date.
                        String keyWord = searchDateFrom + " - " + searchDateTo;

                        doSearch(keyWord);
                    }
                }
        );

        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        mSearchDateDialog = dialog.create();
        mSearchDateDialog.show();
    }

    /**
     * Shows a rating bar dialog that starts at the last rating searched. Confirming converts the
     * stars to the 0 to 100 scale and searches for it.
     */
    private void doSearchRating() {
        if (mSearchRatingDialog != null) {
            mSearchRatingDialog.dismiss();
            mSearchRatingDialog = null;
        }

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ratingbar_edit_dialog, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setView(layout);
        dialog.setTitle(R.string.edit_video_rating);
        dialog.setCancelable(true);

        mRatingBar = (RatingBar) layout.findViewById(R.id.dialog_ratingbar);

        // ratingSelect holds the percentage scale, so it is turned into stars for the bar, e.g.
        // "80" becomes 4.0.
        float mRatingStar = Float.parseFloat(convertRatingToStar(ratingSelect));
        final LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
        // Tints the third layer of the bar's progress drawable yellow; the cast expects the
        // default layered rating drawable.
        stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        mRatingBar.setRating(mRatingStar);

        dialog.setPositiveButton(R.string.search_menu,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The float rating is truncated, e.g. 3.5 stars becomes 3, which is stored
                        // and searched as "60".
                        int rating = (int) (mRatingBar.getRating());
                        ratingSelect = convertStarToRating(String.valueOf(rating));
                        doSearch(ratingSelect);
                    }
                }
        );

        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        mSearchRatingDialog = dialog.create();
        mSearchRatingDialog.show();
    }

    /**
     * Maps a 0 to 100 rating in steps of 20 to stars 0 to 5. Empty input and any value off those
     * steps give "0"; non-numeric text throws NumberFormatException.
     */
    private String convertRatingToStar(String rating) {
        if (rating.isEmpty())
            return "0";

        int star = Integer.parseInt(rating);
        switch (star) {
            case 100:
                return "5";
            case 80:
                return "4";
            case 60:
                return "3";
            case 40:
                return "2";
            case 20:
                return "1";
            default:
                return "0";
        }
    }

    /**
     * The reverse mapping: stars 1 to 5 become "20" to "100", and any other number gives "0".
     * Non-numeric input throws NumberFormatException.
     */
    private String convertStarToRating(String star) {
        int rating = Integer.parseInt(star);
        switch (rating) {
            case 5:
                return "100";
            case 4:
                return "80";
            case 3:
                return "60";
            case 2:
                return "40";
            case 1:
                return "20";
            default:
                return "0";
        }
    }

    /**
     * Pads values below 10 with a leading zero, e.g. 7 becomes "07" and 12 stays "12".
     */
    public String coverDate(int date) {
        String result = String.valueOf(date);
        if (date < 10) {
            result = "0" + date;
        }

        return result;
    }

    /**
     * Replaces every "+" with "%20", e.g. "a+b" becomes "a%20b"; other characters are left as they
     * are, and a null argument throws.
     */
    public static String replaceBlank(String str) {
        String result = str;
        if (str.contains("+")) {
            result = result.replace("+", "%20");
        }
        return result;
    }

    /**
     * Dispatches clicks by comparing the clicked view with the fields. The keyword box branch only
     * logs.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DebugLog.log("[QNAP]---ClickHandler onClick()");
            if (v == btnClear) {
                String strInput = editKeyword.getText().toString();

                // A toast is shown when the box is already empty; otherwise the text is cleared,
                // which also hides this button through the text watcher.
                if (Utils.isStringEmpty(strInput)) {
                    Toast.makeText(mActivity, getString(R.string.msgNoInput), Toast.LENGTH_SHORT).show();
                } else {
                    editKeyword.setText("");
                }
            } else if (v == editKeyword) {
                DebugLog.log("[QNAP]---===get input===");
            }
        }
    }

    /**
     * Clears the keyword box only when it holds text, so the text watcher does not fire on an
     * already empty box.
     */
    private void clearEditKeyword() {
        if (editKeyword.getText().length() > 0) {
            editKeyword.setText("");
        }
    }

    /**
     * Tapping a history row puts its keyword into the SearchView with submit set to true, which
     * runs onQueryTextSubmit and so doSearch.
     */
    private QBU_FolderViewListener.OnItemClickListener singleEvent = new QBU_FolderViewListener.OnItemClickListener() {

        @Override
        public int onItemClick(int position, Object info) {
            AdvancedSearchKeywordItem singleItem = (AdvancedSearchKeywordItem)info;
            if (singleItem != null) {
                if (mSearchView != null) {
                    mSearchView.setQuery(singleItem.getKeyword(), true);
                    mSearchView.requestFocus();
                }
            }
            // The return value is 0 in every case, whether or not a keyword was resubmitted.
            return 0;
        }
    };

    /**
     * Deletes a history entry from the view at its position and from the database by its stored
     * _id.
     */
    private QBU_FolderViewListener.OnItemInfoClickListener infoClickListener = new QBU_FolderViewListener.OnItemInfoClickListener() {
        @Override
        public void OnItemInfoClick(int position, View view, Object info) {
            AdvancedSearchKeywordItem singleItem = (AdvancedSearchKeywordItem)info;
            if (singleItem != null) {
                // The view row is removed directly and mKeywordItemArrayList is not touched; it is
                // brought back in line the next time the history is reloaded.
                mFileListGridView.dropItem(position);
                mFileListGridView.notifyDataSetChanged();
                mDatabaseManager.delete(singleItem.getId());
            }
        }
    };

    /**
     * Row holder registered for history items in init. It hides the extra info line so only the
     * keyword title shows.
     */
    public static class AdvancedTextSearchExtraDataHolder extends QBU_FolderView.FileHolder {
        TextView fileExtraData = null;
        public AdvancedTextSearchExtraDataHolder(View view) {
            super(view);

            fileExtraData = (TextView) view.findViewById(R.id.qbu_base_item_media_extra_info);
            // The extra info view is hidden only if the row layout contains it.
            if(fileExtraData!= null) {
                fileExtraData.setVisibility(View.GONE);
            }

            // Long keywords are cut off at the end with an ellipsis rather than wrapped.
            if(mTittle != null) {
                mTittle.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }
}
