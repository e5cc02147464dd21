/*
 * Lets the user pick a folder in the SD card folder dialog, then checks whether the app still
 * needs storage access to it before reporting the path. The chosen path gets a trailing slash. On
 * Android 11 and later, a folder under internal shared storage for which existsAndPermission
 * returns -1 goes to the download folder permission flow. Otherwise, a folder that needs
 * permission and has no stored grant starts the document tree picker with request code 100. The
 * activity passes its result to shouldSetDocumentFolderPermission, which stores the granted tree
 * only for that same code.
 */
package com.zendavel.qvideo.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public class ChooseFolderWithPermission {
    public interface IChooseFolderCallback {
        public abstract void onChooseFolderResult(String folderName);
    }

    /**
     * Set to the caller's callback only once a folder is picked, not when the dialog opens.
     */
    private static IChooseFolderCallback mChooseFolderCallback = null;

    /**
     * The dialog opens at currentFolder and offers defaultStorageSDcard as a default button when
     * it is non-null. chooseFolderCallback runs only when the folder can be used as is; in either
     * permission branch the caller gets no result from this method.
     */
    public static void gotoChooseFolderSyncDirectory(final Activity activity, final Fragment fragement, final String currentFolder, String defaultStorageSDcard, final IChooseFolderCallback chooseFolderCallback) {
        ChooseSDCardSubFolderDialog.show(activity, currentFolder, defaultStorageSDcard, new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {

            @Override
            public void onChooseFolder(String folderName) {

                // Adds a trailing slash, e.g. "/storage/emulated/0/Movies" becomes
                // "/storage/emulated/0/Movies/"; an empty name would throw here.
                if ( folderName.charAt( folderName.length()-1) != '/' )
                    folderName += "/";

                mChooseFolderCallback = chooseFolderCallback;
                QCL_File file = new QCL_File(activity, folderName);
                // Only folders inside the internal shared storage root are checked in this branch,
                // and only the first matching InternalSD entry that reports -1 leads to the
                // wrapper's permission screen, hosted by the fragment.
                if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
                {
                    List<QCL_StorageInfo> storageInfoList = QCL_SAFFunc.getStorageInfo(activity);

                    // With no storage information the user only sees a note, and neither a
                    // permission screen nor the callback follows.
                    if ( storageInfoList == null || storageInfoList.size() <= 0 ) {
                        CommonResource.toastMessage(activity, activity.getString(R.string.other_path_note), Toast.LENGTH_LONG);
                        return;
                    }

                    for ( QCL_StorageInfo storageInfo: storageInfoList ) {
                        if ( storageInfo.mStorageType.equals(QCL_StorageInfo.StorageType.InternalSD) ) {
                            if(QCL_StorageHelper.isHasSubPath(folderName, storageInfo.mAbsolutePath) ){
                                if(file.existsAndPermission() == -1) {
                                    QBW_ChooseFolderWithPermission.showChooseDownloadFolderForPermission(fragement, folderName);
                                    return;
                                }
                            }
                        }
                    }
                }

                // The document picker is shown only when QCL_File says permission is needed and no
                // stored grant exists; otherwise the path is reported as chosen.
                boolean shouldGetPermission = file.shouldGetPermission();
                QCL_ExternalStoragePermissionInfo permissionInfo = file.getPermissionInfo();

                if ( shouldGetPermission && permissionInfo == null ){
                    showChooseDocumentFolderForPermission(activity, folderName);
                } else {
                    if(chooseFolderCallback != null) {
                        chooseFolderCallback.onChooseFolderResult(folderName);
                    }
                }
            }
        });
    }

    /**
     * Explains why access is needed and, after OK, launches the system document tree picker with
     * request code 100; Cancel only shows a toast.
     */
    public static void showChooseDocumentFolderForPermission(Activity activity, String selectFolderPath) {

        // Stays the bare path when no storage root contains it; otherwise it becomes the formatted
        // text with the path, the first containing storage's UUID and the app name.
        String message = selectFolderPath;
        List<QCL_StorageInfo> storageInfoList =  QCL_SAFFunc.getStorageInfo(activity);

        if ( storageInfoList == null || storageInfoList.size() <= 0 ) {
            CommonResource.toastMessage(activity, activity.getString(R.string.other_path_note), Toast.LENGTH_LONG);
            return;
        }

        for (QCL_StorageInfo storageInfo: storageInfoList)
        {
            if (QCL_StorageHelper.isHasSubPath(selectFolderPath, storageInfo.mAbsolutePath) )
            {
                message = String.format(activity.getResources().getString(R.string.choose_sdcard_permission_message), selectFolderPath, storageInfo.mUUID, activity.getResources().getString(R.string.app_name));
                break;
            }
        }

        QBU_DialogManagerV2.showMessageImageDialog(
                activity,
                activity.getResources().getString(R.string.app_name),
                message,
                activity.getResources().getString(R.string.ok),
                (dialogInterface, i) -> {
                    // Records the folder being checked as an extra on the activity's own intent
                    // before the picker launches, so the value is still on the activity when the
                    // result arrives.
                    Intent intent = activity.getIntent();
                    intent.putExtra("permission_check_folder", selectFolderPath);
                    activity.setIntent(intent);
                    QCL_SAFFunc.chooseDocumentFolderForPermission(activity, 100);
                },
                activity.getResources().getString(R.string.cancel),
                (dialogInterface, i) -> {
                    CommonResource.toastMessage(activity, activity.getString(R.string.setting_incomplete), Toast.LENGTH_LONG);
                });
    }

    /**
     * Handles the picker result: it acts only on RESULT_OK with request code 100, the code used by
     * showChooseDocumentFolderForPermission, and ignores everything else, including a cancelled
     * picker.
     */
    public static void  shouldSetDocumentFolderPermission(Activity activity, int requestCode, int resultCode, Intent data){

        if ((resultCode == Activity.RESULT_OK) && (requestCode == 100))
        {
            DebugLog.log( "selectedDir" + ", requestCode:"+requestCode+", resultCode:"+resultCode +", data:"+data);
            // The tree URI itself is what gets persisted through QCL_SAFFunc; the absolute path
            // resolved from it is only logged.
            Uri selectedUri = data.getData();
            String path = QCL_SAFFunc.getAbsolutePath(activity, selectedUri, true);
            DebugLog.log( "selectedDir:"+path);

            QCL_SAFFunc.setDocumentFolderPermission(activity, selectedUri);
        }
    }
}
