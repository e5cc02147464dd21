/*
 * Shows a contact screen with a feedback row and a contact-support row. Each tap goes first
 * through the overridable useCustomerPortal hook and, when that declines, to the hosting activity.
 * A toolbar host opens its feedback fragment with a different argument for each row, any other
 * QBU_Base host gets DoFeedback for both rows, and other hosts do nothing.
 */
package com.lanmetro.base.ui.activity.about;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.debugtools.DebugLog;

public class QBU_ContactUsFragment extends QBU_BaseFragment implements View.OnClickListener {
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_contact_us;
    }

    @Override
    protected boolean init(ViewGroup viewBody) {
        // Both views come from the layout named by getIdFragmentContentLayout and share this
        // fragment as their click listener.
        View _viewFeedback = viewBody.findViewById(R.id.qbu_IDTV_FEEDBACK);
        _viewFeedback.setOnClickListener(this);
        View _viewContactSupport = viewBody.findViewById(R.id.qbu_IDTV_CONTACTSUPPORT);
        _viewContactSupport.setOnClickListener(this);

        return true;
    }

    /**
     * Exceptions from the portal hook or the host calls are logged here rather than passed on, so
     * a tap never propagates an error.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.qbu_IDTV_FEEDBACK) {
                // useCustomerPortal gets 1 for feedback and 2 for support; returning true means
                // the override handled the tap and the built-in page is skipped.
                if (!useCustomerPortal(1))
                    gotoFeedbackPage();
            } else if (v.getId() == R.id.qbu_IDTV_CONTACTSUPPORT) {
                if (!useCustomerPortal(2))
                    gotoContactSupportPage();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void gotoFeedbackPage() {
        // If the host matches both types, the toolbar branch wins.
        if (getActivity() instanceof QBU_Toolbar) {
            ((QBU_Toolbar) getActivity()).showFeedbackFragment(1);
        } else {
            if (getActivity() instanceof QBU_Base) {
                ((QBU_Base) getActivity()).DoFeedback(getActivity());
            }
        }
    }

    private void gotoContactSupportPage() {
        if (getActivity() instanceof QBU_Toolbar) {
            ((QBU_Toolbar) getActivity()).showFeedbackFragment(4);
        } else {
            if (getActivity() instanceof QBU_Base) {
                ((QBU_Base) getActivity()).DoFeedback(getActivity());
            }
        }
    }

    @Override
    protected void deinit() {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    /**
     * The default declines every request; subclasses return true when they handle the tap
     * themselves.
     */
    protected boolean useCustomerPortal(int fromWhere){
        return false;
    }
}
