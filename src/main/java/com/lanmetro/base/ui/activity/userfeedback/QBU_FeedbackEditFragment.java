/*
 * Builds and sends a feedback message. init wires the send button, and send passes the typed text
 * through buildMessage into an ACTION_SEND chooser. The title from getActionBarTitleString is also
 * used as the message subject. The caller sets two flags before the page is shown: one picks the
 * title text, the other decides whether back pops this fragment off the parent back stack. The
 * host activity supplies the package name and version and, when it implements QBU_INASDetailInfo,
 * the NAS and Station lines.
 */
package com.lanmetro.base.ui.activity.userfeedback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

/**
 * Page where the user writes feedback; sending hands the text, with the app, device and NAS
 * details (when the activity is a QBU_INASDetailInfo), to an app of the user's choice.
 */
public class QBU_FeedbackEditFragment extends QBU_BaseFragment {
    /**
     * Picks the title and therefore the subject: true gives the feedback string, false the help
     * and feedback string.
     */
    private boolean mIsGoToFeedback = false;
    private boolean mIsFromHelpFeedback = false;
    /**
     * Set in init and read by send, so sending needs init to have run first.
     */
    private EditText mEditText = null;

    /**
     * True when the page is opened for feedback directly, false when opened as help and feedback.
     */
    public void setIsGoToFeedback(boolean isGoToFeedback) {
        mIsGoToFeedback = isGoToFeedback;
    }

    /**
     * True when opened from the help and feedback page; back then returns to that page.
     */
    public void setIsFromHelpFeedback(boolean isFromHelpFeedback) {
        mIsFromHelpFeedback = isFromHelpFeedback;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_feedback_edit;
    }

    @Override
    protected boolean init(ViewGroup container) {
        mEditText = container.findViewById(R.id.qbu_et_feedback);
        container.findViewById(R.id.qbu_btn_send).setOnClickListener(v -> send());
        return true;
    }

    /**
     * The text to send: the user's message followed by the app, device and NAS details.
     */
    String buildMessage(String userText) {
        // A null text becomes empty, so the message then starts with the blank line before the
        // details; for example "Hi" gives "Hi", a blank line, then "App: ...".
        StringBuilder sb = new StringBuilder(userText != null ? userText : "").append("\n\n");
        try {
            // A NameNotFoundException from the version lookup is only logged; the device and NAS
            // lines are still added after it.
            sb.append("App: ").append(getActivity().getPackageName()).append(' ')
                    .append(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append('\n');
        // Only a host activity implementing the interface adds the NAS and Station lines; any
        // other host sends only the app and device details.
        if (getActivity() instanceof QBU_INASDetailInfo) {
            QBU_INASDetailInfo nas = (QBU_INASDetailInfo) getActivity();
            sb.append("NAS: ").append(nas.getNASDisplay()).append(" (").append(nas.getNASModel()).append("), firmware ")
                    .append(nas.getFirmwareVersion()).append('\n')
                    .append("Station: ").append(nas.getStationName()).append(' ').append(nas.getStationVersion()).append('\n');
        }
        return sb.toString();
    }

    private void send() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is the same text as the page title, so it follows mIsGoToFeedback.
        intent.putExtra(Intent.EXTRA_SUBJECT, getActionBarTitleString());
        intent.putExtra(Intent.EXTRA_TEXT, buildMessage(mEditText.getText().toString()));
        // Wrapped in a chooser titled with the send string, so the user picks the sending app each
        // time.
        startActivity(Intent.createChooser(intent, getString(R.string.qbu_send)));
    }

    @Override
    public String getActionBarTitleString() {
        return getString(mIsGoToFeedback ? R.string.qbu_feedback : R.string.qbu_help_and_feedback);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void deinit() {
    }

    @Override
    public boolean processBackPressed() {
        // Pops only when the page was opened from help and feedback and the parent stack has an
        // entry to pop; otherwise false reports the back press as not handled here.
        if (mIsFromHelpFeedback && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }
}
