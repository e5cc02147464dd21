/*
 * Shows the videos of one collection in a swappable fragment, taking the server and collection
 * title from the launching intent. A view mode dialog sets `displayMode` and the shared
 * `CommonUseResource.NOW_DISPLAY_MODE`. `checkFragmentStatus` then either replaces the fragment
 * through `switchContent` or tells the current grid/list fragment to change layout. The fragments
 * call back through `FragmentCallback` to toggle the progress overlay, open the search, detail and
 * download screens, and request the mode dialog. Static flags in `CommonUseResource` are set on
 * create and search, and reset on resume and destroy.
 */
package com.zendavel.qvideo.activity.collectionvideo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.qvideo.common.VideoEntry;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.BaseActivity;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.search.ConditionSearchActivity;
import com.zendavel.qvideo.activity.detailinfo.VideoDetailActivity;
import com.zendavel.qvideo.adapter.ViewModeAdapter;
import com.zendavel.qvideo.common.CommonUseResource;
import com.zendavel.qvideo.widget.TransferVideoItem;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.fragment.gridlist.VideoGridListFragment;
import com.zendavel.qvideo.fragment.timelineview.TimelineViewFragment;
import com.zendavel.qvideo.service.DownloadService;
import com.zendavel.qvideo.transferstatus.DownloadCenter;
import com.zendavel.qvideo.util.FragmentCallback;
import com.zendavel.qvideo.util.Utils;

import java.util.ArrayList;

public class CollectionVideoActivity extends BaseActivity implements FragmentCallback{
	private Fragment mCurrentFragment;
	public Server selServer = null;
	private Bundle mBundle;
	private String mCollectionTitle = "";
	/**
	 * Mode codes used throughout: 0 grid, 1 list, 2 timeline. The field starts from the shared
	 * static and is updated together with it by the mode dialog.
	 */
	private int displayMode = CommonUseResource.NOW_DISPLAY_MODE;
	private RelativeLayout progressLayoutAll = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collection_video);

		// Set for the activity's lifetime; `onDestroy` clears it along with the current collection
		// id and name.
		CommonUseResource.NOW_ENTER_COLLECTION_VIDEO_ITEM = true;
		checkServiceStatus();
		
		// Get the server and the collection title from the intent
		Intent intent = getIntent();
		if(intent != null){
	    	selServer = (Server) intent.getParcelableExtra("server");
	    	// The extras bundle is kept because `switchContent` later adds the server to it and
	    	// hands it to each fragment as its arguments.
	    	mBundle = intent.getExtras();
	    	if (mBundle != null && mBundle.getString("CollectionTitle") != null) {
	    		mCollectionTitle = mBundle.getString("CollectionTitle");
	    		DebugLog.log("[QNAP]---CollectionVideoActivity mCollectionTitle:" + mCollectionTitle);
	    	}
		}
		
		initLayout();
		getSupportActionBar().setTitle(mCollectionTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
        // The first fragment follows the shared display mode, so the screen opens in the mode last
        // chosen anywhere that writes `NOW_DISPLAY_MODE`.
        Fragment fragment = getViewModeFragment();
        switchContent(fragment);

	}
	
	@Override
	public void onResume(){
		super.onResume();
		DebugLog.log("[QNAP]---CollectionVideoActivity onResume()");
		// Undoes the flag `doSearch` sets, so coming back from the search screen leaves search
		// mode off.
		CommonUseResource.NOW_IN_COLLECTION_VIDEO_SEARCH_MODE = false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
		    // The Up button simply finishes, returning to whatever screen is below in the back
		    // stack.
		    case android.R.id.home:
		        finish();
		        break;
		    default:
		    	result = super.onOptionsItemSelected(item);
		    	break;
	    }
	    
	    return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.log("[QNAP]---CollectionVideoActivity onDestroy()");
		CommonUseResource.NOW_ENTER_COLLECTION_VIDEO_ITEM = false;
		CommonUseResource.CURRENT_COLLECTION_ID = "";
		CommonUseResource.CURRENT_COLLECTION_NAME = "";
	}
	
	private void initLayout(){
		progressLayoutAll = (RelativeLayout)findViewById(R.id.progLayoutAll);
		// An empty listener still makes the overlay consume taps, so views under it can't be used
		// while it is visible.
		progressLayoutAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// Consume clicks while the progress layout is shown
			}
		});
	}
	
	public void createViewModeDialog() {
		// Inflate the view
		View view = LayoutInflater.from(this).inflate(
				R.layout.widget_view_mode, null);

		// Get the view mode adapter
		ViewModeAdapter adapter = new ViewModeAdapter(this);

		// Setup the list on the view
		ListView viewModeList = (ListView) view
				.findViewById(R.id.viewModeListView);
		viewModeList.setAdapter(adapter);

		// Create the dialog
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.view_mode_menu);
		dialog.setView(view);
		final AlertDialog alertDialog = dialog.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();

		// Add a listener to the list view
		viewModeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Do operations
				if (position == 0) {
					// Timeline view
					displayMode = 2;
				} else if (position == 1) {
					// Thumbnail view
					displayMode = 0;
				} else if (position == 2) {
					// List view
					displayMode = 1;
				}
				
				// The shared value is written first so `getViewModeFragment` and other screens
				// reading it agree with the choice now being applied.
				CommonUseResource.NOW_DISPLAY_MODE = displayMode;
				checkFragmentStatus();
				
				// When the operation is finished, dismiss the dialog
				alertDialog.dismiss();
			}
		});
	}
	
    protected Fragment getViewModeFragment() {
        // Get the currently selected view mode
    	int option = CommonUseResource.NOW_DISPLAY_MODE;

        // Determine which view mode to use
        Fragment fragment;
        // Only 0 and 1 give the grid/list fragment; 2 and any other value, including an unexpected
        // one, give the timeline.
        switch (option) {
            case 0:
                fragment = new VideoGridListFragment(CommonResource.CURRENT_OPERACTION_MODE, "", BaseFragment.ViewMode.GRIDVIEW);
                break;
            case 1:
                fragment = new VideoGridListFragment(CommonResource.CURRENT_OPERACTION_MODE, "", BaseFragment.ViewMode.LISTVIEW);
                break;
            case 2:
                fragment = new TimelineViewFragment();
                break;
            default:
                fragment = new TimelineViewFragment();
        }

        return fragment;
    }
    
    public void switchContent(Fragment fragment) {
    	DebugLog.log("[QNAP]---CollectionVideoActivity switchContent()");
    	// Without extras in the intent the fragment gets no arguments, and the server is not
    	// passed to it.
    	if (mBundle != null){
    		mBundle.putParcelable("server", selServer);
    		fragment.setArguments(mBundle);
    	}
    	
    	// `replace` removes whatever fragment was in `content_frame` before adding the new one.
    	getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .setTransition(4096)
                .commit();
        // Tracked so `checkFragmentStatus` can test the current fragment's type.
        mCurrentFragment = fragment;
    } 
    
    /**
     * A new fragment is made only when the current one has the wrong type; for grid and list an
     * existing `VideoGridListFragment` is reused. For example, in grid mode choosing List calls
     * `switchViewMode(LISTVIEW)` on it without a transaction, while choosing Timeline replaces it.
     */
    public void checkFragmentStatus(){
    	if (displayMode == 2){
    		// Timeline mode
            if (!(mCurrentFragment instanceof TimelineViewFragment)){
            	Fragment fragment = new TimelineViewFragment();
            	switchContent(fragment);
            }
    	}else if (displayMode == 0){
    		// Grid view
    		if (!(mCurrentFragment instanceof VideoGridListFragment)){
    			Fragment fragment = new VideoGridListFragment(CommonResource.CURRENT_OPERACTION_MODE, "", BaseFragment.ViewMode.GRIDVIEW);
            	switchContent(fragment);
        	}else{
        		// Switch to Grid view
				VideoGridListFragment gridFragment = (VideoGridListFragment)mCurrentFragment;
				if (gridFragment != null){
					if (displayMode == 0){
						gridFragment.switchViewMode(BaseFragment.ViewMode.GRIDVIEW);
					}else{
						gridFragment.switchViewMode(BaseFragment.ViewMode.LISTVIEW);
					}
				}
        	}
    	}else if (displayMode == 1){
    		// List view
    		if (!(mCurrentFragment instanceof VideoGridListFragment)){
    			Fragment fragment = new VideoGridListFragment(CommonResource.CURRENT_OPERACTION_MODE, "", BaseFragment.ViewMode.LISTVIEW);
            	switchContent(fragment);
        	}else{
        		// Switch to List view
				VideoGridListFragment gridFragment = (VideoGridListFragment)mCurrentFragment;
				if (gridFragment != null){
					if (displayMode == 1){
						gridFragment.switchViewMode(BaseFragment.ViewMode.LISTVIEW);
					}else{
						gridFragment.switchViewMode(BaseFragment.ViewMode.GRIDVIEW);
					}
				}
        	}
    	}
    }

	@Override
	public void onItemSelected(int localId) {
	}

	@Override
	public void onDataComplete() {
		// Hides the overlay that `onDataStart` shows; the null check skips the change if the
		// overlay isn't bound.
		if (null != progressLayoutAll)progressLayoutAll.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onNextPageComplete() {
	}

	@Override
	public void onNextPageStart() {
		//Do nothing
	}

	@Override
	public void onGetNextPage() {
		//Do nothing
	}

	@Override
	public void onDataStart() {
		if (null != progressLayoutAll)progressLayoutAll.setVisibility(View.VISIBLE);		
	}

	@Override
	public void onDeleteComplete() {
		//Do nothing
	}

	@Override
	public void onCreateViewModeDialog() {
		// Create the view mode dialog
		createViewModeDialog();
	}

	@Override
	public void onSearch(int searchMode) {
		// Search the videos
		doSearch(searchMode);
	}
	
	/**
	 * The static flags are set before the search screen starts so it can read them; the intent
	 * carries the server, the current display mode, and `isSearchCollection` set to false.
	 */
	public void doSearch(int searchMode){
		DebugLog.log("[QNAP]---CollectionVideoActivity doSearch()");
		
    	// Create the intent
		Intent intent = new Intent();
		intent.setClass(this, ConditionSearchActivity.class);
		intent.putExtra("server", selServer);
		
		CommonUseResource.NOW_IN_COLLECTION_VIDEO_SEARCH_MODE = true;
		CommonUseResource.NOW_IN_COLLECTION_SEARCH_MODE = false;
		CommonUseResource.IN_ACTION_MODE = 1;
		intent.putExtra("isSearchCollection",false);
		intent.putExtra("displayMode", displayMode);
		intent.putExtra("sortAction", true);
		
		startActivity(intent);
	}

	@Override
	public void onMiniPlayerDataRefresh(ArrayList<VideoEntry> entries) {
		// this screen has no mini player
	}

	@Override
	public void onDisplayVideoDetailInfo(Bundle parms) {
		// The video entry is handed over through a static setter rather than the intent, so it
		// must be set before `startActivity`; the intent carries only the server and the edit
		// flag.
		VideoDetailActivity.setVideoItem((VideoEntry) parms.getSerializable("VIDEO"));
		Intent intent = new Intent(this, VideoDetailActivity.class);
		intent.putExtra("server", selServer);
		intent.putExtra("editAuthority", parms.getBoolean("HAS_EDIT_AUTHORITY"));
		startActivity(intent);
	}

	@Override
	public void downloadVideoItem(ArrayList<VideoEntry> fileList) {
		DebugLog.log("[QNAP]---CollectionVideoActivity downloadVideoItem()");
		// Nothing happens unless `checkDownloadStatus` passes and the download service is bound.
		if(Utils.checkDownloadStatus(this, true))
		{
			if(mDownloadService!=null){
				
				Intent intents = new Intent(this, DownloadService.class);
				// Each entry is converted to a transfer item aimed at the download folder and
				// queued on the service; an empty list still starts the service and opens
				// `DownloadCenter`.
				for(int i =0;i < fileList.size();i++){
					VideoEntry bean = fileList.get(i);						
					TransferVideoItem fileItem = Utils.toFileItem(bean);
					String localPath = Utils.getDownloadFolder(this);
					DebugLog.log("[QNAP]---CollectionVideoActivity downloadVideoItem() localPath:" + localPath);
					fileItem.setDownloadDestPath(localPath);
					mDownloadService.addDownloadItem(selServer,fileItem, CommonUseResource.getCurrentFolderPath(), true);
				}
				
				// The service is started once, after every item is queued.
				startService(intents);
				Intent intentDownloadCenter = new Intent(this, DownloadCenter.class);
				startActivity(intentDownloadCenter);
			}	
		}
	}

	/**
	 * Uploads are not started from this screen; the callback is accepted and ignored.
	 */
	@Override
	public void uploadVideoItem() {
		// Do nothing
		
	}

	@Override
	public void onAddCollectionFinish(Message msg) {
		
	}

	/**
	 * Entering a collection is ignored here because this screen already shows one collection's
	 * contents.
	 */
	@Override
	public void enterCollection(Bundle b) {
		
	}
}
