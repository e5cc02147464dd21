/*
 * Shows the contents of a local folder, starting at the app's download path, as a list or a grid.
 * The user can walk into subfolders, go back with the back key or the four-slot breadcrumb bar,
 * open files with an ACTION_VIEW intent, and multi-select items for deletion. The current folder
 * is kept as a LinkedList of path pieces whose first entry is the download folder. Each navigation
 * step edits that list, hands it to FileListManagerUtil and starts a BackgroundOperationTask that
 * lists the folder off the UI thread. onPostExecute applies the result only if the task's path
 * still matches the current folder; it then wires click listeners for the current pick mode and
 * fills the two shared adapters. Multi-pick mode runs inside a support ActionMode, and when that
 * mode is destroyed the fragment returns to single pick.
 */
package com.zendavel.qvideo.filelistmanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.common.errorhandling.ErrorHandlingContext;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.lanmetro.common.library.datastruct.QCL_FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.debugtools.DebugLog;
import com.zendavel.qvideo.MainVideoActivity;
import com.zendavel.qvideo.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class FileListManagerFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener {
	public static Uri outputFileUri;
	/**
	 * These paging counters are static, so every instance of this fragment shares them.
	 * setFileList compares them to choose between the folder/file summary and a "more" label.
	 * Entering a folder and refreshing both reset showStart to 0 and showCount to
	 * DEFAULT_SHOW_ITEM_COUNT.
	 */
	public static int totalItem = 0;
	public static int showStart = 0;
	public static int showCount = 500;
	public static int cacheCount = 0;
	private LinearLayout listViewLayout = null;
	private RelativeLayout noticeTextViewLayout = null;
	private TextView numberofFiles = null;
	private final static int DEFAULT_SHOW_ITEM_COUNT = 500;

	/**
	 * The first entry is the download folder path with no trailing slash, and each later entry is
	 * "/" plus a subfolder name. Joining the entries in order therefore gives the absolute folder
	 * path, as initViewComponents does.
	 */
	private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();

	private enum PickMode {
		MODE_SINGLE_PICK, MODE_MULTI_PICK
	}

	/**
	 * Only pickModeEvent and resetToSinglePickMode change this. Its ordinal is what the adapters
	 * receive through setMode and their constructors, so the enum order (single 0, multi 1)
	 * matters.
	 */
	private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

	private ErrorHandlingContext mErrorHandlingContext = null;
	private BackgroundOperationTask mBackgroundTask = null;
	private LayoutInflater mInflater;

	private MimeTypes mMimeTypes;

	private View mRootView = null;

	/**
	 * init sets this just before it starts the first listing. The onResume that follows the first
	 * onStart then only clears the flag instead of listing the same folder a second time; later
	 * resumes relist silently.
	 */
	private boolean mIsOnCreateCalled = false;
	private boolean mInit = false;
	private boolean refreshFlag = false;
	private boolean FilterList;

	private static final int MULTI_DEL = 0;
	/**
	 * Item ids for the long-press context menu. onContextItemSelected maps them to
	 * FILE_DETAIL_CMD_* values.
	 */
	private static final int MENU_OPEN = 2;
	private static final int MENU_SEND = 3;

	private static final int MENU_DELETE = 4;
	private static final int MENU_RENAME = 5;

	/**
	 * Item count of the last listing applied while no ActionMode was active. onPrepareOptionsMenu
	 * uses it to show or hide the view, edit and sorting items.
	 */
	private int mFileCount = 0;
	private int mSelectCount = 0;
	private int showUpperMenu = View.GONE;

	private String mDownloadFolderPath = null;
	private String currentPath = "";
	private String filter_key = "";
	private InputMethodManager imm;

	public FileListManagerFragment() {
		super();
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log("[QNAP]---onCreate()");
		setHasOptionsMenu(true);

		// set Context
		mActivity = (AppCompatActivity) getActivity();

		// The list-or-grid choice is read from the private preferences file and defaults to list
		// view.
		SharedPreferences preferences = mActivity.getSharedPreferences("filelist_manager_preferences",
				Context.MODE_PRIVATE);
		mListViewType = preferences.getBoolean("is_list_view", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragement_file_list_manager, container, false);
		return mRootView;
	}

	@Override
	public void onFileInfoClick(boolean isFolder, int position, QCL_FileItem item, Drawable drawable, QCL_Server server,
			QCL_Session session) {
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugLog.log("[QNAP]---onStart()");
		// init needs mRootView from onCreateView, so it runs on the first onStart rather than in
		// onCreate, and mInit keeps it from running again.
		if (!mInit) {
			init();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.log("[QNAP]---onResume()");
		try {
			if (!mIsOnCreateCalled) {
				// Silent mode skips the progress dialog, so coming back to the screen relists the
				// current folder without blocking the user.
				BackgroundOperationTask task = new BackgroundOperationTask(FileListManagerUtil.getCurrentFolderPath(),
						null);
				task.mSilentMode = true;
				task.execute("doListItemsInCurrentPath");
			} else {
				mIsOnCreateCalled = false;
			}
		} catch (NullPointerException e) {
			DebugLog.log(e);
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.log("[QNAP]---onDestroy()");
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	private void init() {
		DebugLog.log("[QNAP]---init()");
		mInit = true;

		mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
		mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);

		// A column count of zero or less leaves the grid at its layout default.
		if (mGridViewNumColumns > 0) {
			mGridView.setNumColumns(mGridViewNumColumns);
		}

		displayFilesByViewType();
		numberofFiles = (TextView) mRootView.findViewById(R.id.FileNumbers);
		mListView.setFooterDividersEnabled(true);
		listViewLayout = (LinearLayout) mRootView.findViewById(R.id.MediaCenterListLayout);
		noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
		showSingleSelectMode();

		mErrorHandlingContext = new ErrorHandlingContext();
		mInflater = LayoutInflater.from(mActivity);
		getMimeTypes();
		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// -1 means there is no scroll position to restore after the next listing.
		resumePosition = -1;

		mDownloadFolderPath = FileListManagerUtil.getDownloadPath(mActivity);

		// Drops one trailing slash, so "/x/Download/" becomes "/x/Download". Later path pieces
		// start with "/", and setPath and pathEvent replace this exact string with the localized
		// folder name. The length check keeps charAt off an empty string.
		if (mDownloadFolderPath.length() > 0 && mDownloadFolderPath.charAt(mDownloadFolderPath.length() - 1) == '/') {
			mDownloadFolderPath = mDownloadFolderPath.substring(0, mDownloadFolderPath.length() - 1);
		}

		if (!TextUtils.isEmpty(mDownloadFolderPath)) {
			File downloadFolder = new File(mDownloadFolderPath);

			// Gives up only when the folder is missing and cannot be created. The isDirectory
			// check covers a folder that appeared between exists and mkdirs. After this early
			// return mInit is already true, so init is not retried and no listing is started here.
			if (!downloadFolder.exists()
					&& !(downloadFolder.mkdirs() || downloadFolder.isDirectory())) {
				int stringId = mActivity.getApplicationInfo().labelRes;
				String appName = mActivity.getString(stringId);
				Toast.makeText(mActivity, getString(R.string.no_available_storage, appName), Toast.LENGTH_SHORT).show();
				return;
			}

			// The path list starts with the download folder as its only entry; this is the root
			// that the back key never pops.
			mLinkedCurrentFolderPath.add(mDownloadFolderPath);
			FileListManagerUtil.setCurrentFolderPath(mLinkedCurrentFolderPath);

			initViewComponents();

			DebugLog.log("[QNAP]---CommonResource.getCurrentFolderPath(): "
					+ FileListManagerUtil.getCurrentFolderPath());
			DebugLog.log("[QNAP]---start refreshing list: "
					+ "new BackgroundOperationTask().execute(\"doListItemsInCurrentPath\")");

			// Set before the task starts, so the onResume that comes right after this onStart does
			// not start a duplicate listing.
			mIsOnCreateCalled = true;
			(new BackgroundOperationTask(FileListManagerUtil.getCurrentFolderPath(), null))
					.execute("doListItemsInCurrentPath");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.filelist_manager_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (mActivity != null) {
			// The options menu is left alone while an ActionMode is active. Otherwise, view and
			// edit are shown only for a non-empty listing, and sorting only when there are at
			// least two items.
			if (mActionMode == null) {
				int[] menuIds = { R.id.action_view, R.id.action_edit, R.id.action_sorting };

				boolean visible = mFileList != null && mFileCount > 0;

				for (int i = 0; i < menuIds.length; i++) {
					MenuItem item = menu.findItem(menuIds[i]);

					if (item != null) {
						if (menuIds[i] == R.id.action_sorting) {
							item.setVisible(mFileCount > 1);
						} else {
							item.setVisible(visible);

							if (menuIds[i] == R.id.action_view) {
								// The icon shows the mode the button switches to: a grid icon
								// while the list is shown.
								item.setIcon((mListViewType) ? R.drawable.ic_action_view_as_grid
										: R.drawable.ic_action_view_as_list);
							}
						}
					}
				}
			}

			super.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int fileIndex = menuInfo.position;
		// The menu position indexes mFileList directly, so the menu must have been opened on the
		// listing that is still current. Only type "Folder" counts as a folder here, while
		// setFileList also counts "QSyncFolder".
		final QCL_FileItem currentFile = mFileList.get(fileIndex);
		boolean folderType = currentFile.getType().equals("Folder");
		int fileCommand;

		switch (item.getItemId()) {
		case MENU_OPEN:
			fileCommand = FILE_DETAIL_CMD_OPEN;
			break;
		case MENU_SEND:
			fileCommand = FILE_DETAIL_CMD_SHARE_FILE;
			break;
		case MENU_RENAME:
			fileCommand = FILE_DETAIL_CMD_RENAME;
			break;
		case MENU_DELETE:
			fileCommand = FILE_DETAIL_CMD_DELETE;
			break;
		default:
			return false;
		}

		doFileDetailCommand(folderType, fileIndex, fileCommand);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_view:
			// Every branch, including the handled ones, still falls through to super so that the
			// host activity sees the item too.
			viewTypeChanged(!mListViewType);
			break;

		case R.id.action_edit:
			if (mActionMode == null) {
				// Only enters multi pick; while an ActionMode is open the edit item does nothing.
				pickModeEvent.onClick(null);
			}
			break;

		case R.id.action_refresh:
			enterRefreshEvent.onClick(null);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true when the back key was used to go up one folder. It returns false at the
	 * download root, after optionally finishing the activity, so the caller can apply its default
	 * back handling.
	 */
	public boolean keyDownEvent(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			ret = true;

			if (mBackgroundTask != null) {
				mBackgroundTask.cancel(true);
				mBackgroundTask = null;
			}

			resumePosition = -1;

			// At "/" or "" the pick mode is left as it is. initViewComponents never leaves
			// currentPath empty, because it turns an empty join into "/".
			if (currentPath.equals("/") || currentPath.equals("")) {

			} else {
				resetToSinglePickMode();
			}

			// Pops one level, for example ["/x/Download", "/a", "/b"] becomes ["/x/Download",
			// "/a"]. The listing for the parent then replaces the current one.
			if (mLinkedCurrentFolderPath.size() > 1) {
				mLinkedCurrentFolderPath.removeLast();
				FileListManagerUtil.setCurrentFolderPath(mLinkedCurrentFolderPath);

				if (mBackgroundTask != null) {
					mBackgroundTask.cancel(true);
					mBackgroundTask = null;
				}

				(new BackgroundOperationTask(FileListManagerUtil.getCurrentFolderPath(), null))
						.execute("doListItemsInCurrentPath");
			} else {
				if (FileListManagerUtil.SUPPORT_ACTION_HOME_KEY_TO_FINISH) {
					mActivity.finish();
				}

				ret = false;
			}
			break;
		}

		return ret;
	}

	public void onDownloadFolderClicked() {
		DebugLog.log("[QNAP]---onDownloadFolderClicked()");
		// currentPickMode is only ever assigned enum constants, so this check always passes and
		// the reset always runs.
		if (currentPickMode != null) {
			resetToSinglePickMode();
		}

		// Rebuilds the path list as the download folder alone, dropping every subfolder level.
		mLinkedCurrentFolderPath.clear();
		mLinkedCurrentFolderPath.add(mDownloadFolderPath);
		FileListManagerUtil.setCurrentFolderPath(mLinkedCurrentFolderPath);

		if (mBackgroundTask != null) {
			mBackgroundTask.cancel(true);
			mBackgroundTask = null;
		}

		(new BackgroundOperationTask(FileListManagerUtil.getCurrentFolderPath(), null))
				.execute("doListItemsInCurrentPath");
	}

	private void initViewComponents() {
		// Joins the path pieces into an absolute path; an empty list gives "/". For example
		// ["/x/Download", "/a"] gives "/x/Download/a". The result then drives the breadcrumb bar.
		String folderPath = "";

		for (String path : mLinkedCurrentFolderPath)
			folderPath += path;

		if (folderPath.equals(""))
			folderPath = "/";

		currentPath = folderPath;
		initListView();
		setPath();
	}

	private void initListView() {
		DebugLog.log("[QNAP]---show listview");

		if (listViewLayout != null) {
			listViewLayout.setVisibility(View.VISIBLE);
		}

		if (noticeTextViewLayout != null) {
			noticeTextViewLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fills the four breadcrumb views from currentPath. The download prefix is shown as the
	 * localized folder name, and split("/") leaves an empty first element. With "/Download/a" the
	 * split is ["", "Download", "a"]: views 1 and 2 show "Download" and "a", and views 3 and 4 are
	 * hidden.
	 */
	private void setPath() {
		int mPathIDs[] = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
		String downloadPath = mDownloadFolderPath;
		String tempCurrentPath = currentPath;
		tempCurrentPath = tempCurrentPath.replace(downloadPath,
				"/" + getResources().getString(R.string.download_folder));
		DebugLog.log("[QNAP]---tempCurrentPath = " + tempCurrentPath);
		String path[] = tempCurrentPath.split("/");

		for (int i = 1; i <= mPathIDs.length; i++) {
			TextView tv = (TextView) mRootView.findViewById(mPathIDs[i - 1]);

			// i starts at 1 because path[0] is the empty piece before the leading slash.
			if (path.length > 1 && i < path.length) {
				tv.setVisibility(View.VISIBLE);

				// Show the last path segments when the path is deeper than the available views
				if (mPathIDs.length >= path.length - 1) {
					tv.setText(path[i]);
				} else {
					// With "/Download/a/b/c/d/e" the split has 7 elements, more than 4 views can
					// hold. View i then shows path[7 - 4 + i - 1], so the views show b, c, d and
					// e.
					tv.setText(path[path.length - mPathIDs.length + i - 1]);
				}

				tv.setOnClickListener(pathEvent);
			} else {
				tv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Jumps to the folder of a clicked breadcrumb. It rebuilds the clicked path from the same
	 * split that setPath used, then turns it back into path pieces rooted at the real download
	 * folder.
	 */
	private View.OnClickListener pathEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (currentPickMode != null) {
				resetToSinglePickMode();
			}

			String downloadPath = mDownloadFolderPath;
			String tempCurrentPath = currentPath;
			tempCurrentPath = tempCurrentPath.replace(downloadPath,
					"/" + getResources().getString(R.string.download_folder));
			String path[] = tempCurrentPath.split("/");

			int mPathIDs[] = { R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4 };
			int index;

			// Finds which breadcrumb view was clicked. index ends at 4 if the id matches none of
			// them.
			for (index = 0; index < mPathIDs.length && id != mPathIDs[index]; index++)
				;

			// The fourth view (index 3) and an unmatched id fall outside this test, so clicking
			// them does nothing.
			if (index + 1 < mPathIDs.length) {
				tempCurrentPath = "";

				if (mPathIDs.length >= path.length - 1) {
					// In the non-overflow case, the view holding the last path piece is the
					// current folder, so clicking it does nothing.
					if (index + 1 == path.length - 1) {
						return;
					} else {
						// Keeps pieces 1 to index+1. With ["", "Download", "a", "b"], a click on
						// index 1 gives "/Download/a".
						for (int i = 0; i <= index; i++)
							tempCurrentPath += "/" + path[i + 1];
					}
				} else {
					// In the overflow case the views are shifted, so the count is offset the same
					// way setPath does it. With 7 pieces and index 0, pieces 1 to 3 give
					// "/Download/a/b", which is the folder view 0 shows.
					for (int i = 0; i <= path.length - 1 - mPathIDs.length + index; i++)
						tempCurrentPath += "/" + path[i + 1];
				}

				String[] currentFolderPathArray = tempCurrentPath.split("/");
				mLinkedCurrentFolderPath.clear();
				mLinkedCurrentFolderPath.add(mDownloadFolderPath);

				// Element 0 is empty and element 1 is the localized download name, which was
				// replaced by the real download path above, so copying starts at 2.
				for (int i = 2; i < currentFolderPathArray.length; i++)
					mLinkedCurrentFolderPath.add("/" + currentFolderPathArray[i]);

				FileListManagerUtil.setCurrentFolderPath(mLinkedCurrentFolderPath);

				if (mBackgroundTask != null) {
					mBackgroundTask.cancel(true);
					mBackgroundTask = null;
				}

				(new BackgroundOperationTask(FileListManagerUtil.getCurrentFolderPath(), null))
						.execute("doListItemsInCurrentPath");
			}
		}
	};

	public static int resumePosition = -1;
	private QCL_FileItem currentFile;

	private AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The bound comes from the list adapter's count while the item comes from mFileList;
			// the adapters are given mFileList as their data.
			if (position >= 0 && position < mFileListAdapter.getCount()) {
				QCL_FileItem fileItem = mFileList.get(position);

				if (fileItem != null) {
					DebugLog.log("[QNAP]---fileItem.getName(): " + fileItem.getName());
					currentFile = fileItem;

					if (!fileItem.getType().equals("Folder")) {
						// A file is resolved as name inside its stored path and handed to
						// openFile.
						openFile(new File(fileItem.getPath(), fileItem.getName()));
					} else {
						// Entering a subfolder appends one path piece. It also resets paging and
						// the saved scroll position before listing the new folder.
						mLinkedCurrentFolderPath.add("/" + fileItem.getName());
						FileListManagerUtil.setCurrentFolderPath(mLinkedCurrentFolderPath);
						showStart = 0;
						showCount = DEFAULT_SHOW_ITEM_COUNT;
						resumePosition = -1;

						if (mBackgroundTask != null) {
							mBackgroundTask.cancel(true);
							mBackgroundTask = null;
						}

						(new BackgroundOperationTask(FileListManagerUtil.getCurrentFolderPath(), null))
								.execute("doListItemsInCurrentPath");
					}
				}
			}
		}
	};

	/**
	 * Toggles the selection of one row in multi-pick mode and recounts the selection for the
	 * ActionMode title.
	 */
	private AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ViewHolder mHolder = ((ViewHolder) view.getTag());
			mHolder.cBox.toggle();
			MultiSelectAdapter mListViewAdapter;

			if (mListViewType) {
				mListViewAdapter = mFileListAdapter;
			} else {
				mListViewAdapter = mFileGridAdapter;
			}

			// The checkbox is forced to the opposite of the adapter's stored state whatever the
			// toggle did, so the adapter, not the view, decides the new state.
			mHolder.cBox.setChecked(!mListViewAdapter.isSelected(position));

			if (mListViewAdapter != null) {
				int mCount = mListViewAdapter.getCount();
				int mCount2 = 0;
				mListViewAdapter.setSelected(position, mHolder.cBox.isChecked());

				// Recounts by scanning every position rather than adjusting a running total. For
				// example, 10 rows with 3 marked gives mCount2 = 3.
				for (int i = 0; i < mCount; i++) {
					if (mListViewAdapter.isSelected(i)) {
						mCount2++;
					}
				}

				// Both views are kept in step, so switching between list and grid keeps the same
				// checked rows.
				mListView.setItemChecked(position, mHolder.cBox.isChecked());
				mGridView.setItemChecked(position, mHolder.cBox.isChecked());
				selectCountChanged(mCount2);
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A long press enters multi pick and marks the pressed row in one step. Returning true
			// consumes the long press.
			pickModeEvent.onClick(null);
			onUpdateItemCheckedStatusEvent.onItemClick(parent, view, position, id);
			return true;
		}
	};

	private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			int id = v.getId();

			// Only the list and the grid get this menu.
			if (id == mListView.getId() || id == mGridView.getId()) {
				File file;
				AdapterView.AdapterContextMenuInfo info;
				QCL_FileItem fileItem;

				try {
					info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					fileItem = mFileList.get(info.position);
					file = FileListManagerUtil.getFile(mActivity, fileItem.getPath(), fileItem.getName());
				} catch (ClassCastException e) {
					DebugLog.log(e);
					return;
				}

				menu.setHeaderTitle(fileItem.getName());

				// Folders get a folder icon and no send entry; files get an icon from their type
				// plus a send entry. Rename and delete are offered for both.
				if (file.isDirectory()) {
					menu.setHeaderIcon(getResources().getDrawable(R.drawable.ico_folder));
				} else {
					menu.setHeaderIcon(MultiIconUtil.getIconFilterDrawable(fileItem, mActivity));
					menu.add(0, MENU_SEND, 0, R.string.str_send);
				}

				menu.add(0, MENU_RENAME, 0, R.string.menu_rename);
				menu.add(0, MENU_DELETE, 0, R.string.delete);
			}
		}
	};

	private View.OnClickListener pickModeEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches between single and multi pick. Nothing happens unless the listing has at
			// least one item and the adapter for the current view type exists.
			if (mListView != null && mFileList != null && mFileList.size() >= 1) {
				MultiSelectAdapter mAdapter;

				if (mListViewType) {
					mAdapter = mFileListAdapter;
				} else {
					mAdapter = mFileGridAdapter;
				}

				if (mAdapter != null) {
					switch (currentPickMode) {
					case MODE_SINGLE_PICK:
						currentPickMode = PickMode.MODE_MULTI_PICK;
						showMultiSelectMode();
						break;

					case MODE_MULTI_PICK:
						currentPickMode = PickMode.MODE_SINGLE_PICK;
						showSingleSelectMode();
						break;
					}

					try {
						// The adapter gets the new mode and redraws its rows, which brings the
						// checkboxes in or out.
						mAdapter.setMode(currentPickMode.ordinal());
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						DebugLog.log(e);
						return;
					}
				}
			}
		}
	};

	private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Saves the first visible row plus one so a later listing can scroll back near it, for
			// example 12 gives 13. At the top it stores -1. This listener is detached while a
			// listing loads and reattached at the end of onPostExecute, so the view resets in
			// between do not overwrite the saved value.
			if (firstVisibleItem > 0) {
				resumePosition = firstVisibleItem + 1;
			} else {
				resumePosition = -1;
			}

			DebugLog.log("[QNAP]---resumePosition: " + resumePosition + ", firstVisibleItem: " + firstVisibleItem);
		}
	};

	/**
	 * One named step a BackgroundOperationTask can run on its worker thread.
	 */
	public interface doBackgroundOperation {
		abstract void invoke();
	}

	/**
	 * Runs one named operation on a worker thread and applies the resulting file list on the UI
	 * thread. mCurrentPath is the folder current when the task was built. At completion it is
	 * compared with the folder current at that moment, and a stale result leaves the view
	 * unchanged.
	 */
	private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<QCL_FileItem>> {
		private ProgressDialog mProgressDialog;
		private String mCurrentPath = "";
		/**
		 * In silent mode no progress dialog is shown and the path views are only refreshed once
		 * the result arrives.
		 */
		private boolean mSilentMode = false;
		private Bundle mBundle = null;

		/**
		 * Maps each operation name accepted by execute to its step; every task instance gets its
		 * own map.
		 */
		private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();

		private ArrayList<QCL_FileItem> mTaskFileList = null;
		private int mErrorCode = 0;

		public static final int SUCCESS = 0;
		public static final int PERMISSION_DENIED = 1;

		public static final String PARAM_DELETE_PATH = "deletePath";
		public static final String PARAM_DELETE_FILE = "deleteFile";
		public static final String PARAM_RENAME_PATH = "renamePath";
		public static final String PARAM_RENAME_OLD_FILE = "renameOldFile";
		public static final String PARAM_RENAME_NEW_FILE = "renameNewFile";
		public static final String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
		public static final String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";

		public BackgroundOperationTask(String strCurrentPath, Bundle bundle) {
			mCurrentPath = strCurrentPath;
			mBundle = bundle;

			mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
			mOperationMap.put("doDeletePath", new doDeletePath());
			mOperationMap.put("doRenamePath", new doRenamePath());
			mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
		}

		@Override
		protected void onPreExecute() {
			DebugLog.log("[QNAP]---onPreExecute() called");
			super.onPreExecute();

			try {
				if (!mSilentMode) {
					initViewComponents();

					// The dialog can be cancelled with back but not by touching outside it.
					// Dismissing it for any reason cancels this task.
					mProgressDialog = ProgressDialog.show(mActivity, null, getResources().getString(
							R.string.loading), true, true);
					mProgressDialog.setCancelable(true);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							cancel(true);
						}
					});

					// Scroll listeners are removed so that resetting the views during the load
					// cannot overwrite resumePosition.
					if (mListView != null) {
						mListView.setOnScrollListener(null);
					}

					if (mGridView != null) {
						mGridView.setOnScrollListener(null);
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
				// If setup fails the task is cancelled, so onPostExecute is skipped and
				// onCancelled runs instead.
				cancel(true);
			}

			DebugLog.log("[QNAP]---onPreExecute() left");
		}

		@Override
		protected ArrayList<QCL_FileItem> doInBackground(String... currentOperation) {
			DebugLog.log("[QNAP]---doInBackground(String... currentOperation) called");

			try {
				if (currentOperation[0] != null) {
					// The shared error context is created or reset before each operation.
					if (mErrorHandlingContext == null) {
						mErrorHandlingContext = new ErrorHandlingContext();
					} else {
						mErrorHandlingContext.reset();
					}

					DebugLog.log("[QNAP]---currentOperation: " + currentOperation[0]);
					// An operation name missing from the map causes a NullPointerException. It is
					// caught below, and the task then returns whatever mTaskFileList holds, which
					// is null if no step ran.
					mOperationMap.get(currentOperation[0]).invoke();
				} else {
					DebugLog.log("[QNAP]---Shall not happen! currentOperation[0] is null!");
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}

			if (mTaskFileList != null) {
				DebugLog.log("[QNAP]---BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
			}

			return mTaskFileList;
		}

		@Override
		protected void onCancelled() {
			DebugLog.log("[QNAP]---onCancelled() called");

			// A silent task cancels without touching the views. Otherwise, the lists are cleared
			// and the cancelled notice is shown only if the task's folder is still the current
			// one; the dialog is always closed.
			if (!mSilentMode) {
				if (mCurrentPath.equals(FileListManagerUtil.getCurrentFolderPath())) {
					if (mTaskFileList != null && mTaskFileList.size() > 0) {
						mTaskFileList.clear();
					}

					if (mFileList != null) {
						DebugLog.log("[QNAP]---Calling mFileList.clear()");
						mFileList.clear();
					}

					initCancelledNoticeView();
				}

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				mProgressDialog = null;
			}

			refreshFlag = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<QCL_FileItem> fileList) {
			DebugLog.log("[QNAP]---onPostExecute() called");
			super.onPostExecute(fileList);

			if (!isCancelled()) {
				// The result is handed to FileListManagerUtil even when it belongs to a folder
				// that is no longer current.
				FileListManagerUtil.setFileList(fileList);

				if (fileList != null) {
					DebugLog.log("[QNAP]---fileList.size(): " + fileList.size());
				}

				boolean doUpdateView = false;

				if (mCurrentPath.equals(FileListManagerUtil.getCurrentFolderPath())) {
					doUpdateView = true;
				}

				if (doUpdateView) {
					if (mSilentMode) {
						initViewComponents();
					}

					// Rewires both views for the current pick mode, because a reload can finish
					// after the mode changed.
					switch (currentPickMode) {
					case MODE_SINGLE_PICK:
						mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						mListView.setAdapter(mListView.getAdapter());
						mListView.setLongClickable(true);
						mListView.setOnItemClickListener(singleEvent);
						mListView.setOnScrollListener(null);
						mGridView.setAdapter(mGridView.getAdapter());
						mGridView.setLongClickable(true);
						mGridView.setOnItemClickListener(singleEvent);
						mGridView.setOnScrollListener(null);
						break;

					case MODE_MULTI_PICK:
						mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						mListView.setLongClickable(false);
						mListView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);
						mListView.setOnScrollListener(null);
						mGridView.setLongClickable(false);
						mGridView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);
						mGridView.setOnScrollListener(null);
						break;
					}

					// size() >= 0 holds for any list, so only a null result goes to the no-file
					// notice here. An empty list goes on to setFileList, which shows the same
					// notice.
					if (fileList != null && fileList.size() >= 0) {
						sortingFile(fileList);
						setFileList(fileList, 0);
					} else {
						initNoFileNoticeView();
					}

					refreshFlag = false;

					// While an ActionMode is open the options menu is not rebuilt and mFileCount
					// keeps its old value.
					if (mActionMode == null) {
						mFileCount = (fileList == null) ? 0 : fileList.size();
						mActivity.supportInvalidateOptionsMenu();
					}
				}

				DebugLog.log("[QNAP]---resumePosition: " + resumePosition);

				// Runs whether or not the view was updated. A saved position is used only while it
				// is inside the list; otherwise both views scroll to the top.
				if (resumePosition != -1 && resumePosition < mListView.getCount()) {
					mListView.setSelection(resumePosition);
					mGridView.setSelection(resumePosition);
				} else {
					mListView.setSelection(0);
					mGridView.setSelection(0);
				}

				// Reattached only now, after the selection calls above have moved the views.
				mListView.setOnScrollListener(scrollEvent);
				mGridView.setOnScrollListener(scrollEvent);

				if (!mSilentMode) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						DebugLog.log("[QNAP]---mProgressDialog.dismiss()");
						mProgressDialog.dismiss();
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		private class doListItemsInCurrentPath implements doBackgroundOperation {
			@Override
			public void invoke() {
				if (mActivity != null) {
					SharedPreferences preferences = mActivity.getSharedPreferences(
							"filelist_manager_preferences", Context.MODE_PRIVATE);

					if (preferences != null) {
						if (preferences.getInt("show_hidden_files", 0) == 1) {
						}
					}
				}

				// Lists mCurrentPath through LocalFileListController and leaves the result in
				// mTaskFileList, which doInBackground returns.
				mTaskFileList = LocalFileListController.getFileListInFolder(mCurrentPath, mActivity, null);
			}

		}

		private class doDeletePath implements doBackgroundOperation {
			@Override
			public void invoke() {
			}
		}

		private class doRenamePath implements doBackgroundOperation {
			@Override
			public void invoke() {
			}
		}

		private class doMultipleDeletion implements doBackgroundOperation {
			@Override
			public void invoke() {
			}
		}
	}

	/**
	 * Acts as select all or clear all for the adapter of the current view type, then updates the
	 * checked rows and the ActionMode title.
	 */
	private View.OnClickListener multi_allEvent = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			MultiSelectAdapter multiAdapterList;

			if (mListViewType) {
				multiAdapterList = mFileListAdapter;
			} else {
				multiAdapterList = mFileGridAdapter;
			}

			if (multiAdapterList != null) {
				boolean len1;
				len1 = true;
				int mCount = multiAdapterList.getCount();
				int mCount2 = 0;

				// len1 stays true only if every row is selected. An empty adapter also leaves it
				// true, and the loops below then do nothing.
				for (int i = 0; i < mCount; i++) {
					if (!multiAdapterList.isSelected(i)) {
						len1 = false;
					}
				}

				// If all rows were selected they are all cleared; otherwise every row is selected.
				// For example, 3 rows with 2 selected gives 3 selected.
				if (len1) {
					for (int i = 0; i < mCount; i++) {
						multiAdapterList.setSelected(i, false);
					}
				} else {
					for (int i = 0; i < mCount; i++) {
						multiAdapterList.setSelected(i, true);
					}
				}

				multiAdapterList.notifyDataSetChanged();

				for (int i = 0; i < mCount; i++) {
					if (multiAdapterList.isSelected(i)) {
						mCount2++;
					}
				}

				for (int i = 0; i < mCount; i++) {
					// !len1 is the new state for every row, so both views follow the adapter
					// without reading it back.
					mListView.setItemChecked(i, !len1);
					mGridView.setItemChecked(i, !len1);
				}

				selectCountChanged(mCount2);
			}
		}
	};

	/**
	 * Unlike pickModeEvent, this always ends in single pick and never toggles. The mode is set
	 * before showSingleSelectMode finishes the ActionMode, so when onDestroyActionMode runs it
	 * finds single pick already set and does not toggle back.
	 */
	private void resetToSinglePickMode() {
		if (mListView != null && mFileList != null && mFileList.size() >= 1) {
			MultiSelectAdapter mAdapter;

			if (mListViewType) {
				mAdapter = mFileListAdapter;
			} else {
				mAdapter = mFileGridAdapter;
			}

			if (mAdapter != null) {
				currentPickMode = PickMode.MODE_SINGLE_PICK;
				showSingleSelectMode();

				try {
					mAdapter.setMode(currentPickMode.ordinal());
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}
	}

	private ActionMode mActionMode = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showSingleSelectMode() {
		// Leaving multi pick closes the ActionMode. Its destroy callback clears all checks and
		// selections.
		if (mActionMode != null) {
			mActionMode.finish();
		}

		try {
			if (mListView == null) {
				mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
			}

			mListView.setLongClickable(true);
			mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			// Setting the current adapter again makes the view rebuild its rows under the new
			// choice mode.
			mListView.setAdapter(mListView.getAdapter());
			mListView.setOnItemClickListener(singleEvent);

			if (mGridView == null) {
				mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
			}

			mGridView.setLongClickable(true);
			mGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			mGridView.setAdapter(mGridView.getAdapter());
			mGridView.setOnItemClickListener(singleEvent);
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showMultiSelectMode() {
		if (mListView == null) {
			mListView = (ListView) mRootView.findViewById(R.id.MediaCenterListView);
		}

		if (mGridView == null) {
			mGridView = (GridView) mRootView.findViewById(R.id.MediaCenterGridView);
		}

		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setLongClickable(false);
		mListView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);
		mGridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mGridView.setLongClickable(false);
		mGridView.setOnItemClickListener(onUpdateItemCheckedStatusEvent);
		int num = 0;

		if (mFileListAdapter != null) {
			int mCount = mFileListAdapter.getCount();

			for (int i = 0; i < mCount; i++) {
				mFileListAdapter.setSelected(i, false);
			}
		}

		if (mFileGridAdapter != null) {
			int mCount = mFileGridAdapter.getCount();

			for (int i = 0; i < mCount; i++) {
				mFileGridAdapter.setSelected(i, false);
			}
		}

		mActionMode = mActivity.startSupportActionMode(mActionModeCallback);
		selectCountChanged(num);
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.filelist_manager_multi_select_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Items are fetched by position, so this array must follow the item order in the
			// multi-select menu resource. Select all stays visible, and delete appears only while
			// something is selected.
			int ids[] = { R.id.action_select_all, R.id.action_delete };

			for (int i = 0; i < ids.length; i++) {
				MenuItem item = menu.getItem(i);

				if (ids[i] != R.id.action_select_all) {
					item.setVisible(mSelectCount > 0);
				}
			}

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			item.getItemId();

			switch (item.getItemId()) {
			case R.id.action_select_all:
				multi_allEvent.onClick(null);
				break;

			case R.id.action_delete:
				showDeleteMultiFileDialog();
				break;

			default:
				return false;
			}

			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// A stale mode, one that is no longer mActionMode, is ignored.
			if (mActionMode == mode) {
				int mCount;

				// The list adapter's count is used to clear both views and both adapters.
				if (mFileListAdapter == null)
					mCount = 0;
				else
					mCount = mFileListAdapter.getCount();

				for (int i = 0; i < mCount; i++) {
					mListView.setItemChecked(i, false);
					mGridView.setItemChecked(i, false);
					mFileListAdapter.setSelected(i, false);
					mFileGridAdapter.setSelected(i, false);
				}

				// Closing the ActionMode by its own close control leaves multi pick set, so it is
				// switched back to single here.
				if (currentPickMode == PickMode.MODE_MULTI_PICK) {
					pickModeEvent.onClick(null);
				}

				mActionMode = null;
			}
		}
	};

	private void initCancelledNoticeView() {
		((TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView)).setText(R.string.cancel);
		listViewLayout.setVisibility(View.INVISIBLE);
		noticeTextViewLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the selection count and updates the title: null for zero, otherwise the number.
	 * invalidate makes onPrepareActionMode run again, so the delete item follows the count. With
	 * no ActionMode open the count is not stored.
	 */
	private void selectCountChanged(int cnt) {
		if (mActionMode != null) {
			mSelectCount = cnt;
			mActionMode.setTitle((mSelectCount <= 0) ? null : String.valueOf(mSelectCount));
			mActionMode.invalidate();
		}
	}

	private void initNoFileNoticeView() {
		DebugLog.log("[QNAP]---show no file notice");
		// The layouts are looked up again here so this works even if init stopped before storing
		// them.
		listViewLayout = (LinearLayout) mRootView.findViewById(R.id.MediaCenterListLayout);
		noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(R.id.NoSuchTypeFileNoticeLayout);
		((TextView) mRootView.findViewById(R.id.NoSuchTypeofFileTextView)).setText(R.string.no_files_in_this_folder);

		if (listViewLayout != null) {
			listViewLayout.setVisibility(View.INVISIBLE);
		}

		if (noticeTextViewLayout != null) {
			noticeTextViewLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the listing as mFileList, builds a folder/file summary for the footer, enables long
	 * press and the context menu on both views, and hands the list to the adapters. An empty
	 * listing shows the no-file notice instead.
	 */
	private void setFileList(final ArrayList<QCL_FileItem> fileList, int headerViewCount) {
		// refresh folder part
		mFileList = fileList;
		DebugLog.log("[QNAP]---fileList.size() :" + fileList.size());

		if (fileList != null && fileList.size() > 0) {
			int folderNumber = 0;
			int fileNumber = 0;
			String resutofFolderandFile = "";

			for (QCL_FileItem f : fileList) {
				// "Folder" and "QSyncFolder" both count as folders; any other type counts as a
				// file.
				if (f.getType().equals("Folder")
						|| f.getType().equals("QSyncFolder")) {
					folderNumber++;
				} else {
					fileNumber++;
				}
			}

			// For example, 2 folders and 1 file with headerViewCount 0 gives "2 folders, 1 file"
			// from the string resources; a count of one uses the singular resource.
			if (folderNumber > 0) {
				resutofFolderandFile = String.valueOf(folderNumber + headerViewCount)
						+ ((folderNumber > 1) ? (" " + getResources().getString(R.string.folders)) : (" " + getResources()
								.getString(R.string.folder)));

				if (fileNumber > 0) {
					resutofFolderandFile += ", ";
					resutofFolderandFile += String.valueOf(fileNumber)
							+ ((fileNumber > 1) ? (" " + getResources().getString(R.string.files))
									: (" " + getResources().getString(R.string.file)));
				}
			} else if (fileNumber > 0) {
				resutofFolderandFile = String.valueOf(fileNumber)
						+ ((fileNumber > 1) ? (" " + getResources().getString(R.string.files)) : (" " + getResources()
								.getString(R.string.file)));
			}
			boolean tag = false;
			// "more" appears only when totalItem exceeds showCount and cacheCount differs from
			// totalItem or is zero. Every other case shows the summary, with its click listener
			// removed. tag is always false, so the inner else branch never runs.
			if ((cacheCount != totalItem && showCount <= totalItem) || cacheCount == 0) {
				if (!tag) {
					if (totalItem <= showCount) {
						numberofFiles.setText(resutofFolderandFile);
						numberofFiles.setOnClickListener(null);
					} else {
						numberofFiles.setText("more");
					}
				} else {
					numberofFiles.setText("more");
				}
			} else {
				numberofFiles.setText(resutofFolderandFile);
				numberofFiles.setOnClickListener(null);
			}

			numberofFiles.setPadding(0, 10, 0, 0);
			mListView.setLongClickable(false);
			mListView.setFastScrollEnabled(true);
			mListView.setOnItemLongClickListener(onItemLongClickListener);
			mListView.setOnCreateContextMenuListener(onCreateContextMenuListener);

			mGridView.setLongClickable(false);
			mGridView.setFastScrollEnabled(true);
			mGridView.setOnItemLongClickListener(onItemLongClickListener);
			mGridView.setOnCreateContextMenuListener(onCreateContextMenuListener);

			DebugLog.log("[QNAP]---files: " + resutofFolderandFile);
			updateFileListLayout();
		} else {
			initNoFileNoticeView();
		}
	}

	private void updateFileListLayout() {
		// Only acts on the main thread; a call from any other thread changes nothing.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Both adapters are built once, on the first non-empty listing, over mFileList. Later
			// calls give them the new mFileList, update their current path and re-attach them. The
			// host activity must be a MainVideoActivity or the cast fails.
			if (mFileListAdapter == null) {
				Server SelServer = ((MainVideoActivity) mActivity).getServer();
				mFileListAdapter = new MultiSelectAdapter(mActivity, SelServer, null, mFileList,
						R.layout.element_file_list_listview_item, new String[] { "ItemImage", "ItemTitle",
								"ItemText", "ItemSize", "listImage" }, new int[] { R.id.ItemImage, R.id.ItemTitle,
								R.id.ItemText, R.id.ItemSize, R.id.listImage }, currentPickMode.ordinal());
				mFileListAdapter.setListViewType(true);
				mFileListAdapter.setOnFileInfoClickListener(this);
				mFileListAdapter.setData(mFileList);
				mFileListAdapter.notifyDataSetChanged();

				mFileGridAdapter = new MultiSelectAdapter(mActivity, SelServer, null, mFileList,
						R.layout.element_file_list_gridview_item, new String[] { "ItemImage", "ItemTitle",
								"ItemText", "ItemSize", "listImage" }, new int[] { R.id.ItemImage, R.id.ItemTitle,
								R.id.ItemText, R.id.ItemSize, R.id.listImage }, currentPickMode.ordinal());
				mFileGridAdapter.setListViewType(false);
				mFileGridAdapter.setOnFileInfoClickListener(this);
				mFileGridAdapter.setData(mFileList);
				mFileGridAdapter.notifyDataSetChanged();
			} else {
				mFileListAdapter.setData(mFileList);
				mFileListAdapter.notifyDataSetChanged();
				mFileGridAdapter.setData(mFileList);
				mFileGridAdapter.notifyDataSetChanged();
			}

			// Both adapters get the current folder path on every call, not only when they are
			// built.
			mFileListAdapter.setCurrentPath(FileListManagerUtil.getCurrentFolderPath());
			mListView.setAdapter(mFileListAdapter);

			mFileGridAdapter.setCurrentPath(FileListManagerUtil.getCurrentFolderPath());
			mGridView.setAdapter(mFileGridAdapter);
		}
	}

	/**
	 * Asks for confirmation before deleting the selected rows of the current view's adapter. The
	 * title names the file when exactly one row is selected, and otherwise gives the count.
	 */
	private void showDeleteMultiFileDialog() {
		int mCount = 0;
		MultiSelectAdapter mSelectedAdapter;

		if (mListViewType) {
			mSelectedAdapter = mFileListAdapter;
		} else
			mSelectedAdapter = mFileGridAdapter;

		final MultiSelectAdapter mAdapter = mSelectedAdapter;
		final Map<Integer, Boolean> checkedItems = mSelectedAdapter.getSelected();

		// Reads keys 0 to size-1, so the map is treated as keyed by consecutive row positions.
		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.get(i)) {
				mCount++;
			}
		}

		if (mCount != 0) {
			String title = null;

			if (mCount == 1) {
				for (int i = 0; i < checkedItems.size(); i++) {
					if (checkedItems.get(i)) {
						QCL_FileItem fileItem = (QCL_FileItem) mAdapter.getItem(i);
						title = getString(R.string.really_delete, fileItem.getName());
						break;
					}
				}
			} else
				title = getString(R.string.really_delete_multiselect, mCount);

			AlertDialog.Builder alertbox = new AlertDialog.Builder(mActivity).setTitle(title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK starts the deletion and then closes the ActionMode, which clears
							// the selection. Cancel only closes the dialog.
							deleteMultiFile(checkedItems, mAdapter);
							if (mActionMode != null)
								mActionMode.finish();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});

			alertbox.create().show();
		}
	}

	private void deleteMultiFile(Map<Integer, Boolean> checkedItems, MultiSelectAdapter mAdapter) {
		// Nothing happens with no selection map, an empty map, no adapter or an empty adapter.
		if (checkedItems == null || !(checkedItems.size() > 0) || mAdapter == null || !(mAdapter.getCount() > 0))
			return;

		List<File> list = new LinkedList<File>();

		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.get(i)) {
				QCL_FileItem fileItem = (QCL_FileItem) mAdapter.getItem(i);
				// Each selected row is turned into a File from its path and name. The whole list
				// is then passed to one RecursiveDeleteTask as its single parameter.
				File file = FileListManagerUtil.getFile(mActivity, fileItem.getPath(), fileItem.getName());
				list.add(file);
			}
		}

		if (list.size() > 0) {
			new RecursiveDeleteTask().execute(list);
		}
	}

	/**
	 * Deletes files and folder trees on a worker thread. The first failure stops the whole batch
	 * and records the failing file in errorFile; onPostExecute then shows a toast with that file's
	 * path. Success reloads the current folder.
	 */
	private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {

		private static final int success = 0;
		private static final int err_deleting_folder = 1;
		private static final int err_deleting_child_file = 2;
		private static final int err_deleting_file = 3;
		private File errorFile;

		@Override
		protected void onPreExecute() {
			Toast.makeText(mActivity, R.string.deleting_files, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Object arg = params[0];

			// Accepts either a List of Files or a single File as the first parameter.
			if (arg instanceof List) {
				for (File f : (List<File>) arg) {
					int result = recursiveDelete(f);

					if (result != 0)
						return result;
				}

				return success;
			} else
				return recursiveDelete((File) arg);
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case success:
				// A successful delete reloads the folder so the removed items disappear from the
				// list.
				enterRefreshEvent.onClick(null);
				Toast.makeText(mActivity, R.string.deleteDone, Toast.LENGTH_SHORT).show();
				break;

			case err_deleting_folder:
				Toast.makeText(mActivity, getString(R.string.error_deleting_folder, errorFile.getAbsolutePath()),
						Toast.LENGTH_LONG).show();
				break;

			case err_deleting_child_file:
				Toast.makeText(mActivity, getString(R.string.error_deleting_child_file, errorFile.getAbsolutePath()),
						Toast.LENGTH_SHORT).show();
				break;

			case err_deleting_file:
				Toast.makeText(mActivity, getString(R.string.error_deleting_file, errorFile.getAbsolutePath()),
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}

		/**
		 * Deletes a tree depth-first, because File.delete fails on a directory that still has
		 * entries. Nested folders are handled by recursion and plain children are deleted in
		 * place; the folder itself goes last. For example, with d holding x and s/y, y and s go
		 * before d, and x is removed in listing order. The first error code is returned unchanged.
		 */
		private int recursiveDelete(File file) {
			int result = 0;

			if (file.isDirectory() && file.listFiles() != null) {
				for (File child_file : file.listFiles()) {
					if (child_file.isDirectory()) {
						result = recursiveDelete(child_file);

						if (result > 0)
							return result;
					} else {
						if (!child_file.delete()) {
							errorFile = child_file;
							return err_deleting_child_file;
						}
					}
				}
			}
			// This is the parent folder
			if (!file.delete()) {
				errorFile = file;
				// After a failed delete, isFile picks the file or folder message; a path that is
				// no longer a file is reported as a folder.
				result = file.isFile() ? err_deleting_file : err_deleting_folder;
			} else {
				result = success;
			}

			return result;
		}
	}

	/**
	 * Reloads the current folder with the progress dialog. Before that it resets the saved scroll
	 * position and the paging counters, so the list starts again from the top.
	 */
	private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			refreshFlag = true;
			resumePosition = -1;
			showStart = 0;
			showCount = DEFAULT_SHOW_ITEM_COUNT;
			cacheCount = 0;

			if (mBackgroundTask != null) {
				mBackgroundTask.cancel(true);
				mBackgroundTask = null;
			}

			(new BackgroundOperationTask(FileListManagerUtil.getCurrentFolderPath(), null))
					.execute("doListItemsInCurrentPath");
		}
	};

	/**
	 * Loads the extension-to-type table that openFile uses. A parse or read failure is rethrown as
	 * a RuntimeException, so init fails at once rather than later in openFile.
	 */
	private void getMimeTypes() {
		final MimeTypeParser mtp = new MimeTypeParser();
		final XmlResourceParser in = getResources().getXml(R.xml.mimetypes);

		try {
			mMimeTypes = mtp.fromXmlResource(in);
		} catch (final XmlPullParserException e) {
			Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (final IOException e) {
			Log.e("", "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		}
	}

	/**
	 * Open the file. Try to open the file with a suitable Intent.
	 * 
	 * @param aFile
	 *            The file to open.
	 */
	private void openFile(File aFile) {
		// A missing file only shows a toast.
		if (!aFile.exists()) {
			Toast.makeText(mActivity, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				Uri data = FileListManagerUtil.getUri(aFile);
				// The MIME type is looked up from the file name in the table loaded by
				// getMimeTypes.
				final String type = mMimeTypes.getMimeType(aFile.getName());

				intent.setDataAndType(data, type);
				startActivity(intent);
			} catch (final ActivityNotFoundException e) {
				// When no installed app handles the intent, the user gets a toast; any other
				// failure is only logged.
				Toast.makeText(mActivity, R.string.application_not_available,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
	}
}
