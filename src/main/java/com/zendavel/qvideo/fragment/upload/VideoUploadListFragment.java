/*
 * Lets the user browse a local folder tree, either the app's download folder or the device's
 * storage volumes, and pick files to send to a server folder. Navigation keeps a display path of
 * the form "/<root label>/..." in mCurrentPath; getRealCurrentPath maps it onto a real filesystem
 * path through mRootFoldersList. refreshList either lists the storage volumes directly or starts a
 * DirectoryScanner, whose result comes back through currentHandler as message 500, and
 * showDirectoryContents then builds the adapter, summary text and breadcrumb slots. Tapping a
 * folder descends into it, and tapping a file selects it and starts the upload. Multi-pick runs
 * inside a support action mode with a running selection count. uploadFilesToServer gathers the
 * selected file paths on a worker thread and hands them through
 * mMultiUploadInitializeFinishHandler to VideoUploadSettingActivity; init must run before
 * refreshList because it creates the handler and root label that refreshList uses.
 */
package com.zendavel.qvideo.fragment.upload;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.activity.upload.VideoUploadSettingActivity;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.SystemConfig;
import com.zendavel.qvideo.fragment.BaseFragment;
import com.zendavel.qvideo.service.UploadService;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.talraren.filemanager.DirectoryContents;
import org.talraren.filemanager.DirectoryScanner;
import org.talraren.filemanager.IconifiedText;
import org.talraren.filemanager.IconifiedTextListAdapter;
import org.talraren.filemanager.IconifiedTextView;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class VideoUploadListFragment extends BaseFragment implements AdapterView.OnItemLongClickListener{

	/**
	 * Argument key read in onAttach to choose the browsing root; its values are the two MODE_
	 * constants below, and a missing key yields 0, the download-folder mode.
	 */
	public static final String PARAM_MODE = "MODE";
	public static final int MODE_PATH_UPLOAD_FROM_DOWNLOAD_FOLDER = 0;
	public static final int MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER = 1;
	/**
	 * Request code passed to startActivityForResult when the finish handler opens the upload
	 * settings screen.
	 */
	public static final int REQUEST_UPLOAD_SETTING = 10;

	private Activity mActivity = null;
	private View mRootView = null;
	private UploadService mUploadService = null;
	/**
	 * Created in init; DirectoryScanner posts its results here, and they are forwarded to the
	 * fragment's own handleMessage.
	 */
	private Handler currentHandler = null;
	private MimeTypes mMimeTypes = null;
	private int mMode = 0;
	/**
	 * Real filesystem roots for the current mode, rebuilt by resetRootFoldersList: one entry in
	 * download mode, one per storage path in storage mode. getRealCurrentPath returns null while
	 * this list is empty.
	 */
	private List<String> mRootFoldersList = new ArrayList<String>();
	/**
	 * Localized label used as the first segment of every display path, so the root display path is
	 * "/" + this label.
	 */
	private String mRootPathName = null;
	/**
	 * Display path such as "/<label>/Movies", not a filesystem path; null or empty means the root,
	 * and setPath fills it in as "/<label>".
	 */
	private String mCurrentPath = null;
	/**
	 * Mirrors the choice mode last passed to setListChoiceMode; itemOnClickEvent reads it to
	 * choose between navigate/upload and toggling a checkbox.
	 */
	private int mChoiceMode = 0;
	
	/**
	 * The scan currently in flight, if any; it is cleared when results arrive or when back cancels
	 * it, and refreshList flags the old one before starting a new one.
	 */
	private DirectoryScanner mDirectoryScanner = null;
	/**
	 * Rows handed to the list adapter, in the order storage entries, folders, files; cleared and
	 * rebuilt on every refresh.
	 */
	private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
	List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
	List<IconifiedText> mListSdCard = new ArrayList<IconifiedText>();
	private boolean mNoMedia = false;
	private boolean mWritableOnly = false;
	
	private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
	/**
	 * Contextual action bar that is open only during multi-pick; null otherwise.
	 */
	private ActionMode mActionMode = null;
	/**
	 * Number of selected files while the action mode is open; toggles move it by one, select-all
	 * sets it outright, and entering multi-pick resets it to 0.
	 */
	private int mSelectCount = 0;
	/**
	 * Non-null while the upload path list is being gathered, which stops a second gathering thread
	 * from starting; the finish handler clears it.
	 */
	private Thread multiUploadInitialThread = null;
	/**
	 * Server-side target folder from the "folderPath" argument; it is forwarded in the bundle to
	 * the settings screen.
	 */
	private String mUploadTargetPath ="";
	private String mCollectionId = "";
	private String mCollectionName = "";
	
	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.hd_upload_file_list;
	}

	@Override
	public String getActionBarTitleString() {
		return getActivity().getString(R.string.upload);
	}

	@Override
	public String getActionBarSubtitleString() {
		return null;
	}
	
	@Override
	protected boolean init(ViewGroup rootView) {
		// Expects the arguments bundle to be present, since the target folder and collection
		// values are read from it unconditionally.
		mActivity = getActivity();
		mRootView = rootView;
		mUploadTargetPath = getArguments().getString("folderPath");
		mCollectionId = getArguments().getString("collectionId");
		mCollectionName = getArguments().getString("collectionName");
		setActionBarDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	protected void deinit() {

	}

	@Override
	public void onAttach(Activity activity){
		// The mode is read here so that it is already set when onStart calls init, which picks the
		// root label and roots from it.
		super.onAttach(activity);
		if(getArguments() != null){
			mMode = getArguments().getInt(PARAM_MODE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// init runs on every start, so the handler, MIME table and listeners are rebuilt and the
		// list returns to single-pick mode each time; the list is only rescanned once storage
		// permission is granted.
		init();
		checkStoragePermission(isGranted -> {
			if(isGranted) {
				refreshList();
			}
		});
	}

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.log("onDestroy");
		   if (mActionMode != null) {
			   mActionMode.finish();
	        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_menu_upload_file_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Skips menu setup when called before init has stored the activity.
		if(mActivity == null){
			return;
		}

		// While the action mode is open the edit item keeps its current visibility; outside it,
		// edit is shown only when the current folder holds at least one file, and
		// showDirectoryContents re-runs this check after each scan.
		if(mActionMode == null){
			boolean isNonEmptyFileSize = mListFile != null && mListFile.size() > 0;

			int[] menuIds = { 
					R.id.action_edit,
			};

			MenuItem menuItem = null;
			for (int menuId : menuIds) {
				menuItem = menu.findItem( menuId);
				if (menuItem != null) {
					menuItem.setVisible( isNonEmptyFileSize);
				}	
			}
		}
		
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {

	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Refresh rescans the current folder and edit enters multi-pick; both cases still fall
		// through to the superclass.
		switch (item.getItemId()){
		case R.id.action_refresh:
			refreshList();
			break;
		case R.id.action_edit: 
			changePickMode(PickMode.MODE_MULTI_PICK);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean processBackPressed(){
		return false;
	}
	
	/**
	 * Back handling in order: close the action mode if open; otherwise cancel any running scan,
	 * return to single-pick, and climb one level unless already at the root. Example:
	 * "/Local/Movies/Trips" becomes "/Local/Movies" and the key is consumed; at "/Local", or with
	 * no path yet, it returns false so the host handles back.
	 */
	public boolean keyDownEvent(int keyCode, KeyEvent event) {
		if (event.KEYCODE_BACK == keyCode) {
			if(mActionMode != null){
				mActionMode.finish();
				return true;
			}
			else{
				if( mDirectoryScanner != null ){
					mDirectoryScanner.cancel = true;
					mDirectoryScanner = null;
				}
				if( currentPickMode != PickMode.MODE_SINGLE_PICK ){
					changePickMode(PickMode.MODE_SINGLE_PICK);
				}
				
				if (mCurrentPath != null && mCurrentPath.length() > 0 && !mCurrentPath.equals("/" + mRootPathName)) {		
					// Drops the last segment by cutting at the final slash, so the result is still
					// a display path that getRealCurrentPath can map.
					mCurrentPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf("/"));
					refreshList();
					return true;
				} 
			}
		}
		return false;
	}
	
	private void init(){
		// When the service is not yet available it is started, and mUploadService stays null for
		// this pass because the assignment happened inside the condition.
		if( (mUploadService = CommonResource.getUploadService() ) == null )
			CommonResource.startUploadService(getActivity());

		// A Handler built this way binds to the looper of the calling thread, so scan results are
		// handled on the thread that runs onStart.
		currentHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				VideoUploadListFragment.this.handleMessage(msg);
			}
		};
		getMimeTypes();
		// Roots are rebuilt before the label is chosen; a mode value other than the two constants
		// leaves the label unchanged.
		resetRootFoldersList();
		switch (mMode) {
		case MODE_PATH_UPLOAD_FROM_DOWNLOAD_FOLDER:
			mRootPathName = mActivity.getString(R.string.localFolder);
			break;
		case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:
			mRootPathName = mActivity.getString(R.string.str_sd_card);
			break;
		default:
			break;
		}
		// Each breadcrumb slot routes taps to pathEvent, which works out the target folder from
		// the tapped slot.
		int[] pathIds = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
		for (int id : pathIds) {
			View pathView = mRootView.findViewById(id);
			if (pathView != null) {
				pathView.setOnClickListener(pathEvent);
			}
		}
		ListView list = getListView();
		if(list != null){
			list.setOnItemLongClickListener(this);
		}
		
		GridView gridView = (GridView)mRootView.findViewById(R.id.MediaCenterGridView);
		if(gridView != null){
			gridView.setOnItemLongClickListener(this);
		}
		// Starts in single-pick with the list in CHOICE_MODE_NONE; this also finishes any action
		// mode left from before.
		changePickMode(PickMode.MODE_SINGLE_PICK);
	}
	/**
	 * Loads the MIME table that DirectoryScanner uses; a parse or read failure becomes a
	 * RuntimeException, so a broken resource stops the fragment from starting.
	 */
	private void getMimeTypes(){
		// Parse MimeTypes.xml
		MimeTypeParser mtp = new MimeTypeParser();
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			mMimeTypes = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		}
	}
	
	 /**
	  * Clears every list and detaches the adapters first so stale rows are not shown while a new
	  * scan runs. Storage mode at the top level (no real path) lists the existing storage volumes
	  * synchronously as folders; any other case starts a DirectoryScanner thread on the real path,
	  * whose result arrives later as message 500. Exceptions are only logged.
	  */
	 private void refreshList(){
	    	try
	    	{
	    		DebugLog.log("++++++");
		    	// Refresh the data on the list
		    	if( mDirectoryScanner != null)
				{
		    		// Signals a still-running previous scan to stop before a new one replaces it
		    		// below.
		    		mDirectoryScanner.cancel = true;
				}
		        
				DebugLog.log("directoryEntries.clear(), mListDir.clear(), mListFile.clear(), mListSdCard.clear()");
				directoryEntries.clear();
				mListDir.clear();
				mListFile.clear();
				mListSdCard.clear();
				 
				mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(View.GONE);
				QCL_File currentDirectory = null;

				setListAdapter(null);
				setGridAdapter(null);
				// Roots are read again on each refresh, so the volume list reflects the storage
				// present now.
				resetRootFoldersList();
				String tempPath = getRealCurrentPath();
		    	// A null real path in storage mode means the display path is the root, or that it
		    	// matched no volume, in which case getRealCurrentPath has already reset it to
		    	// null.
		    	if( tempPath == null && mMode == MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER){
		    		Drawable folderIcon = null;
		    		
		    		ArrayList<IconifiedText> listSdCard = new ArrayList<IconifiedText>();
		    		List<IconifiedText> listDir = new ArrayList<IconifiedText>();
		    		ArrayList<IconifiedText> listFile = new ArrayList<IconifiedText>();
		    		
		    		folderIcon = getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
		    		
		    		QCL_StorageHelper.determineStorageOptions(mActivity);
		    		for(int h=0;h<QCL_StorageHelper.getPaths().length;h++){
		    			QCL_File f = new QCL_File(mActivity, QCL_StorageHelper.getPaths()[h]);
		    			if(f.exists()){
		    				String absolutePath = f.getAbsolutePath();
		    				// Each volume row stores its parent directory as the item's absolute
		    				// path; click handlers with no real current path use it, so
		    				// "/storage/sdcard1" resolves as parent "/storage" plus name
		    				// "sdcard1".
		    				listDir.add(new IconifiedText( 
		    						f.getName(),
		    						"",
		    						folderIcon, 
		    						new Date(f.lastModified()), 
		    						f.isDirectory(),
		    						absolutePath.substring(0, absolutePath.lastIndexOf("/"))));
		    			}
		    		}
					// Wraps the volume rows in a DirectoryContents and renders them at once,
					// skipping the scanner thread.
					DirectoryContents contents = new DirectoryContents();
					contents.listSdCard = listSdCard;
					contents.listDir = listDir;
					contents.listFile = listFile;
					showDirectoryContents(contents);
		    	}
		    	else
		    	{
			    	// In download mode the real path is null only when no root folder was found,
			    	// and the scanner then receives a null directory.
			    	if (tempPath != null)
			    		currentDirectory = new QCL_File(mActivity, tempPath);
					DebugLog.log("mDirectoryScanner = new DirectoryScanner()");
					DebugLog.log("currentDirectory: " + currentDirectory);
					DebugLog.log("mSdCardPath: ");
					DebugLog.log("directoriesOnly: " + false);
					DebugLog.log("mWritableOnly: " + mWritableOnly);
					// Passes the MIME table, the writable-only flag and false for
					// directories-only, as the log lines above record; results return through
					// currentHandler.
					mDirectoryScanner = new DirectoryScanner(currentDirectory, mActivity, currentHandler, mMimeTypes, "",mWritableOnly,false);
					DebugLog.log("mDirectoryScanner.start()");
					mDirectoryScanner.start();
					
					DebugLog.log("------");
		    	}
				
	    	}catch (Exception e) {
				DebugLog.log(e);
			}
	    }
	    
	    private void handleMessage(Message msg){
	    	// Message 500 carries a DirectoryContents; 502 refreshes the rows only when it carries
	    	// an object; other codes are ignored.
	    	switch (msg.what)
			{
	    		// directory contents ready
	    		case 500:{
					showDirectoryContents((DirectoryContents) msg.obj);
					break;
	    		}
	    		// icon update
	    		case 502:{
					if( msg.obj != null )
						notifyIconChanged();
					break;
				}
	    		default:
	    			break;
			}
	    }
	    /**
	     * Appends src to dest in index order; src must not be null.
	     */
	    private void addAllElements(List<IconifiedText> dest, List<IconifiedText> src){
			int size = src.size();
			for( int i = 0; i < size; i++)
				dest.add(src.get(i));
		}
	    /**
	     * Takes the scan's lists by reference in place of the cleared ones, so all three must be
	     * non-null (only listDir is checked, and only for logging). Clearing mDirectoryScanner
	     * first means a later back press no longer tries to cancel a finished scan. Rows are
	     * appended to directoryEntries, which refreshList emptied before the scan started.
	     */
	    private void showDirectoryContents(DirectoryContents msg){
	    	try{
	    		mDirectoryScanner = null;
	    		
				if (msg.listDir != null)
					DebugLog.log("contents.listDir.size(): " + msg.listDir.size());
				mListSdCard = msg.listSdCard;
				mListDir = msg.listDir;
				mListFile = msg.listFile;
				mNoMedia = msg.noMedia;
				
	    		directoryEntries.ensureCapacity( mListSdCard.size() +  mListDir.size() +  mListFile.size());
	    		addAllElements(directoryEntries, mListSdCard);
	    		addAllElements(directoryEntries, mListDir);
	    		addAllElements(directoryEntries, mListFile);
	    		// Re-runs onPrepareOptionsMenu so the edit item follows the new file count.
	    		mActivity.invalidateOptionsMenu() ;
	    		// setPath turns an empty display path into "/<label>" and redraws the breadcrumb
	    		// slots.
	    		setPath();
	    		// Exactly one of the list and the empty-folder notice is shown, depending on
	    		// whether any rows exist.
	    		mRootView.findViewById(R.id.MediaCenterListLayout).setVisibility(directoryEntries.size() > 0?View.VISIBLE:View.GONE);
	    		mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout).setVisibility(directoryEntries.size() > 0?View.GONE:View.VISIBLE);
	    		if(directoryEntries.size() > 0){
		    		String folders = "";
					String files = "";
					String space = "";
		    		// Builds the summary line; for example 3 folders and 1 file give "3 folders, 1
		    		// file". The plural string is used only for counts above 1, and the comma
		    		// appears only when both parts are non-empty.
		    		if(mListDir.size() > 0){
						folders = mListDir.size() + " " + getString(mListDir.size()>1?R.string.folders:R.string.folder);
					}
					if(mListFile.size() > 0){
						space = (folders.length()>0?", ":"");
						files = mListFile.size() + " " + getString(mListFile.size()>1?R.string.files:R.string.file);
					}
		    		
		    		String str = folders + space +  files;
		    		((TextView)mRootView.findViewById(R.id.FileNumbers)).setText(str);
		    		
		    		// A new adapter is built per refresh, and row-view clicks go through
		    		// itemOnClickEvent.
		    		IconifiedTextListAdapter listAdapter = new IconifiedTextListAdapter(mActivity);
		    		listAdapter.setListItems(directoryEntries, hasListTextFilter());
		    		listAdapter.setOnClickListener(itemOnClickEvent);
		    		
		        	setListAdapter(listAdapter);
	    		}
	    	}catch (Exception e) {
				DebugLog.log(e);
			}
	    }
	    
	    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View item) {
				// Returns false, so a long press is not consumed by this listener.
				return false;
			}
		};
		
		View.OnClickListener itemOnClickEvent = new View.OnClickListener() {
			@Override
			public void onClick(final View item) {
				// Outside multi-pick a click navigates or uploads; in multi-pick it toggles the
				// row's selection.
				if(mChoiceMode == ListView.CHOICE_MODE_NONE)
					itemOnClickProcess(item);
				else
					updateItemCheckedStatus(item);
			}

		};
		
		AdapterView.OnItemClickListener listViewOnItemClickEvent = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				DebugLog.log("1213  -  - listViewOnItemClick position: " + position);
				itemOnClickProcess(view);
			}

		};

		/**
		 * Receives the worker thread's result: code 0 with a bundle opens the upload settings
		 * screen, and any other code only closes the loading dialog. The thread reference is
		 * cleared first so another upload can be started.
		 */
		private Handler mMultiUploadInitializeFinishHandler = new Handler(){

	        @Override
	        public void handleMessage(Message msg) {
	            try{
	            	multiUploadInitialThread = null;
	                showLoadingDialog(false);
	                final int status = msg.what;
	                if(status == 0){
		                Intent intent = new Intent();
		                intent.putExtra("server", VideoUploadListFragment.this.currentServer);
		                // Merges the worker's bundle, holding "srcUploadPathList" and
		                // "folderPath", into the intent next to the "server" extra.
		                intent.putExtras(msg.getData());
		                intent.setClass(mActivity, VideoUploadSettingActivity.class);
		                // The collection id and name are added only when the global operation mode
		                // is 4.
		                if(CommonResource.CURRENT_OPERACTION_MODE == 4){
		                	intent.putExtra("collectionId",mCollectionId);
		                	intent.putExtra("collectionName",mCollectionName);
		                }
		                startActivityForResult(intent, REQUEST_UPLOAD_SETTING);
	                }
	            }catch(Exception e){
	            	DebugLog.log(e);
	            }
	        }
	    };

		 /**
		  * Gathers the selected file paths on a worker thread; a call made while a gathering
		  * thread is still running is ignored. Each selected non-folder row becomes real path +
		  * "/" + name, so "clip.mp4" under "/storage/sdcard1/DCIM" gives
		  * "/storage/sdcard1/DCIM/clip.mp4". An empty selection or any exception sends code 1,
		  * which just closes the dialog.
		  */
		 protected void uploadFilesToServer(String folderPath)
		    {
		    	if(multiUploadInitialThread == null){
		        	showLoadingDialog(true);
		        	multiUploadInitialThread = new Thread(new Runnable(){
			    		public void run()
			    		{
			    			try
			    			{
			    				String currentPath = getRealCurrentPath();
			    				ArrayList<String> listItemPath = new ArrayList<String>();
			    				IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter)getListAdapter();
			    				
			    				// With no adapter the count is 0, which ends as an empty selection
			    				// and code 1.
			    				final int N = listAdapter==null?0:listAdapter.getCount();
			    				
			    				for (int i = 0; i < N; i++) {
			    					IconifiedText item;
			    					item = (IconifiedText)listAdapter.getItem(i);
			    					if (!item.isDirectory() && item.isSelected()) {   						
			    						listItemPath.add(currentPath + "/" + item.getText());
			    			   		}
			    				}
			    				if(listItemPath.size() == 0){
			    					mMultiUploadInitializeFinishHandler.sendEmptyMessage(1);
			    					return;
			    				}
			    				
			    				Message msg = new Message();
			    				msg.what = 0;
			    				Bundle bundle = new Bundle();
			    				bundle.putStringArrayList("srcUploadPathList", listItemPath);
			    				bundle.putString("folderPath", mUploadTargetPath);
			    				msg.setData(bundle);
			    				mMultiUploadInitializeFinishHandler.sendMessage(msg);
			    			}
			    			catch(Exception e)
			    			{
			    				DebugLog.log(e);
			    				mMultiUploadInitializeFinishHandler.sendEmptyMessage(1);
			    			}
			    		}
		    		});
		    		multiUploadInitialThread.start();
		    	}
		    }
		
		 private void showLoadingDialog(boolean isVisible){
			 	CommonResource.showCustomProgressDialog(VideoUploadListFragment.this.getActivity(),isVisible, null);
		    }
		 
		 private void notifyIconChanged(){
			 notifyListDataSetChanged();
		 }
		
		 /**
		  * Multi-pick turns off long click, routes row clicks to the toggle listener, shows
		  * checkboxes and disables folder selection; CHOICE_MODE_NONE restores long click, routes
		  * rows to singleEvent and hides checkboxes. mChoiceMode is stored before the switch, so
		  * any other value updates it but changes nothing else.
		  */
		 private void setListChoiceMode(int choiceMode){
			 	final ListView listView = getListView();
				if(listView != null){

					IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter)listView.getAdapter();
					mChoiceMode = choiceMode;
					switch (choiceMode) {
						case ListView.CHOICE_MODE_MULTIPLE:
							listView.setChoiceMode(choiceMode);
							listView.setLongClickable(false);
							listView.setOnItemClickListener(updateItemCheckedStatusEvent);
							if(listAdapter != null){	
								listAdapter.enableCheckBox(true);
								listAdapter.enableFolderSelect(false);
								listAdapter.setOnClickListener(itemOnClickEvent);
							}
							break;
						case ListView.CHOICE_MODE_NONE:
							listView.setChoiceMode(choiceMode);
							// Sets the same adapter again so the list rebinds its rows under the
							// new choice mode.
							listView.setAdapter(listView.getAdapter());
							listView.setLongClickable(true);
							listView.setOnItemClickListener(singleEvent);
							if(listAdapter != null){
								listAdapter.enableCheckBox(false);
								listAdapter.enableFolderSelect(true);
								listAdapter.setOnClickListener(itemOnClickEvent);
				      		}	
							break;
						default:
							return ;
					}
					notifyListDataSetChanged();
				}
		    }
		 
		 private ListView getListView(){
			return (ListView)mRootView.findViewById(R.id.MediaCenterListView);
		 }
		 
		 private ListAdapter getListAdapter(){
			 final ListView listView = getListView();
			 if(listView != null)return  listView.getAdapter(); 
			 return null;
		 }
		 
		 private void setListAdapter(ListAdapter listAdapter){
			 final ListView listView = getListView();
			 if(listView != null)
				 listView.setAdapter(listAdapter);
		 }
		 
		 private void setListItemChecked(int position,boolean isChecked){
			 final ListView listView = getListView();
			 if(listView != null)
			 {
				 listView.setItemChecked(position,isChecked);
			 }
		 }
		 
		 /**
		  * Assumes the list's adapter is a BaseAdapter, which holds for the
		  * IconifiedTextListAdapter set in showDirectoryContents.
		  */
		 private void notifyListDataSetChanged(){
			 if(getListAdapter() != null)
				 ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
		 }
		 
		 private boolean hasListTextFilter(){
			 final ListView listView = getListView();
			 if(listView != null)
			 {
				 return listView.hasTextFilter();		 
			 }
			 return  false;
		 }
		 
		 private CharSequence getListTextFilter(){
			 final ListView listView = getListView();
			 if(listView != null)
			 {
				 return listView.getTextFilter();
			 }
			 return null;
		 }
		 
		 private ListAdapter getGridAdapter(){
			 GridView gridView = (GridView)mRootView.findViewById(R.id.MediaCenterGridView);
			 if(gridView != null)
				 return gridView.getAdapter();
			 return null;
		 }
		 private void setGridAdapter(ListAdapter gridAdapter){
			 GridView gridView = (GridView)mRootView.findViewById(R.id.MediaCenterGridView);
			 if(gridView != null)
				 gridView.setAdapter(gridAdapter);
		 }
		 
		 /**
		  * Download mode gets the single download path from SystemConfig; storage mode re-detects
		  * storage and adds every reported path, and a null path array leaves the list empty.
		  */
		 private void resetRootFoldersList(){
			 mRootFoldersList.clear();
			 switch(mMode){
				case MODE_PATH_UPLOAD_FROM_DOWNLOAD_FOLDER:{
					mRootFoldersList.add(SystemConfig.getDownloadPath(mActivity));
					break;
				}
				case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:{
			    	QCL_StorageHelper.determineStorageOptions(mActivity);
			    	if(QCL_StorageHelper.getPaths() != null){
			    		for(int i=0;i<QCL_StorageHelper.getPaths().length;i++){	    		
			    			mRootFoldersList.add(QCL_StorageHelper.getPaths()[i]);
			    		}
			    	}
				}
			 }
		 }
		 
		 /**
		  * Maps the display path to a real one and may reset mCurrentPath as a side effect.
		  * Download mode swaps the "/<label>" prefix for the root, so "/Local/Movies" under root R
		  * gives R + "/Movies". Storage mode returns null at the root; otherwise each volume's
		  * display prefix is "/<label>/<last segment of volume path>", so "/SD/sdcard1/DCIM" with
		  * volume "/storage/sdcard1" gives "/storage/sdcard1/DCIM".
		  */
		 private String getRealCurrentPath(){
			 if(mRootFoldersList.size() <= 0){
				 return null;
			 }
			 switch(mMode){
				case MODE_PATH_UPLOAD_FROM_DOWNLOAD_FOLDER:
					if (mCurrentPath != null && mCurrentPath.length() > 0){
						return mRootFoldersList.get(0) + mCurrentPath.substring(("/" + mRootPathName).length());
					}
					else{
						return mRootFoldersList.get(0);
					}
				case MODE_PATH_UPLOAD_FROM_SD_CARD_FOLDER:{
					if (mCurrentPath != null && mCurrentPath.length() > 0 && !mCurrentPath.equals("/" + mRootPathName)) {		
		    			QCL_StorageHelper.determineStorageOptions(mActivity);
			    		for(int h = 0;h<QCL_StorageHelper.getPaths().length;h++){
			    			String absolutePath = QCL_StorageHelper.getPaths()[h];
			    			String standardPath = "/"+mRootPathName+absolutePath.substring(absolutePath.lastIndexOf("/"));
			    			if(mCurrentPath.equals(standardPath)||mCurrentPath.startsWith(standardPath + "/")){
			    				return mCurrentPath.replace(standardPath, absolutePath);
			    			}
			    		}
			    		// With no matching volume the display path is dropped, so the next setPath
			    		// shows the root again and null is returned.
			    		mCurrentPath = null;
					}
				}
			 }
			return null;
			 
		 }
		 /**
		  * Fills four breadcrumb slots from the display path; splitting "/L/a/b" gives ["", "L",
		  * "a", "b"], so slot h shows element h. With more than four segments the last four are
		  * shown: "/L/a/b/c/d" splits into six parts, so slot 1 shows "a" and slot 4 shows "d".
		  * Slots past the last segment are hidden, and only slots with h below length minus 2 are
		  * focusable.
		  */
		 private void setPath(){
	    	int[] currentPathsIdList = {R.id.CurrentPath,R.id.CurrentPath2,R.id.CurrentPath3,R.id.CurrentPath4};
	    	if(mCurrentPath == null || mCurrentPath.length() <= 0){
	    		mCurrentPath = "/"+mRootPathName;
	    	}
	    	String tempCurrentPath = mCurrentPath;
	    	DebugLog.log("tempCurrentPath = " + tempCurrentPath);
	    	
	    	String[] contextSplit = tempCurrentPath.split("/");
			for(int h=1;h<=currentPathsIdList.length ;h++){
				TextView currentPathTextView = (TextView)mRootView.findViewById(currentPathsIdList[h-1]);
				if(contextSplit.length > 1 && h < contextSplit.length){
					currentPathTextView.setVisibility(View.VISIBLE);
					if(h < contextSplit.length-2){
						currentPathTextView.setFocusable(true);
					}else{
						currentPathTextView.setFocusable(false);
					}
					
					if(currentPathsIdList.length > contextSplit.length-1){
						currentPathTextView.setText(contextSplit[h]);
					}else{
						currentPathTextView.setText(contextSplit[contextSplit.length-(currentPathsIdList.length-(h))-1]);
					}
				}else{
					currentPathTextView.setVisibility(View.INVISIBLE);
					currentPathTextView.setFocusable(false);
				}
			}
		 }
		 
		 /**
		  * Slot position plus one gives k; a view that is not a slot gives 5 and the fourth slot
		  * gives 4, and neither navigates because k must be below 4. With at most four segments,
		  * tapping the slot of the current folder does nothing, and any other slot keeps the first
		  * k segments, so slot 1 on "/L/a/b" gives "/L". With more segments the shown offset is
		  * added, so slot 1 on "/L/a/b/c/d" gives "/L/a".
		  */
		 private android.view.View.OnClickListener pathEvent = new android.view.View.OnClickListener() {
	         public void onClick(View v) {
	           
	            
	             int viewID = v.getId();
	             // Leaves multi-pick before moving so selections do not carry into another folder.
	             if(currentPickMode != PickMode.MODE_SINGLE_PICK){
	            	 changePickMode(PickMode.MODE_SINGLE_PICK);
	             }
	             
	             if(mCurrentPath == null || mCurrentPath.length() <= 0){
	            	 mCurrentPath =  "/"+mRootPathName;
	             }
				
	            String[] contextSplit = mCurrentPath.split("/");
	            
	            int[] currentPathsIdList = {R.id.CurrentPath,R.id.CurrentPath2,R.id.CurrentPath3,R.id.CurrentPath4};
	        	int k = currentPathsIdList.length;
	        	for(int h=0;h<currentPathsIdList.length ;h++){
	        		if(viewID == currentPathsIdList[h]){
	        			k = h;
	        			break;
	        		}
	        	}
	        	k += 1;
	        	int i = 0;
	        	if(k < currentPathsIdList.length){
	        		if(currentPathsIdList.length >= contextSplit.length-1){
	        			if(k == contextSplit.length-1){
	                		return;
	                	}
	        			if(k < contextSplit.length-1){
		        			String newCurrentPath="";
		        			while(i <= k-1){
		        				newCurrentPath+= "/"+contextSplit[i+1];
		        				i++;
		        			}
		        			mCurrentPath = newCurrentPath;
							refreshList();
	        			}	        			
	        		}else{
	        			String newCurrentPath="";
	        			while(i <= k-1+(contextSplit.length-currentPathsIdList.length-1)){
	        				newCurrentPath+= "/"+contextSplit[i+1];
	        				i++;
	        			}
	        			mCurrentPath = newCurrentPath;
						refreshList();
	        		}	        		
	        	}
	        }
	    };
	    
	    /**
	     * Row listener in single-pick mode. The item's stored parent path is used when there is no
	     * real current path, at the storage-volume top level. A folder is appended to the display
	     * path and rescanned; a file clears every row's selection, selects only itself and starts
	     * the upload.
	     */
	    private AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
		    public void onItemClick(final AdapterView<?> av, View v, int position, long id){
		    	IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter)getListAdapter();
		        if ( listAdapter == null )
		            return;
		        // Get the item that was clicked
		        IconifiedText iconifiedText = (IconifiedText) listAdapter.getItem(position);
		        String path = null;
		        String currentPath = getRealCurrentPath();
		        path = currentPath==null?iconifiedText.getAbsolutePath():currentPath;
		        
		        if (new QCL_File(mActivity, path, iconifiedText.getText()).isDirectory()) {
		        	mCurrentPath += "/"+iconifiedText.getText();
		        	refreshList();
		        } else {
		        	for (int i = 0; i < listAdapter.getCount(); i++)
		        		((IconifiedText) listAdapter.getItem(i)).setSelected(false);
		        	iconifiedText.setSelected(true);
		        	uploadFilesToServer(mUploadTargetPath);
		        }
		    }
		};
		
		/**
		 * Row listener in multi-pick mode: folders are refused with a toast and unchecked, while
		 * files flip their selection and move the count by one.
		 */
		private AdapterView.OnItemClickListener updateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
		    public void onItemClick(final AdapterView<?> av, View v, int position, long id){
		    	IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter)getListAdapter();
		        if ( listAdapter == null )
		            return;
		        // Get the item that was clicked
		        IconifiedText iconifiedText = (IconifiedText) listAdapter.getItem(position);
		        String path = null;
		        String currentPath = getRealCurrentPath();
		        path = currentPath==null?iconifiedText.getAbsolutePath():currentPath;
		        
		        if (new QCL_File(mActivity, path, iconifiedText.getText()).isDirectory()) {
		        	Toast.makeText(mActivity, mActivity.getString(R.string.str_cannot_upload_folder), Toast.LENGTH_SHORT).show();
		        	setListItemChecked(position, false);
		        } else {
		        	iconifiedText.setSelected(!iconifiedText.isSelected());
		        	mSelectCount += iconifiedText.isSelected()?1:-1;
		        	selectCountChanged(mSelectCount);
		        }
		        notifyListDataSetChanged();
		    }
		};
	    
	   
	    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

	       
	        @Override
	        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	            // inflate contextual menu
	            mode.getMenuInflater().inflate(R.menu.cab_upload_files_list_actions, menu);
	            return true;
	        }
	        
	        @Override
	        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
	        	// Upload is visible only when at least one file is selected; selectCountChanged
	        	// invalidates the mode so this is re-evaluated.
	        	int[] menuIds = { 
						R.id.action_upload,												
	        						};

				MenuItem menuItem = null;
				for (int menuId : menuIds) {
					menuItem = menu.findItem( menuId);
					if (menuItem != null) {
						menuItem.setVisible( mSelectCount > 0);
					}	
				}
	            return true;
	        }

	        @SuppressWarnings("deprecation")
			@Override
	        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	            switch (item.getItemId()) {
	            
	            // Works as a toggle: if any file is unselected, every file is selected, otherwise
	            // every file is deselected; folders are left alone. With 3 files of which 2 are
	            // selected the count becomes 3, and pressing again makes it 0.
	            case R.id.action_select_all:
	            	boolean isSelectAll = false;
	            	int selectCount = 0;
					IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter)getListAdapter();
					final int N = listAdapter==null?0:listAdapter.getCount();
					for (int i = 0; i < N; i++) {
						IconifiedText iconifiedText = (IconifiedText)listAdapter.getItem(i);
						if (!iconifiedText.isDirectory() && !iconifiedText.isSelected()) {
							isSelectAll = true;
							break;
						}
					}    	
			        for (int i = 0; i < N; i++) {
	            		 IconifiedText iconifiedText = (IconifiedText)listAdapter.getItem(i);
						 if (!iconifiedText.isDirectory()) {
			            		 iconifiedText.setSelected(isSelectAll);
			            		 setListItemChecked(i, isSelectAll);
			            		 if(isSelectAll){
			            			 selectCount++;
			            		 }
			            	
						 }
	            	}
			        selectCountChanged(selectCount);
			        notifyListDataSetChanged();
	            	return true;
	          
	                
	            case R.id.action_upload: 	         
	            	uploadFilesToServer(mUploadTargetPath);
	                return true;
	          
	            default:
	                break;
	            }
	            return false;
	        }

	      
	        @Override
	        public void onDestroyActionMode(ActionMode mode) {
	        	// Only reacts to the mode this fragment opened. mActionMode is nulled before
	        	// calling changePickMode, so the single-pick branch does not finish the same mode
	        	// again; every row is then deselected and unchecked.
	        	if(mActionMode == mode){
	        		mActionMode = null;
			        
		        	IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter)getListAdapter();
		        	final int N = listAdapter==null?0:listAdapter.getCount();
		        	for (int i = 0; i < N; i++) {
		        		IconifiedText item = (IconifiedText)listAdapter.getItem(i);
		        		item.setSelected(false);
		        		setListItemChecked(i, false);
		        	}
		        	
		            if(currentPickMode == PickMode.MODE_MULTI_PICK){
		            	changePickMode(PickMode.MODE_SINGLE_PICK);
		            }
	        	}
	           
	        }
	    };
		
	    private enum PickMode{
	    	MODE_SINGLE_PICK,
	    	MODE_MULTI_PICK
	    }
	    
	    /**
	     * Multi-pick resets the count, opens the action mode (the host must be an
	     * AppCompatActivity) and switches the list to multiple choice; single-pick finishes any
	     * open mode and restores single-choice rows. currentPickMode is updated last, and only for
	     * the two known modes.
	     */
	    private void changePickMode(PickMode pickMode){
	    	
	    	switch (pickMode) {
			case MODE_MULTI_PICK:
				mSelectCount = 0;
				mActionMode = ((AppCompatActivity)mActivity).startSupportActionMode(mActionModeCallback);
				setListChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				break;
			case MODE_SINGLE_PICK:
				if(mActionMode != null){
					mActionMode.finish();
				}
				setListChoiceMode(ListView.CHOICE_MODE_NONE);
				break;
			default:
				return;
	    	}
			
			currentPickMode = pickMode;
		}
	    
	    /**
	     * Row-view counterpart of singleEvent, taking the position from the IconifiedTextView;
	     * unlike singleEvent it selects the file without clearing other rows first.
	     */
	    private void itemOnClickProcess(View v){
	    	IconifiedTextView itemview = (IconifiedTextView)v;
	    	int position = itemview.getPosition();
	    	IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter)getListAdapter();
	        if ( listAdapter == null )
	            return;
	        // Get the item that was clicked
	        IconifiedText iconifiedText = (IconifiedText) listAdapter.getItem(position);
	        String path = null;
	        String currentPath = getRealCurrentPath();
	        path = currentPath==null?iconifiedText.getAbsolutePath():currentPath;
	        
	        if (new QCL_File(mActivity, path, iconifiedText.getText()).isDirectory()) {
	        	mCurrentPath += "/"+iconifiedText.getText();
	        	refreshList();
	        } else {
	        	iconifiedText.setSelected(true);
	        	uploadFilesToServer(mUploadTargetPath);
	        }
	    }
	    
	    /**
	     * Row-view counterpart of updateItemCheckedStatusEvent, with the same folder refusal and
	     * count update.
	     */
	    private void updateItemCheckedStatus(View v){
		    	IconifiedTextView itemview = (IconifiedTextView)v;
		    	int position = itemview.getPosition();
		    	IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter)getListAdapter();
		        if ( listAdapter == null )
		            return;
		        // Get the item that was clicked
		        IconifiedText iconifiedText = (IconifiedText) listAdapter.getItem(position);
		        String path = null;
		        String currentPath = getRealCurrentPath();
		        path = currentPath==null?iconifiedText.getAbsolutePath():currentPath;
		        
		        if (new QCL_File(mActivity, path, iconifiedText.getText()).isDirectory()) {
		        	Toast.makeText(mActivity, mActivity.getString(R.string.str_cannot_upload_folder), Toast.LENGTH_SHORT).show();
		        	setListItemChecked(position, false);
		        }
		        else {
		        	iconifiedText.setSelected(!iconifiedText.isSelected());
		        	mSelectCount += iconifiedText.isSelected()?1:-1;
		        	selectCountChanged(mSelectCount);
		        }
		        notifyListDataSetChanged();
		    }
	    
	    private void selectCountChanged(int selectCount){

	    	// Outside the action mode the count is not stored, since no title or upload item
	    	// exists to show it.
	    	if(mActionMode == null){
	    		return;
	    	}
	    	mSelectCount = selectCount;
			// The title shows the count, or nothing when it is zero or below.
			mActionMode.setTitle(mSelectCount <= 0?null:String.valueOf(mSelectCount));

			// hide unavailable options
			  mActionMode.invalidate();
	    }

		@Override
		protected void doConfigurationChanged(Configuration newConfig) {

		}
		
		/**
		 * Long-pressing a file enters multi-pick with that file checked; changePickMode resets the
		 * count to 0 and selectCountChanged(1) then sets it to 1. Long-pressing a folder only
		 * shows a toast. The press is consumed in every case, including when no adapter exists.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
	    	IconifiedTextListAdapter listAdapter = (IconifiedTextListAdapter)getListAdapter();
	        if ( listAdapter == null )
	            return true;
	        // Get the item that was clicked
	        IconifiedText iconifiedText = (IconifiedText) listAdapter.getItem(position);
	        String path = null;
	        String currentPath = getRealCurrentPath();
	        path = currentPath==null?iconifiedText.getAbsolutePath():currentPath;
	        
	        if (new QCL_File(mActivity, path, iconifiedText.getText()).isDirectory()) {
	        	Toast.makeText(mActivity, mActivity.getString(R.string.str_cannot_upload_folder), Toast.LENGTH_SHORT).show();
	        } else {
	        	changePickMode(PickMode.MODE_MULTI_PICK);
	        	iconifiedText.setSelected(true);
	        	setListItemChecked(position, true);
	        
	        	selectCountChanged(1);
	        	notifyListDataSetChanged();
	        }
			return true;
		}

}
