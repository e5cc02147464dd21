/*
 * Runs a search screen that takes either a typed keyword or a value chosen in a date, rating or
 * color-label dialog, then shows the results as a fragment in the content frame. onCreate reads
 * menuType, isSearchCollection and displayMode from the launching intent, and initUI wires the
 * mode spinner, the keyword field and its clear button. doSearch maps the spinner position to
 * mFilterType and stores the value in lastSearch; checkFragmentStatus reuses those two fields when
 * the view-mode dialog later swaps fragments. Fragments call back through FragmentCallback to
 * toggle the busy overlay, open detail or collection screens and queue downloads.
 */
package com.zendavel.qvideo.activity.search;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.collectionvideo.CollectionVideoActivity;
import com.zendavel.qvideo.activity.detailinfo.VideoDetailActivity;
import com.zendavel.qvideo.adapter.ViewModeAdapter;
import com.zendavel.qvideo.common.CommonUseResource;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.fragment.collection.VideoCollectionFragment;
import com.zendavel.qvideo.fragment.folderview.FolderViewFragment;
import com.zendavel.qvideo.fragment.gridlist.VideoGridListFragment;
import com.zendavel.qvideo.fragment.timelineview.TimelineViewFragment;
import com.zendavel.qvideo.fragment.trashcan.TrashCanFragment;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.transferstatus.DownloadCenter;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.Utils;
import com.zendavel.qvideo.widget.SpinnerTrigger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConditionSearchActivity extends BaseActivity implements FragmentCallback{
	private VideoStationAPI mVideoStationAPI = null;
	/**
	 * Reset at the start of every doSearch call.
	 */
	private CommandResultController mCommandResultController = null;
	private Button btnClear;
	private ClickHandler click = null;
	/**
	 * Value of the most recent search, handed to fragments as "searchValue": a typed keyword, a
	 * "yyyy/MM/dd - yyyy/MM/dd" range, a rating of "0" to "100" in steps of 20, or a color index
	 * of "0" to "6".
	 */
	private String lastSearch = "";
	/**
	 * Rating as a percentage string, starting at "0"; doSearchRating converts it to stars to
	 * preset the bar, so "60" shows 3 stars.
	 */
	private String ratingSelect = "0";
	private String albumId = "";
	/**
	 * Index 0 to 6 of the chosen color-label radio button; it is kept between dialog openings so
	 * the last choice is preselected.
	 */
	private int colorSelect = 0;
	/**
	 * Spinner position of the last search; doSearch sets it and initUI restores it with
	 * setSelection.
	 */
	private int lastSelect = 0;
	
    private ProgressDialog prog = null;
    private SpinnerTrigger spinner;
    /**
     * Full-screen busy overlay toggled by the two handlers near the end of the class.
     */
    private RelativeLayout progressLayoutAll = null;
	private EditText editKeyword = null;
	private LinearLayout searchBar = null;
	
	private RelativeLayout mDateFromHeader = null;
	private RelativeLayout mDateToHeader = null;
	private DatePicker mDatePickerFrom = null;
	private DatePicker mDatePickerTo = null;
	private TextView mTxtDateFromHeader = null;
	private TextView mTxtDateToHeader = null;
	private AlertDialog mSearchColorLabelDialog = null ;
    private AlertDialog mSearchRatingDialog = null;
    private AlertDialog mSearchDateDialog = null;
	private RatingBar mRatingBar = null;
	
	/**
	 * True switches the spinner to the collection list and the search to VideoCollectionFragment.
	 */
	private boolean isSearchCollection = false;
	/**
	 * 0 grid, 1 list, 2 timeline, 3 folder, as used by doSearch and set by checkFragmentStatus;
	 * the intent default is 2.
	 */
	private int displayMode = 2;
    /**
     * 5 selects the trash-can fragment, and 3 or 4 select the collection fragment in collection
     * search.
     */
    private int menuType = 0;
    /**
     * Filter type 1 to 5 for spinner positions 0 to 4; it stays 0 until the first search and is
     * not changed by a collection search at position 0.
     */
    private int mFilterType    = 0;
    
    private FragmentManager mFragmentManager;
    /**
     * View modes passed to checkFragmentStatus. Only THUMBNAIL_FRAGMENT_MODE is compared there, so
     * any other value on the grid/list tag gives list view.
     */
    public static final int TIMELINE_FRAGMENT_MODE = 0;
    public static final int THUMBNAIL_FRAGMENT_MODE = 1;
    public static final int LIST_FRAGMENT_MODE = 2;
    public static final int FOLDER_FRAGMENT_MODE = 3;
    /**
     * Tags under which fragments are looked up in mFragmentManager; doSearch uses the same literal
     * strings.
     */
    public static final String TIMELINE_TAG = "timeline_fragment";
    public static final String GRIDLIST_TAG = "gridlist_fragment";
    public static final String FOLDER_TAG = "folder_fragment";
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_search);
		checkServiceStatus();
		
		getSupportActionBar().setTitle(R.string.label04);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        // Missing extras fall back to menuType 0, no collection search and displayMode 2
        // (timeline).
        Intent intent = getIntent();
        if (intent!=null){
        	menuType = intent.getIntExtra("menuType", 0);
        	DebugLog.log("[QNAP]---ConditionSearchActivity menuType:"+menuType);
            isSearchCollection = intent.getBooleanExtra("isSearchCollection", false);
            displayMode = intent.getIntExtra("displayMode", 2);
            DebugLog.log("[QNAP]---ConditionSearchActivity displayMode:"+displayMode);
        }
        mCommandResultController = new CommandResultController();
        mFragmentManager = getSupportFragmentManager();
        click = new ClickHandler();
		albumId = CommonUseResource.CURRENT_COLLECTION_ID;
		// Must run after the extras are read, because the spinner width and item list depend on
		// isSearchCollection, and after click is created, because the clear button's listener uses
		// it.
		initUI();
	}
	
    /**
     * Clears only when there is text, so the text watcher fires only when there is something to
     * remove; clearing also takes the clear button out of the search bar through that watcher.
     */
    private void clearEditKeyword(){
    	if(editKeyword.getText().length()>0){
    		editKeyword.setText("");
    	}
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Resets the shared action-mode flag, then drops pending overlay messages so neither
        // handler touches the view after the screen is gone.
        CommonUseResource.IN_ACTION_MODE = 0;
    	handlerCompleteBusyCursor .removeCallbacksAndMessages(null);
    	handlerStarteBusyCursor.removeCallbacksAndMessages(null);
    }
	
	private void initUI(){
		spinner = (SpinnerTrigger) findViewById(R.id.search_spinner);
		int width;
		// The spinner is wider or narrower depending on which option list it will hold.
		if(isSearchCollection)
		    width = (int) getResources().getDimension(R.dimen.search_spinner_collection_width);
		else
		    width = (int) getResources().getDimension(R.dimen.search_spinner_video_width);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.WRAP_CONTENT) );
	    
        // Only video search gets a selection listener; in collection search every position
        // searches with the typed keyword.
        if(isSearchCollection==false){
            String fiillist []=getResources().getStringArray(R.array.search_arrays);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_item, fiillist);
            spinner.setAdapter(adapter);
            // Date, rating and color label searches use a dialog instead of the keyword field
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                    // Positions 1, 3 and 4 open a dialog whose confirm button calls doSearch with
                    // the chosen value; the keyword field is emptied and disabled so it cannot
                    // compete with that value. Positions 0 and 2 use the typed keyword.
                    if(position==1){
                    	
                    	doSearchDate();
                    	clearEditKeyword();
                    	editKeyword.setEnabled(false);
                    }else if(position==3){
                    	doSearchRating();
                    	clearEditKeyword();
                    	editKeyword.setEnabled(false);
                    }else if(position==4){
                    	doSearchColorLabel();
                    	clearEditKeyword();
                    	editKeyword.setEnabled(false);
                    }else{
                    	editKeyword.setEnabled(true);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView arg0) {
                }
            });
        }else{
            String fiillist []=getResources().getStringArray(R.array.search_collection_arrays);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_item, fiillist);
            spinner.setAdapter(adapter);
        }
		
		progressLayoutAll=(RelativeLayout) findViewById(R.id.progLayoutAll);
		// A click listener makes the overlay clickable, so while it is visible it consumes taps
		// meant for the views beneath it.
		progressLayoutAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
        searchBar = (LinearLayout) findViewById(R.id.searchBar);
        // The clear button is looked up under R.id.btnSearch, then taken out of the bar at once;
        // the text watcher adds it back only while the field holds text.
        btnClear = (Button)findViewById(R.id.btnSearch);
        btnClear.setOnClickListener(click);
        btnClear.bringToFront();
        searchBar.removeView(btnClear);
        editKeyword = (EditText)findViewById(R.id.editKeyword);
        // Selecting all text on focus lets the next typing replace the previous keyword.
        editKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.hasFocus()) {
                    ((EditText)v).selectAll();  
                }
            }
        });
        editKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Both the search key and a plain Enter (IME_NULL) start the search; the keyboard
                // is hidden first, and returning true consumes the event.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || actionId == EditorInfo.IME_NULL) {
                	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);          	
                    checkSearchInput();
                    handled = true;
                }
                return handled;
            }
        });
        editKeyword.addTextChangedListener(new TextWatcher() {
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,int count) {}
        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
        	@Override
        	public void afterTextChanged(Editable s) {
                // Empty text hides the button. The findViewById check stops a second addView,
                // which would fail because the button would already have a parent.
                if(s.length()==0){
                    searchBar.removeView(btnClear);
                }else{
                    if(searchBar.findViewById(R.id.btnSearch)==null){
                        searchBar.addView(btnClear);
                    }
                }
                searchBar.forceLayout();	
        	}
        });

        // On a new activity lastSelect is 0, so the first list entry is shown.
        spinner.setSelection(lastSelect);
		// Created once; selServer is the server inherited from BaseActivity.
		if(mVideoStationAPI==null) {
			mVideoStationAPI = new VideoStationAPI(this,selServer);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
            // The home arrow closes this screen and returns to the one that opened it.
            finish();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * An empty keyword shows a toast and returns false without searching; otherwise doSearch runs
	 * and true is returned.
	 */
	private boolean checkSearchInput(){
		String keyWord = editKeyword.getText().toString();
		
		if(Utils.isStringEmpty(keyWord)){
			Toast.makeText(this, getString(R.string.msgNoInput), Toast.LENGTH_SHORT).show();			
			return false;
		}else{
			doSearch(keyWord);
		}
		return true;
	}
	
	private void doSearch(String keyWord){
		// The value is also stored in a shared static so that other code can read the latest
		// search.
		CommonUseResource.SEARCH_KEYWORD = keyWord;
		int selectItem;
		getString(R.string.dialogLoading);
		mCommandResultController.reset();
		
		
		DebugLog.log("[QNAP]--- doSearch keyWord:" + keyWord);
        // The position is read when the search runs, so a dialog search uses the mode that opened
        // the dialog. For example, position 3 with a dialog value of "60" gives lastSearch "60"
        // and mFilterType 4. A position with no matching case leaves every field unchanged.
        selectItem = spinner.getSelectedItemPosition();
        
        // Map the spinner position to the fragment's filter type
    	switch (selectItem){
	    	case 0:
	    		if(isSearchCollection==false){
	    			lastSearch = keyWord;
	    			mFilterType = 1;
	    		}else{
	    			lastSearch = keyWord;
	    		}
	    		lastSelect = 0;
	        	break;
	    	case 1:
    			lastSearch = keyWord;
    			mFilterType = 2;
    			lastSelect = 1;
	    		break;
	    	case 2:
    			lastSearch = keyWord;
    			mFilterType = 3;
    			lastSelect = 2;
	    		break;
	    	case 3:
    			lastSearch = keyWord;
    			mFilterType = 4;
    			// Rating and color searches clear the field; it is already empty and disabled from
    			// the spinner listener.
    			editKeyword.setText("");
    			lastSelect = 3;
	    		break;
	    	case 4:
    			lastSearch = keyWord;
    			mFilterType = 5;
    			editKeyword.setText("");
    			lastSelect = 4;
	    		break;
    	}
    	
        DebugLog.log("[QNAP]--- doSearch lastSearch:" + lastSearch);
        DebugLog.log("[QNAP]--- doSearch displayMode:" + displayMode);
        Fragment newContent = null;
        String tag = "";
        
        if(isSearchCollection==false){
            // Trash-can mode ignores displayMode and uses an empty tag. Otherwise displayMode
            // picks timeline (2), grid (0), list (1) or folder (3), each under the tag
            // checkFragmentStatus looks for.
            if(menuType == 5){
                newContent = new TrashCanFragment();
            }else{
                if(displayMode == 2){
                    newContent = new TimelineViewFragment();
                    tag = "timeline_fragment";
                }else if(displayMode == 0){
                    newContent = new VideoGridListFragment(menuType, "", BaseFragment.ViewMode.GRIDVIEW, mFilterType, lastSearch);
                    tag = "gridlist_fragment";
                }else if(displayMode == 1){
                    newContent = new VideoGridListFragment(menuType, "", BaseFragment.ViewMode.LISTVIEW, mFilterType, lastSearch);
                    tag = "gridlist_fragment";
                }else if(displayMode == 3){
                    newContent = new FolderViewFragment(mFilterType, lastSearch);
                    tag = "folder_fragment";
                }
            }   
            if(newContent!=null){
                // Filter type, search value and server also go into the arguments bundle under
                // "filterType", "searchValue" and "server"; for the timeline and trash-can
                // fragments the bundle is the only way these values reach them here.
                Bundle args = new Bundle();
                args.putParcelable("server", selServer);
                args.putInt("filterType",mFilterType);
                args.putString("searchValue",lastSearch);
                newContent.setArguments(args);
            }
            replaceFragmentContent(newContent,tag);

        }else{
            DebugLog.log("[QNAP]---Search video collection");
            // Collection search passes menuType 3 or 4 and the value to the fragment constructor;
            // the bundle carries no filter type. The empty tag means checkFragmentStatus will not
            // find this fragment later.
            if(menuType == 3){
                newContent = new VideoCollectionFragment(3, lastSearch);
            }else if(menuType == 4){
                newContent = new VideoCollectionFragment(4, lastSearch);
            }
            if(newContent!=null){
                Bundle args = new Bundle();
                args.putParcelable("server", selServer);
                args.putString("searchValue",lastSearch);
                newContent.setArguments(args);
            }
            switchContentByTag(newContent,"");
        }
	}
	
	/**
	 * Used by the view-mode dialog. If no fragment has the tag, it builds one from the current
	 * mFilterType and lastSearch, updates displayMode and replaces the content. If a grid/list
	 * fragment already exists, it only switches that fragment's view mode in place; for example,
	 * LIST_FRAGMENT_MODE on a shown grid sets displayMode 1 and calls switchViewMode(LISTVIEW). An
	 * existing timeline or folder fragment is left as it is.
	 */
	public void checkFragmentStatus(String tag, int viewMode){
		DebugLog.log("[QNAP]---checkFragmentStatus tag:" + tag);
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		if(fragment == null){
			if(tag.equals(TIMELINE_TAG)){
				DebugLog.log("[QNAP]---new TimelineViewFragment tag:" + tag);
				displayMode =  2;
				fragment = new TimelineViewFragment();
			}else if(tag.equals(GRIDLIST_TAG)){
				if(viewMode == THUMBNAIL_FRAGMENT_MODE){
					DebugLog.log("[QNAP]---new VideoGridFragment viewMode grid:" + viewMode);
					displayMode =  0;
					fragment = new VideoGridListFragment(menuType, "", BaseFragment.ViewMode.GRIDVIEW, mFilterType, lastSearch);
				}else{
					DebugLog.log("[QNAP]---new VideoGridFragment viewMode list:" + tag);
					displayMode =  1;
					fragment = new VideoGridListFragment(menuType, "", BaseFragment.ViewMode.LISTVIEW, mFilterType, lastSearch);
				}
			}else if(tag.equals(FOLDER_TAG)){
				DebugLog.log("[QNAP]---new FolderViewFragment viewMode list:" + tag);
				displayMode =  3;
				fragment = new FolderViewFragment(mFilterType, lastSearch);
			}
			if(fragment != null){
				Bundle args = new Bundle();
				args.putParcelable("server", selServer);
				DebugLog.log("[QNAP]---ConditionSearchActivity mFilterType:" + mFilterType);
				DebugLog.log("[QNAP]---ConditionSearchActivity mSearchKeyword:" + lastSearch);
	            args.putInt("filterType",mFilterType);
	            args.putString("searchValue",lastSearch);
				fragment.setArguments(args);
			}
			replaceFragmentContent(fragment,tag);
		}else{
			DebugLog.log("[QNAP]---fragment != null:" + tag);
			if(tag.equals(GRIDLIST_TAG)){
				VideoGridListFragment gridFragment = (VideoGridListFragment)fragment;
				if(gridFragment != null){
					if(viewMode == THUMBNAIL_FRAGMENT_MODE){
						DebugLog.log("[QNAP]---fragment != null THUMBNAIL_FRAGMENT_MODE");
						displayMode =  0;
						gridFragment.switchViewMode(BaseFragment.ViewMode.GRIDVIEW);
					}else{
						DebugLog.log("[QNAP]---fragment != null LIST_FRAGMENT_MODE");
						displayMode =  1;
						gridFragment.switchViewMode(BaseFragment.ViewMode.LISTVIEW);
					}
				}
			}
		}
	}
	
	/**
	 * Replaces whatever is in content_frame. No back-stack entry is added, so Back leaves the
	 * activity, and commit only schedules the change rather than applying it at once.
	 */
	public void replaceFragmentContent(Fragment fragment, String tag) {
		DebugLog.log("[QNAP]---replaceFragmentContent tag:" + tag);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment, tag);
        ft.commit();
    }
	
    /**
     * Same replacement as replaceFragmentContent, but it goes through getSupportFragmentManager
     * directly.
     */
    public void switchContentByTag(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
    }
	
	/**
	 * Shows the view-mode list. Positions 0 to 3 map to timeline, thumbnail grid, list and folder
	 * through checkFragmentStatus, and any tap dismisses the dialog.
	 */
	public void createViewModeDialog() {
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.widget_view_mode, null);
		ViewModeAdapter viewModeAdapter = new ViewModeAdapter(this);
		ListView viewModeView = (ListView) dialog_view.findViewById(R.id.viewModeListView);
		viewModeView.setAdapter(viewModeAdapter);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.view_mode_menu);
		dialog.setView(dialog_view);
		final AlertDialog alertDialog = dialog.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		
		viewModeView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0){
					checkFragmentStatus(TIMELINE_TAG,TIMELINE_FRAGMENT_MODE);
				}else if(position == 1){
					checkFragmentStatus(GRIDLIST_TAG,THUMBNAIL_FRAGMENT_MODE);
				}else if(position == 2){
					checkFragmentStatus(GRIDLIST_TAG,LIST_FRAGMENT_MODE);
				}else if(position == 3){
					checkFragmentStatus(FOLDER_TAG,FOLDER_FRAGMENT_MODE);
				}
            	alertDialog.dismiss();
			}
			
		});
	}
	
	/**
	 * For the clear button, empty text shows a toast; otherwise the text is cleared, and the
	 * watcher then removes the button again.
	 */
	private class ClickHandler implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if( v == btnClear){
				String keyWord = editKeyword.getText().toString();

				if(Utils.isStringEmpty(keyWord)){
					Toast.makeText(ConditionSearchActivity.this, getString(R.string.msgNoInput), Toast.LENGTH_SHORT).show();		
					return;
				}else{
					editKeyword.setText("");
				}
			}else if(v == editKeyword){
				DebugLog.log("[QNAP]---===get input===");
			}
			
		}
		
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private void doSearchDate() {
		final SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDateandTime = sdFormat.format(new Date());
		
        if(mSearchDateDialog != null){
            mSearchDateDialog.dismiss();
            mSearchDateDialog = null;
        }
 
        LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customDialogView = factory.inflate(R.layout.date_search_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customDialogView);
        builder.setTitle(R.string.search_video_date);
        builder.setCancelable(true);
        
        mDatePickerFrom = (DatePicker)customDialogView.findViewById(R.id.datePicker_from);
        mDatePickerTo = (DatePicker)customDialogView.findViewById(R.id.datePicker_to);
        mTxtDateFromHeader = (TextView)customDialogView.findViewById(R.id.date_from_info);
        mTxtDateToHeader = (TextView)customDialogView.findViewById(R.id.date_to_info);
        
        mTxtDateFromHeader.setText(currentDateandTime);
        mTxtDateToHeader.setText(currentDateandTime);
        
        mDateFromHeader = (RelativeLayout)customDialogView.findViewById(R.id.date_from_header);
        mDateToHeader = (RelativeLayout)customDialogView.findViewById(R.id.date_to_header);
        
        
        // Tapping the "from" header shows one picker and hides the other, so the two pickers never
        // show together.
        mDateFromHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDatePickerFrom.isShown()){
		            mDatePickerFrom.setVisibility(View.GONE);
		            mDatePickerTo.setVisibility(View.VISIBLE);
               }else{
            	   mDatePickerFrom.setVisibility(View.VISIBLE);
            	   mDatePickerTo.setVisibility(View.GONE);
               }
			}
		});
        
        Calendar today = Calendar.getInstance();
        mDatePickerFrom.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
        		today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener()
        {
           @Override
           public void onDateChanged(DatePicker view, int year, int monthOfYear,
         int dayOfMonth)
            {
                	
                // Calendar months are 0-based like the picker's monthOfYear, so the value passes
                // straight through; the time of day is dropped by the date-only format.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                String currentDateandTime = sdFormat.format(calendar.getTime()); 
                mTxtDateFromHeader.setText(currentDateandTime);
            }
        });
        
        
        mDatePickerTo.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
        		today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener()
        {
           @Override
           public void onDateChanged(DatePicker view, int year, int monthOfYear,
         int dayOfMonth)
            {
                	
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                String currentDateandTime = sdFormat.format(calendar.getTime()); 
                mTxtDateToHeader.setText(currentDateandTime);
            }
        });
        
        mDateToHeader.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				if(mDatePickerTo.isShown()){
					mDatePickerTo.setVisibility(View.GONE);
			        mDatePickerFrom.setVisibility(View.VISIBLE);
               }else{
            	   mDatePickerTo.setVisibility(View.VISIBLE);
            	   mDatePickerFrom.setVisibility(View.GONE);
               }
			}
		});     	
        
        
        builder.setPositiveButton(R.string.search_menu, new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.dismiss();
                String newFromDate, newToDate, searchDate;
        		String year = String.valueOf(mDatePickerFrom.getYear());
        		// getMonth is 0-based, so 1 is added; coverDate pads to two digits, so month index
        		// 2 becomes "03" and day 7 becomes "07". The order of the two dates is not
        		// checked.
        		String month = coverDate(mDatePickerFrom.getMonth() + 1);  
        		String day = coverDate(mDatePickerFrom.getDayOfMonth());
        		newFromDate = year + "/" + month + "/" + day;
        		
        		year = String.valueOf(mDatePickerTo.getYear());
        		month = coverDate(mDatePickerTo.getMonth() + 1);  
        		day = coverDate(mDatePickerTo.getDayOfMonth());
        		newToDate = year + "/" + month + "/" + day;
        		
        		searchDate = newFromDate + " - " + newToDate;
        		// The range string becomes lastSearch, with the filter type taken from the
        		// spinner's date position.
        		doSearch(searchDate);
            }
        });
        builder.setNegativeButton(R.string.cancel,  new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.dismiss();
            }
        });
       
        // Kept in the field so the next call can dismiss it.
        mSearchDateDialog = builder.create();
        mSearchDateDialog.show();
	
	}
	
	private void doSearchColorLabel(){
        if(mSearchColorLabelDialog != null){
            mSearchColorLabelDialog.dismiss();
            mSearchColorLabelDialog = null;
        }
        
        LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customDialogView = factory.inflate(R.layout.colorlabel_edit_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customDialogView);
        builder.setTitle(R.string.edit_video_colorlabel);
        builder.setCancelable(true);
        
        RelativeLayout colorHeader0 = (RelativeLayout)customDialogView.findViewById(R.id.colorlabel_list0);
        RelativeLayout colorHeader1 = (RelativeLayout)customDialogView.findViewById(R.id.colorlabel_list1);
        RelativeLayout colorHeader2 = (RelativeLayout)customDialogView.findViewById(R.id.colorlabel_list2);
        RelativeLayout colorHeader3 = (RelativeLayout)customDialogView.findViewById(R.id.colorlabel_list3);
        RelativeLayout colorHeader4 = (RelativeLayout)customDialogView.findViewById(R.id.colorlabel_list4);
        RelativeLayout colorHeader5 = (RelativeLayout)customDialogView.findViewById(R.id.colorlabel_list5);
        RelativeLayout colorHeader6 = (RelativeLayout)customDialogView.findViewById(R.id.colorlabel_list6);
        
        final RadioButton colorBtn0 = (RadioButton) customDialogView.findViewById(R.id.radio_btn0);
        final RadioButton colorBtn1 = (RadioButton) customDialogView.findViewById(R.id.radio_btn1);
        final RadioButton colorBtn2 = (RadioButton) customDialogView.findViewById(R.id.radio_btn2);
        final RadioButton colorBtn3 = (RadioButton) customDialogView.findViewById(R.id.radio_btn3);
        final RadioButton colorBtn4 = (RadioButton) customDialogView.findViewById(R.id.radio_btn4);
        final RadioButton colorBtn5 = (RadioButton) customDialogView.findViewById(R.id.radio_btn5);
        final RadioButton colorBtn6 = (RadioButton) customDialogView.findViewById(R.id.radio_btn6);
        
        // Presets the radio button from the last choice; a value outside 0 to 6 falls back to 0.
        switch(colorSelect){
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
        
        
        // Each row writes colorSelect at once and checks only its own button. Because of this, a
        // choice made before Cancel still becomes the preset the next time the dialog opens.
        colorHeader0.setOnClickListener(new View.OnClickListener() {		 
       	 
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

        colorHeader1.setOnClickListener(new View.OnClickListener() {		 
        	 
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
        
        colorHeader2.setOnClickListener(new View.OnClickListener() {		 
       	 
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
        colorHeader3.setOnClickListener(new View.OnClickListener() {		 
       	 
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
        colorHeader4.setOnClickListener(new View.OnClickListener() {		 
       	 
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
        colorHeader5.setOnClickListener(new View.OnClickListener() {		 
       	 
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
        colorHeader6.setOnClickListener(new View.OnClickListener() {		 
       	 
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
        
        builder.setPositiveButton(R.string.search_menu, new  DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int whichButton){
               dialog.dismiss();
               // The search value is the color index as a string, for example "3".
               doSearch(String.valueOf(colorSelect));
           }
        });
        builder.setNegativeButton(R.string.cancel, new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.dismiss();
            }
        });
       
        mSearchColorLabelDialog = builder.create();
        mSearchColorLabelDialog.show();
	}


	private void doSearchRating(){
        if(mSearchRatingDialog != null){
            mSearchRatingDialog.dismiss();
            mSearchRatingDialog = null;
        }
        	
        LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customDialogView = factory.inflate(R.layout.ratingbar_edit_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customDialogView);
        builder.setTitle(R.string.edit_video_rating);
        builder.setCancelable(true);
        mRatingBar = (RatingBar) customDialogView.findViewById(R.id.dialog_ratingbar);
  	  	// Presets the bar from the stored percentage, for example "80" becomes 4.0 stars.
  	  	float ratingFloat= Float.parseFloat(convertRatingToStar(ratingSelect));
  	  	LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
  	  	// Puts a color filter on the third layer of the bar's progress drawable.
  	  	stars.getDrawable(2).setColorFilter(0xffffff00, PorterDuff.Mode.SRC_ATOP);
  	  	mRatingBar.setRating(ratingFloat);
  	  	
  	  	builder.setPositiveButton(R.string.search_menu, new  DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton){
              dialog.dismiss();
              // Fractional stars are truncated, so 3.5 becomes 3 and then "60". ratingSelect
              // changes only on confirm, so Cancel keeps the earlier preset.
              int ratingValue = (int)(mRatingBar.getRating());
              ratingSelect = convertStarToRating(String.valueOf(ratingValue));
              doSearch(ratingSelect);
              
          }
  	  	});
  	  	
        builder.setNegativeButton(R.string.cancel, new  DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int whichButton){
               dialog.dismiss();
           }
      });
     
  	  	mSearchRatingDialog = builder.create();
  	  	mSearchRatingDialog.show();

	}
	
	/**
	 * Maps exact multiples of 20 up to 100 to 1 through 5 stars; an empty string or any other
	 * number gives "0", and non-numeric text makes parseInt throw NumberFormatException.
	 */
	private String convertRatingToStar(String rating){
		String starNumber;
		int ratingNumber;
		if(rating.isEmpty()){
			starNumber = "0";
			return starNumber;
		}
		ratingNumber = Integer.parseInt(rating);
		switch(ratingNumber){
	        case 20:
	        	starNumber = "1";
		        break;
	        case 40:
	        	starNumber = "2";
		        break;
	        case 60:
	        	starNumber = "3";
		        break;
	        case 80:
	        	starNumber = "4";
		        break;
	        case 100:
	        	starNumber = "5";
		        break;
        	default:
	        	starNumber = "0";
	        	break;
		}
		return starNumber;
	}
	
	/**
	 * Inverse of convertRatingToStar: 1 through 5 stars give "20" through "100", and any other
	 * count gives "0".
	 */
	private String convertStarToRating(String star){
		int ratingNumber;
		String starRating;
		
		ratingNumber = Integer.parseInt(star);
		switch(ratingNumber){
	        case 1:
	        	starRating = "20";
		        break;
	        case 2:
	        	starRating = "40";
		        break;
	        case 3:
	        	starRating = "60";
		        break;
	        case 4:
	        	starRating = "80";
		        break;
	        case 5:
	        	starRating = "100";
		        break;
	        default:
		        	starRating = "0";
		        	break;
		}
		return starRating;
	}
	
	/**
	 * Left-pads values below 10 with a zero, so 7 becomes "07" and 12 stays "12"; a negative value
	 * would also get the prefix, for example "0-3".
	 */
	public String coverDate(int date){
		String retData = String.valueOf(date);
		if(date < 10){
			retData = "0" + date;
		}
		return retData;
	}
	
	/**
	 * Both handlers are created with the activity, on the main thread, so their messages run
	 * there; this lets onDataStart and onDataComplete be called from any thread.
	 */
	private Handler handlerStarteBusyCursor   = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 if(progressLayoutAll != null)
	             progressLayoutAll.setVisibility(View.VISIBLE);
		 }
	};
	
	private Handler handlerCompleteBusyCursor   = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 if(progressLayoutAll != null)
	             progressLayoutAll.setVisibility(View.INVISIBLE);
		 }
	};
	
	@Override
	public void onDataStart() {
		// Shows the overlay through the handler rather than directly, so the change happens on the
		// main thread.
		handlerStarteBusyCursor.sendEmptyMessage(0);
	}
	
	@Override
	public void onDataComplete() {
		handlerCompleteBusyCursor.sendEmptyMessage(0);
	}

	/**
	 * This screen takes no action on this callback; the same holds for the empty callbacks that
	 * follow.
	 */
	@Override
	public void onItemSelected(int position) {
		
	}

	@Override
	public void onGetNextPage() {
		
	}

	@Override
	public void onNextPageStart() {
		
	}

	@Override
	public void onNextPageComplete() {

	}
	
	/**
	 * Replaces every "+" with "%20", so "a+b" becomes "a%20b"; a null argument throws
	 * NullPointerException.
	 */
	public static String replaceBlank(String str){ 
        if (str.contains("+")){
        	str = str.replace("+", "%20");
        }
        return str;
    }

	@Override
	public void onDeleteComplete() {
		
	}

    @Override
    public void onSearch(int searchMode) {
        
    }

	@Override
	public void onCreateViewModeDialog() {
		createViewModeDialog();
	}

	@Override
	public void enterCollection(Bundle args) {
		// The server is added before the caller's extras, so a "server" key in args would replace
		// it.
		Intent intent = new Intent();
		intent.setClass(this, CollectionVideoActivity.class);
		intent.putExtra("server", selServer);
		intent.putExtras(args);
		startActivity(intent);
	}

	@Override
	public void onAddCollectionFinish(Message msg) {
		
	}

	@Override
	public void onMiniPlayerDataRefresh(ArrayList<VideoEntry> entries) {
		// this screen has no mini player
	}

	@Override
	public void onDisplayVideoDetailInfo(Bundle parms) {
		// The entry is passed through a static setter, and the intent carries only the server and
		// the edit flag; getBoolean gives false when the flag is missing.
		VideoDetailActivity.setVideoItem((VideoEntry) parms.getSerializable("VIDEO"));
		Intent intent = new Intent(this, VideoDetailActivity.class);
		intent.putExtra("server", selServer);
		intent.putExtra("editAuthority", parms.getBoolean("HAS_EDIT_AUTHORITY"));
		startActivity(intent);
	}

	@Override
	public void downloadVideoItem(ArrayList<VideoEntry> fileList) {
		DebugLog.log("[QNAP]---ConditionSearchActivity downloadVideoItem()");
		
		// Runs only when the download check passes and the download service is available;
		// otherwise nothing happens.
		if(Utils.checkDownloadStatus(this, true) == true && mDownloadService != null){
			Intent intents =new Intent(this, DownloadService.class);
			for(int i=0;i<fileList.size();i++){
				VideoEntry bean = fileList.get(i);
				// Each entry becomes a transfer item whose destination is the app's download
				// folder, and it is queued with the current folder path.
				TransferVideoItem fileItem = Utils.toFileItem(bean);
				String localPath = Utils.getDownloadFolder(this);
            	DebugLog.log("[QNAP]---ConditionSearchActivity downloadVideoItem() localPath:" + localPath);
            	fileItem.setDownloadDestPath(localPath);
            	
            	//get current folder path
            	mDownloadService.addDownloadItem(selServer, fileItem, CommonUseResource.getCurrentFolderPath(),true);
            }
			// The service is started and the download center opened after the loop, even when the
			// list is empty.
			startService(intents);
			Intent intentDownloadCenter = new Intent(this, DownloadCenter.class);
	        startActivity(intentDownloadCenter);
		}
	}

	@Override
	public void uploadVideoItem() {
		
	}

}
