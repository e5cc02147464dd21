/*
 * Maps the app's permission ids to Android permissions for the running version, requests only
 * those not yet granted, and reports to the callback. The request goes through a headless
 * RequestFragment added to the activity. Its result comes back to onResult, which calls
 * onPermissionsGranted or onPermissionsDenied and may show a dialog whose button opens the app's
 * settings page. An id with no Android permission on this version, or one already granted, counts
 * as granted.
 */
package com.lanmetro.base.ui.widget.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

import java.util.ArrayList;

/**
 * Asks the user at run time for the permissions behind the app's permission ids and reports the
 * outcome to the callback. A denial shows a dialog leading to the app settings unless the
 * callback ignores it.
 */
public class QBU_DynamicPermission {
    /**
     * These are app-level ids, not Android request codes; toManifestPermission turns each into an
     * Android permission or into null.
     */
    public static final int PERMISSION_MEDIA_LOCATION = 130;
    public static final int PERMISSION_STORAGE = 200;
    public static final int PERMISSION_NOTIFICATION = 220;
    public static final int PERMISSION_MEDIA_VIDEO = 250;
    private static final String FRAGMENT_TAG = "QBU_DynamicPermission";

    private final Activity mActivity;
    private final QBU_DynamicPermissionCallback mCallback;

    public QBU_DynamicPermission(Activity activity, QBU_DynamicPermissionCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * The Android permission of an id, or null when the running Android version does not need one.
     */
    static String toManifestPermission(int permissionId) {
        // Each case depends on SDK_INT. Storage maps to WRITE_EXTERNAL_STORAGE only below
        // TIRAMISU, while notification and video map to a permission only from TIRAMISU on.
        // Otherwise the result is null, and the id is skipped as granted, as is any unknown id.
        switch (permissionId) {
            case PERMISSION_MEDIA_LOCATION:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.ACCESS_MEDIA_LOCATION : null;
            case PERMISSION_STORAGE:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.WRITE_EXTERNAL_STORAGE : null;
            case PERMISSION_NOTIFICATION:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.POST_NOTIFICATIONS : null;
            case PERMISSION_MEDIA_VIDEO:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : null;
            default:
                return null;
        }
    }

    public void checkPermission(int permissionId) {
        // Passes no denied message, so no dialog follows a denial.
        checkPermission(permissionId, null, null, null);
    }

    /**
     * @param deniedMessage message of the dialog shown after a denial, null for none
     */
    public void checkPermission(int permissionId, String deniedMessage, DialogInterface.OnClickListener settingsClickListener,
                                DialogInterface.OnClickListener cancelClickListener) {
        // Wraps the single id in a list so that both public forms share request.
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(permissionId);
        request(ids, deniedMessage, settingsClickListener, cancelClickListener);
    }

    public void checkPermission(ArrayList<Integer> permissionIds) {
        request(permissionIds, null, null, null);
    }

    private void request(ArrayList<Integer> permissionIds, String deniedMessage, DialogInterface.OnClickListener settingsClickListener,
                         DialogInterface.OnClickListener cancelClickListener) {
        ArrayList<Integer> needed = new ArrayList<>();
        ArrayList<String> permissions = new ArrayList<>();
        // needed and permissions are filled in step, so result index i belongs to needed.get(i).
        // Ids that map to no permission are dropped from both lists.
        for (Integer id : permissionIds) {
            String permission = toManifestPermission(id);
            if (permission != null && ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(id);
                permissions.add(permission);
            }
        }
        // With nothing to ask, the granted callback runs at once, inside this call, and no
        // fragment is added.
        if (needed.isEmpty()) {
            if (mCallback != null) mCallback.onPermissionsGranted();
            return;
        }
        // The cast needs the activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        // The data is handed over through plain fields rather than fragment arguments, so it lives
        // only as long as this fragment instance.
        fragment.mOwner = this;
        fragment.mIds = needed;
        fragment.mPermissions = permissions.toArray(new String[0]);
        fragment.mDeniedMessage = deniedMessage;
        fragment.mSettingsClickListener = settingsClickListener;
        fragment.mCancelClickListener = cancelClickListener;
        // Not committed now: a screen may ask from its own lifecycle callbacks, while its fragments are moving.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Called by RequestFragment with the ids and the grant results in the same order.
     */
    void onResult(ArrayList<Integer> ids, int[] grantResults, String deniedMessage,
                  DialogInterface.OnClickListener settingsClickListener, DialogInterface.OnClickListener cancelClickListener) {
        ArrayList<Integer> denied = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            // An index with no result counts as denied, so an empty results array reports every id
            // as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(ids.get(i));
        }
        if (denied.isEmpty()) {
            if (mCallback != null) mCallback.onPermissionsGranted();
            return;
        }
        // The denied ids reach the callback before any dialog is shown.
        if (mCallback != null) mCallback.onPermissionsDenied(denied);
        // The dialog needs a message. With a callback it also needs ignoreDeniedDialog to return
        // false; without a callback it always shows.
        if (deniedMessage != null && (mCallback == null || !mCallback.ignoreDeniedDialog())) {
            QBU_DialogManagerV2.showMessageDialog2(mActivity, null, deniedMessage, false, "", null,
                    mActivity.getString(com.lanmetro.base.ui.R.string.qbu_settings), (dialog, which) -> {
                        // Opens this app's details page in the system settings, then runs the
                        // caller's listener with the same dialog and button.
                        mActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null)));
                        if (settingsClickListener != null) settingsClickListener.onClick(dialog, which);
                    }, mActivity.getString(android.R.string.cancel), cancelClickListener);
        }
    }

    /**
     * Headless fragment that makes the request and receives its result.
     */
    public static class RequestFragment extends Fragment {
        QBU_DynamicPermission mOwner;
        ArrayList<Integer> mIds;
        String[] mPermissions;
        String mDeniedMessage;
        DialogInterface.OnClickListener mSettingsClickListener;
        DialogInterface.OnClickListener mCancelClickListener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fields are not saved, so a fragment that the system recreates has no owner; it
            // removes itself instead of making a request.
            if (mOwner == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Request code 1: onRequestPermissionsResult does not check the code, since each
            // fragment makes just one request.
            requestPermissions(mPermissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The fragment removes itself before reporting, so a finished request leaves no
            // fragment behind.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            mOwner.onResult(mIds, grantResults, mDeniedMessage, mSettingsClickListener, mCancelClickListener);
        }
    }
}
