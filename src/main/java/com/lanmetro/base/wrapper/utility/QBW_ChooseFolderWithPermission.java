/*
 * Asks the user, through a confirmation dialog, to grant storage-access-framework permission on a
 * folder, opens the folder picker, then checks and keeps the folder the user picked. It also
 * offers MediaStore deletion and download-path helpers. A call to
 * showChooseDocumentFolderForPermission builds the prompt: confirming stores the folder in
 * permissionChooseFolder and opens the picker through QCL_SAFFunc with the request code, while
 * cancelling or dismissing reports an empty path to the static callback. The picker's request
 * code, result code and Intent are then passed to identifyUserSelectFolderPermission or
 * shouldSetDocumentFolderPermission, which keep the grant only for a successful result. All state
 * lives in static fields, so what one caller sets is seen by every other caller.
 */
package com.lanmetro.base.wrapper.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.parser.QCL_MimeTypeParser;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class QBW_ChooseFolderWithPermission {
    /**
     * Receives the outcome of the permission prompt; cancel and dismiss both deliver an empty path
     * and a null listener.
     */
    public interface  IChooseFolderCallback{
        void onChooseFolderResult(String path, View.OnClickListener itemClick);
    }

    /**
     * Shared by every caller; only the prompt's cancel and dismiss handlers invoke it, and they
     * skip it when it is null.
     */
    private static IChooseFolderCallback mChooseFolderCallback = null;

    public static IChooseFolderCallback getChooseFolderCallback() {
        return mChooseFolderCallback;
    }

    public static void setChooseFolderCallback(IChooseFolderCallback callback) {
        mChooseFolderCallback = callback;
    }

    private static View.OnClickListener mAddFolderListener = null;

    public static View.OnClickListener getAddFolderListener() {
        return mAddFolderListener;
    }

    /**
     * Set to the requested folder when the user confirms the prompt, just before the picker opens;
     * stays "" until then.
     */
    private static String permissionChooseFolder = "";

    /**
     * Compares against permissionTargetFolder, which only the request-code-102 path sets; null or
     * empty input returns false before the prefix test.
     */
    public static boolean isPermissionChooseTargetFolder(String folder) {
        if (folder == null || folder.isEmpty()){
            return false;
        }

        return folder.startsWith(permissionTargetFolder);
    }

    /**
     * For request code 102 with an existing download folder, holds that folder with "localfolder"
     * and an optional following slash removed; otherwise it is reset to "".
     */
    private static String permissionTargetFolder = "";

    public static void setAddFolderListener(View.OnClickListener listener) {
        mAddFolderListener = listener;
    }

    public static String getPermissionChooseFolder() {
        return permissionChooseFolder;
    }

    /**
     * Uses request code 102 and passes the folder as its own download folder, so the existence
     * check and the picker's start point both use it.
     */
    public static void showChooseDownloadFolderForPermission(Object activityOrFragment, final String folder) {
        showChooseDocumentFolderForPermission(activityOrFragment , folder , 102 , folder);
    }

    /**
     * Uses request code 100 and an empty download folder, so the picker opens without a start
     * location.
     */
    public static void showChooseDocumentFolderForPermission(Object activityOrFragment, final String folder) {
        showChooseDocumentFolderForPermission(activityOrFragment, folder, 100, "");
    }

    /**
     * With no storage volumes known, only a toast is shown and no dialog or callback follows.
     * showSteps starts false and only the 102 branch can set it, so other request codes always get
     * the single-step dialog.
     */
    public static void showChooseDocumentFolderForPermission(Object activityOrFragment, final String folder, final int requestCode, String downloadFolder) {
        boolean showSteps = false;
        final Context context = getContext(activityOrFragment);

        if (context == null) return;


        List<QCL_StorageInfo> storageInfos = QCL_SAFFunc.getStorageInfo(context);
        if (storageInfos == null || storageInfos.size() <= 0 ) {
            Toast.makeText(context, R.string.other_path_note, Toast.LENGTH_LONG).show();
        } else {
            // Falls back to the raw folder path; it is replaced with the formatted permission
            // message for the first volume whose absolute path contains the folder.
            String message = folder;

            for (QCL_StorageInfo storageInfo : storageInfos) {
                if (QCL_StorageHelper.isHasSubPath(folder, storageInfo.mAbsolutePath)){
                    message = String.format(context.getResources().getString(R.string.choose_sdcard_permission_message), storageInfo.mAbsolutePath, storageInfo.mUUID, context.getResources().getString(R.string.app_name));
                    break;
                }
            }

            // Example: an existing downloadFolder "/storage/emulated/0/Photos/localfolder/" gives
            // permissionTargetFolder "/storage/emulated/0/Photos/" and the single-step dialog; a
            // missing folder clears the target and switches to the steps dialog.
            if (requestCode == 102) {
                QCL_File targetFile = new QCL_File(context, downloadFolder);
                if (targetFile.exists()) {
                    permissionTargetFolder = downloadFolder.replaceAll("localfolder[/]{0,1}", "");
                    showSteps = false;
                }
                else {
                    permissionTargetFolder = "";
                    showSteps = true;
                }
            }

            // Resolved from the app's label resource for the toasts shown when the prompt is
            // cancelled or dismissed.
            final String appName = context.getString(context.getApplicationInfo().labelRes);

            if (showSteps) {
                // Reached only when the download folder does not exist, so the picker starts at
                // the internal storage root, given a trailing slash, instead of at that folder.
                QBU_DialogManagerV2.showMessageStepsDialog(context, null, message,
                        true, context.getResources().getString(R.string.settings),
                        (dialog, which) -> {
                            permissionChooseFolder = folder;
                            chooseDocumentFolderForPermission(activityOrFragment, requestCode, formatDir(QCL_SAFFunc.getInternalStorageRoot()));
                        }, context.getResources().getString(R.string.cancel), (dialog, which) -> {
                            // Cancel and the dismiss listener below behave alike: show a toast,
                            // report an empty path, and close the dialog through QBU_DialogMgr.
                            Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                            if (mChooseFolderCallback != null) {
                                mChooseFolderCallback.onChooseFolderResult("", null);
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                        }, (dialog) -> {
                            Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                            if (mChooseFolderCallback != null) {
                                mChooseFolderCallback.onChooseFolderResult("", null);
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                        });
            } else {
                // The single-step dialog passes downloadFolder as the picker's start location;
                // with "" the picker opens without one.
                QBU_DialogManagerV2.showMessageSingleStepsDialog(context, null, message,
                        context.getResources().getString(R.string.permission_allow), (dialog, which) -> {
                            permissionChooseFolder = folder;
                            chooseDocumentFolderForPermission(activityOrFragment, requestCode, downloadFolder);
                        }, context.getResources().getString(R.string.cancel), (dialog, which) -> {
                            Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                            if (mChooseFolderCallback != null) {
                                mChooseFolderCallback.onChooseFolderResult("", null);
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                        }, (dialog) -> {
                            Toast.makeText(context, context.getString(R.string.permission_notify_user_to_set, appName), Toast.LENGTH_LONG).show();
                            if (mChooseFolderCallback != null) {
                                mChooseFolderCallback.onChooseFolderResult("", null);
                            }
                            QBU_DialogMgr.getInstance().closeDialog();
                        });

            }
        }
    }

    /**
     * Returns null for anything but an Activity or Fragment, which makes the show method return
     * silently; for an Activity the application context is used.
     */
    private static Context getContext(Object activityOrFragment) {
        if (activityOrFragment instanceof Activity) {
            return ((Activity) activityOrFragment).getApplicationContext();
        } else if (activityOrFragment instanceof Fragment) {
            return ((Fragment) activityOrFragment).getContext();
        }
        return null;
    }

    /**
     * A null or empty start target selects the QCL_SAFFunc overload without one; callers of any
     * other type are ignored and no picker opens.
     */
    private static void chooseDocumentFolderForPermission(Object activityOrFragment, int requestCode, String defaultTarget) {
        if (activityOrFragment instanceof Activity) {
            Activity activity = (Activity)activityOrFragment;
            if (defaultTarget == null || defaultTarget.isEmpty()){
                QCL_SAFFunc.chooseDocumentFolderForPermission(activity, requestCode);
            }
            else {
                QCL_SAFFunc.chooseDocumentFolderForPermission(activity, requestCode, defaultTarget);
            }
        } else if (activityOrFragment instanceof Fragment){
            Fragment fragment = (Fragment)activityOrFragment;
            if (defaultTarget == null || defaultTarget.isEmpty()){
                QCL_SAFFunc.chooseDocumentFolderForPermission(fragment, requestCode);
            }
            else {
                QCL_SAFFunc.chooseDocumentFolderForPermission(fragment, requestCode, defaultTarget);
            }
        }
    }

    /**
     * Needs a non-null Intent, since its data URI is converted to an absolute path. The pick is
     * accepted when it equals the root of the storage volume holding folder, or folder itself,
     * both compared with trailing slashes. Any other pick shows the prompt again with an empty
     * download folder and returns false. Example: folder "/storage/sd1/Music" on volume
     * "/storage/sd1" accepts "/storage/sd1/" or "/storage/sd1/Music/" but not
     * "/storage/sd1/Other/".
     */
    public static boolean identifyUserSelectFolderPermission(Fragment fragment, String folder , int requestCode, int resultCode,  Intent data) {
        final Context context = fragment.getContext();
        String selectedDir = QCL_SAFFunc.getAbsolutePath(context, data.getData(), true);
        List<QCL_StorageInfo> storageInfos = QCL_SAFFunc.getStorageInfo(context);
        // Stays "" when no volume contains folder, which leaves the exact-folder comparison as the
        // test a real picked path can pass.
        String sdcardPath = "";
        for (QCL_StorageInfo info : storageInfos) {
            if (folder.startsWith(info.mAbsolutePath)){
                sdcardPath = info.mAbsolutePath;
                break;
            }
        }

        boolean chooseRoot = true;
        selectedDir = formatDir(selectedDir);
        DebugLog.log("selectedDir:" + selectedDir + ", choose root?:" + chooseRoot);

        String oriFolder = formatDir(folder);
        if (oriFolder != null ) {
            if (selectedDir.equals(formatDir(sdcardPath)) || oriFolder.equals(selectedDir)) {
                return shouldSetDocumentFolderPermission(fragment.getActivity(), requestCode, resultCode, data);
            }
            showChooseDocumentFolderForPermission(fragment, folder, requestCode, "");
        }

        return false;
    }

    /**
     * Keeps the grant only for RESULT_OK with request code 100, 101 or 102; anything else returns
     * false without reading data. Otherwise returns whatever
     * QCL_SAFFunc.setDocumentFolderPermission reports for the picked URI.
     */
    public static boolean shouldSetDocumentFolderPermission(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && (requestCode == 100 ||  requestCode == 101
                || requestCode == 102)) {
            DebugLog.log("selectedDir, requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
            Uri uri = data.getData();
            DebugLog.log("selectedDir:" + QCL_SAFFunc.getAbsolutePath(activity, uri, true));
            return QCL_SAFFunc.setDocumentFolderPermission(activity, uri);
        }

        return false;
    }

    /**
     * Adds a trailing slash so prefix and equality checks on folders line up: "/sdcard/Download"
     * becomes "/sdcard/Download/", a path already ending in a slash is returned as is, and null or
     * empty gives "".
     */
    public static String formatDir(String dir) {
        if (dir == null || dir.isEmpty()) {
            return "";
        }

        if (dir.charAt(dir.length() - 1) != '/') {
            dir = dir + "/";
        }

        return dir;
    }

    /**
     * Looks up each path in the primary external MediaStore volume and builds one content URI per
     * matching row, under the images, video, audio or generic files collection chosen by
     * QCL_MimeTypeParser from the stored path. It then hands a delete request for those URIs to
     * doneCallback. A null or empty list does nothing, not even the callback. Query failures are
     * printed and the callback still runs, with a null request if no URI was gathered.
     */
    public static void deleteFileByMediaStore(Context context,List<String> fileList, Handler.Callback doneCallback) {
        if (fileList != null && fileList.size() > 0) {

            // One placeholder per path; the paths are passed as selection arguments
            StringBuilder inCause = new StringBuilder();
            // Three paths give "?,?,?", so the selection reads "_data in (?,?,?)" with the paths
            // bound as its arguments.
            for (int i = 0; i < fileList.size(); i++) {
                inCause.append(i == 0 ? "?" : ",?");
            }

            Cursor cursor = null;
            List<Uri> uris = null;
            try  {
                Uri rootUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                uris = null;
                // The files collection spans every media type, so this one query can match images,
                // video, audio and other files alike.
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external_primary"), null, MediaStore.MediaColumns.DATA + " in (" + inCause + ")", fileList.toArray(new String[0]), null);
                uris = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()){
                    do {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        String realPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        if (QCL_MimeTypeParser.isImageFile(realPath)) {
                            rootUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                        } else if (QCL_MimeTypeParser.isVideoFile(realPath)) {
                            rootUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if (QCL_MimeTypeParser.isAudioFile(realPath)) {
                            rootUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        } else {
                            rootUri = MediaStore.Files.getContentUri("external_primary");
                        }

                        // The row's _ID is appended to the collection URI picked for its type; an
                        // image with id 42 gives the images collection URI ending in "/42".
                        uris.add(ContentUris.withAppendedId(rootUri, Long.valueOf(id)));
                    }
                    while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            PendingIntent deleteRequest = null;

            // The PendingIntent is not launched here. The caller gets it in message.obj and must
            // start it for the user to confirm the deletion; it is null when no file was found.
            if (uris != null && !uris.isEmpty())
                deleteRequest = MediaStore.createDeleteRequest(context.getContentResolver(), uris);

            if (doneCallback != null) {
                Message message = new Message();
                message.obj = deleteRequest;
                doneCallback.handleMessage(message);
            }
        }
    }

    /**
     * Quotes each entry and joins them with commas: ["a", "b"] gives "'a','b'", and null or an
     * empty list gives "".
     */
    public static String createCommaStr(List<? extends String> aIds) {
        String result = "";
        if (aIds == null) {
            return result;
        }

        for (int i = 0 ; i < aIds.size() ; i++) {
            result = result + "'" +aIds.get(i) + "'" ;

            if (i != aIds.size() - 1) {
                result = result + "," ;
            }
        }

        return result;
    }

    /**
     * Stores the path with a trailing slash added unless it is null or empty, using commit so the
     * value is written before the method returns; any exception is only logged.
     */
    public static void setAsDownloadFolderPath(Context context, String fileListFolderPath) {
       try {
           if (fileListFolderPath != null && !fileListFolderPath.equals("") && !fileListFolderPath.endsWith("/")) {
               fileListFolderPath = fileListFolderPath + "/";
           }

           SharedPreferences.Editor editor = context.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE).edit();
           editor.putString("download_folder_path", fileListFolderPath);
           editor.commit();
       } catch (Exception e) {
           DebugLog.log(e);
       }
    }

    /**
     * A subFolder starting with "/" is used as an absolute default; otherwise the default sits
     * under external storage. A stored preference wins over either default, and a stored value
     * without its trailing slash is fixed and written back. Example: subFolder "Photos" with
     * nothing stored returns "<external storage>/Photos/localfolder/".
     */
    public static String getDownloadPath(Context context,String subFolder) {
        String menuDownLoadPath = "";
        if (subFolder != null && subFolder.startsWith("/")) {
            menuDownLoadPath = getDefaultDownloadPathWithCustomPath(subFolder);
        } else {
            menuDownLoadPath = getDefaultDownloadPath(context, subFolder);
        }
        String fileListFolderPath = context.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE).getString("download_folder_path", menuDownLoadPath);

        if (fileListFolderPath != null && !fileListFolderPath.equals("") && !fileListFolderPath.endsWith("/")) {
            fileListFolderPath = fileListFolderPath + "/";

            SharedPreferences.Editor editor = context.getSharedPreferences("filelist_manager_preferences", Context.MODE_PRIVATE).edit();
            editor.putString("download_folder_path", fileListFolderPath);
            editor.commit();
        }

        return fileListFolderPath;
    }

    /**
     * A null or empty subFolder falls back to the app's label, so the result has the form
     * "<external storage root>/<subFolder>/localfolder/".
     */
    public static String getDefaultDownloadPath(Context context, String subFolder) {

        String appName = context.getString(context.getApplicationInfo().labelRes);
        if (subFolder == null || subFolder.isEmpty()) {
            subFolder = appName;
        }

        String menuDownLoadPath = File.separator + subFolder + File.separator +"localfolder/";
        return Environment.getExternalStorageDirectory().getAbsolutePath() + menuDownLoadPath;
    }

    /**
     * Only adds a trailing slash, so "/data/x" becomes "/data/x/".
     */
    private static String getDefaultDownloadPathWithCustomPath(String defaultPath) {
        return formatDir(defaultPath);
    }
}
