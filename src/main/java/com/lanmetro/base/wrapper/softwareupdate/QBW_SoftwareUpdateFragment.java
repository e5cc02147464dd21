/*
 * Builds the software update screen: a button that checks for a new version, a link that opens the
 * change log web page, and a switch for automatic checks when the app opens. Clicks are forwarded
 * to a fragment-scoped view model through one-shot events. The view model runs the status check on
 * a worker thread, runs a completion callback that closes the waiting dialog, and then posts a
 * result string. The fragment turns that string into a message, an update start, an install, or a
 * new-version dialog. The view model is created in onAttach so that onCreate can hand it the
 * application name.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses supply the new version, application name and layout style. A null or empty value
 * falls back to a default, and a null style behaves like STYLE_1 everywhere.
 */
public abstract class QBW_SoftwareUpdateFragment extends QBU_BaseFragment {

    /**
     * Scoped to this fragment by ViewModelProvider, so it outlives configuration changes. It is
     * assigned in onAttach before any other lifecycle method uses it.
     */
    private AppUpdateModel vm;
    /**
     * Created lazily by showWaitingDialog and only used on the STYLE_1 path.
     */
    private Handler mProgressHandler;
    /**
     * Resolved once in onCreate and shown by the new-version dialog.
     */
    private String mNewVersion;

    public enum  SoftwareUpdateStyle { STYLE_1, STYLE_2 }

    @Nullable
    protected abstract String getNewVersion();

    @Nullable
    protected abstract String getApplicationName();

    @Nullable
    protected abstract SoftwareUpdateStyle getSoftwareUpdateStyle();

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_software_version_check_and_update_log);
    }

    @Override
    protected int getIdFragmentContentLayout() {

        if (this.getSoftwareUpdateStyle() == null || this.getSoftwareUpdateStyle() == SoftwareUpdateStyle.STYLE_1){
            return com.lanmetro.base.ui.R.layout.qbu_software_update_fragment;
        }else{
            return com.lanmetro.base.ui.R.layout.qbu_software_update_fragment_v2;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This must happen before onCreate, which immediately calls vm.setApplicationName.
        vm = new ViewModelProvider(this).get(AppUpdateModel.class);
    }

    private ActivityResultLauncher<IntentSenderRequest> activityResultLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass value wins unless it is null or empty, in which case the manager's version
        // is used.
        if (TextUtils.isEmpty(getNewVersion())) {
            mNewVersion = QBW_SoftwareUpdateManager.getNewVersion();
        } else {
            mNewVersion = getNewVersion();
        }

        // The name falls back to the host package name and stays null when no activity is
        // attached. It is later used as a package name for getApplicationInfo and for the update
        // check.
        String applicationName = TextUtils.isEmpty(getApplicationName()) ? (getActivity() != null ? getActivity().getPackageName() : null) : getApplicationName();
        vm.setApplicationName(applicationName);

        // Registered in onCreate because launchers must be registered before the fragment starts.
        // The result code is only logged.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
            DebugLog.log("result= " + result.getResultCode());
            switch (result.getResultCode()){
            }
        });
    }

    /**
     * The callback runs on the executor thread from whenComplete, so it switches to the UI thread.
     * It then clears itself so it fires only for the click that installed it.
     */
    private Runnable mOnSoftwareUpdateCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(() -> {

                if (getSoftwareUpdateStyle() == SoftwareUpdateStyle.STYLE_2){
                    closeWaitingDialog(QBU_DialogMgr.getInstance().getCustomMainLooperDialog());
                }else{
                    closeWaitingDialog(null);
                }
                vm.setOnSoftwareUpdateComplete(null);
            });
        }
    };

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each view is looked up and null-checked, so either layout can leave a control out.
        TextView textViewForCheckSoftwareUpdate = getView().findViewById(R.id.qbu_IDTV_CHECK_SOFTWARE_VERSION_IMMEDIATELY);
        if (textViewForCheckSoftwareUpdate != null){
            textViewForCheckSoftwareUpdate.setOnClickListener(v -> {
                // The callback is installed before the event fires, so it is in place before the
                // worker can finish.
                showWaitingDialog();
                vm.setOnSoftwareUpdateComplete(mOnSoftwareUpdateCompleteRunnable);
                vm.checkUpdateClickEvent.triggerClick();
            });
        }

        TextView textViewForShowChangeLog = getView().findViewById(R.id.qbu_IDTV_SOFTWARE_VERSION_LOG);
        if (textViewForShowChangeLog != null){
            textViewForShowChangeLog.setOnClickListener(v -> {
                vm.showChangeLogClickEvent.triggerClick();
            });
        }

        SwitchCompat switchCompat = getView().findViewById(R.id.qbu_SwitchLogger_AUTO_CHECK_SOFTWARE_VERSION);
        if (switchCompat != null){
            // The switch is set before its listener is attached, so this initial state does not
            // flip the stored preference.
            switchCompat.setChecked(Boolean.TRUE.equals(vm.checkUpdateOnAppOpen.getValue()));
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The stored value is toggled instead of using isChecked, and null counts as
                    // false. For example, stored null or false becomes true, and stored true
                    // becomes false.
                    Boolean isChecked2 = vm.checkUpdateOnAppOpen.getValue();
                    vm.checkUpdateOnAppOpen.setValue(isChecked2 == null || !isChecked2);
                }
            });
        }

        // Builds the change log address from the UI language string and the app label, with spaces
        // replaced by %20. A lookup failure is only logged, and the view intent is still
        // attempted. A missing browser shows a toast instead of crashing.
        vm.showChangeLogClickEvent.observe(getViewLifecycleOwner(), unused -> {
            String uStr = "";
            try {
                PackageManager packageManager = requireContext().getPackageManager();
                ApplicationInfo ai = packageManager.getApplicationInfo( vm.mApplicationName, 0);
                uStr = String.format("https://www.vendor.example/%1s/product_x_down/firmware_log.php?kw=Vendor %2s Android", QCL_HelperUtil.getLanguageString(), packageManager.getApplicationLabel(ai).toString());
                uStr = uStr.replace(" ", "%20");
                DebugLog.log(uStr);
            } catch (Exception exception) {
                DebugLog.log(exception);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uStr));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(requireContext(), R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
            }
        });
        // A result of "0", "2" or "5" becomes a text message. "1" starts the update and "4"
        // installs the downloaded package; both leave msg empty, so no message dialog follows.
        vm.showMessageDialogOnceEvent.observe(getViewLifecycleOwner(), s -> {
            String msg = "";
            switch (s) {
                case "0":
                    msg = getString(R.string.qbu_is_currently_the_latest_version);
                    break;
                case "1":
                    QBW_SoftwareUpdateManager.startUpdateApp(getContext());
                    break;
                case "2":
                    msg = getString(R.string.qbu_can_not_connect_to_server_try_again);
                    break;
                case "4":
                    QBW_SoftwareUpdateManager.startInstallDownloadedApp(requireContext());
                    break;
                case "5":
                    msg = getString(R.string.str_app_upgrade_fail);
                    break;
                default:
                    // Any other non-empty result is shown as the body of the new-version dialog.
                    // The return skips the generic message block below.
                    if (!TextUtils.isEmpty(s)){
                        final String msgToShow = s;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            QBU_DialogMgr.getInstance().closeDialog();
                            QBU_DialogManagerV2.showNewVersionReleaseDialog(this.getContext(), msgToShow, mNewVersion,  false);
                        });
                    }
                    return;
            }

            // The dialog work is posted to the main looper, and the current dialog is closed
            // before the message is shown.
            if (!msg.isEmpty()) {
                String msgToShow = msg;
                new Handler(Looper.getMainLooper()).post(() -> {
                    QBU_DialogMgr.getInstance().closeDialog();
                    QBU_DialogManagerV2.showMessageDialog(this.getContext(), null, msgToShow, true,  R.string.ok, null);
                });
            }

        });
    }

    private void showWaitingDialog() {
        // STYLE_2 uses the colourful progress dialog and never creates the handler. A null style
        // takes the handler path.
        if (getSoftwareUpdateStyle() == SoftwareUpdateStyle.STYLE_2){
            QBU_DialogManagerV2.showColorfulProgressDialog(getActivity(), null);
            return;
        }

        // The handler is created once and reused, so repeated checks show and dismiss the same
        // waiting dialog.
        if (mProgressHandler == null) {
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
        }
        // 1: show the waiting dialog
        mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_SHOW);
    }

    private void closeWaitingDialog(Dialog dialog) {

        // For STYLE_2, the given dialog is dismissed on the main thread, and a null dialog is
        // ignored. For STYLE_1, nothing happens if the waiting dialog was never shown.
        if (getSoftwareUpdateStyle() == SoftwareUpdateStyle.STYLE_2){
            new Handler(Looper.getMainLooper()).post(() -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            });

            return;
        }

        if (mProgressHandler != null) {
            // 2: dismiss the waiting dialog
            mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_DISMISS);
        }
    }

    /**
     * Holds the click events, the auto-check preference and the update result. Its observers are
     * attached with observeForever, so they work independently of any fragment lifecycle.
     */
    public static class AppUpdateModel extends AndroidViewModel {

        /**
         * Starts at "0" and keeps the last result. If the check throws, whenComplete posts the
         * previous value again.
         */
        private String resultedForSWUpdate = "0";
        private String mApplicationName;
        /**
         * Set on the caller thread and cleared on the worker thread. A click that arrives while a
         * check is running starts no second check.
         */
        private volatile boolean isLoading = false;
        /**
         * Field initializers run after super(application), so getApplication() is already set
         * here.
         */
        private final Context ctx = getApplication().getApplicationContext();

        private final SingleLiveEvent<Void> checkUpdateClickEvent = new SingleLiveEvent<>();
        private final MutableLiveData<Boolean> checkUpdateOnAppOpen = new MutableLiveData<>();
        private final SingleLiveEvent<Void> showChangeLogClickEvent = new SingleLiveEvent<>();
        private final SingleLiveEvent<String> showMessageDialogOnceEvent = new SingleLiveEvent<>();
        private Runnable onSoftwareUpdateCompleteCallback;

        public AppUpdateModel(@NonNull Application application) {
            super(application);

            // The value is set before the observer is attached. Because LiveData delivers an
            // existing value to a new observer, setAutoSoftwareUpdate first runs with the loaded
            // value.
            checkUpdateOnAppOpen.setValue(QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(ctx));
            checkUpdateOnAppOpen.observeForever(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    QCL_SoftwareUpdateHelper.setAutoSoftwareUpdate(ctx, aBoolean);
                }
            });
            // Every delivered click event starts checkSoftwareUpdate, which ignores the event
            // while a check is still loading.
            checkUpdateClickEvent.observeForever(new Observer() {
                @Override
                public void onChanged(Object o) {
                    checkSoftwareUpdate();
                }
            });
        }

        void setApplicationName(String name){
            this.mApplicationName = name;
        }

        void setOnSoftwareUpdateComplete(Runnable runnable) { this.onSoftwareUpdateCompleteCallback = runnable; }

        private void checkSoftwareUpdate() {
            if (isLoading) return;
            isLoading = true;

            // A new single-thread executor is created for each check, and it runs the blocking
            // status call off the main thread.
            ExecutorService blockingExecutor = Executors.newSingleThreadExecutor();

            // 使用 runAsync 執行沒有回傳值的任務
            CompletableFuture.runAsync(() -> {
                resultedForSWUpdate = QBW_SoftwareUpdateManager.checkSoftwareUpdateStatus(ctx, mApplicationName);
            }, blockingExecutor).whenComplete((unused, throwable) -> {
                isLoading = false;

                // The callback is read into a local variable, so a concurrent
                // setOnSoftwareUpdateComplete(null) cannot clear it between the null check and
                // run().
                Runnable callback = onSoftwareUpdateCompleteCallback;
                if (callback != null){
                    callback.run();
                }

                // postValue is needed off the main thread. The callback has already queued the
                // dialog dismissal, so the result is delivered after it.
                showMessageDialogOnceEvent.postValue(resultedForSWUpdate);
            });
        }

        // Getter
        public Context getCtx() { return ctx; }
        /**
         * The click events are returned as raw SingleLiveEvent types.
         */
        public SingleLiveEvent getCheckUpdateClickEvent() { return checkUpdateClickEvent; }
        public MutableLiveData<Boolean> getCheckUpdateOnAppOpen() { return checkUpdateOnAppOpen; }
        public SingleLiveEvent getShowChangeLogClickEvent() { return showChangeLogClickEvent; }
        public SingleLiveEvent<String> getShowMessageDialogOnceEvent() { return showMessageDialogOnceEvent; }
    }

}
