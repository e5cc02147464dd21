/*
 * Shows the privacy and license agreement step of the startup wizard and records the user's
 * answer. The hosting activity supplies the callback, and initUI binds the inflated views and
 * fills the detail text with the agreement and policy links as HTML. For the simplified Chinese
 * locale it also adds a permission list. Accepting stores 1 and advances the wizard, while
 * cancelling stores 0 and sends the app home. A configuration change reinflates the layout into
 * the fragment's view and binds it again.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.startupwizard.QCL_ChinaPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;

public class QBU_NewPrivacyFragment extends QBU_BaseFragment {
    private Activity mActivity = null;
    private INewPrivacyCallback mStartUpActivity = null;
    private View mRootView = null;
    private Button mAcceptBtn = null;
    private Button mCancelBtn = null;
    private TextView mDetail = null;
    private String changeline = "<br>";

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_new_privacy_fragment;
    }

    @Override
    protected boolean init(ViewGroup container) {
        mActivity = getActivity();
        // The host activity must implement INewPrivacyCallback, otherwise this cast throws
        // ClassCastException outside initUI's try block.
        mStartUpActivity = (INewPrivacyCallback) mActivity;
        initUI(container);
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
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

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        // Rebuilds the content instead of keeping the old views, so initUI runs again and the
        // listeners are attached to the new buttons.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup layout = (ViewGroup) getView();
        populateViewForOrientation(inflater, layout);
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    private void initUI(ViewGroup container) {
        // Any exception while binding is printed and swallowed, so a failure partway leaves the
        // later steps, such as the button listeners, undone.
        try {
            mRootView = container;
            mAcceptBtn = (Button) mRootView.findViewById(R.id.acceptButton);
            mCancelBtn = (Button) mRootView.findViewById(R.id.cancelButton);
            mDetail = (TextView) mRootView.findViewById(R.id.qbu_IDTV_Info);
            mDetail.setMovementMethod(new ScrollingMovementMethod());
            mDetail.setMovementMethod(LinkMovementMethod.getInstance());
            String EULALink = QCL_NewPrivacyUtil.getEULAlink();
            String policyLink = QCL_NewPrivacyUtil.getPrivacylink();
            String language = QCL_HelperUtil.getLanguageString();
            String InfoString;
            // Only the locale string zh-cn, compared without case, picks the template that takes a
            // third argument for the permission list; all other locales get the two-link template.
            if(language.equalsIgnoreCase("zh-cn")){
                String permission = QCL_ChinaPrivacyUtil.getPermissionStrings(mActivity);
                InfoString = String.format(getString(R.string.policy_license_china_detail_info), EULALink, policyLink, permission);
            } else {
                InfoString = String.format(getString(R.string.qbu_policy_license_detail_info), EULALink, policyLink);
            }
            // Legacy HTML mode turns the formatted links into clickable spans, which the link
            // movement method then handles.
            mDetail.setText(HtmlCompat.fromHtml(InfoString, HtmlCompat.FROM_HTML_MODE_LEGACY));
            mAcceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is stored before the callback, so the next page finds it already
                    // saved.
                    QCL_NewPrivacyUtil.setUserSelect(mActivity, 1);
                    mStartUpActivity.gotoNextPage();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QCL_NewPrivacyUtil.setUserSelect(mActivity, 0);
                    mStartUpActivity.bringAPPtoHome();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup layout) {
        // The views are cleared first so the inflated layout replaces the old one rather than
        // stacking on it.
        layout.removeAllViewsInLayout();
        inflater.inflate(R.layout.qbu_layout_new_privacy_fragment, layout);
        initUI(layout);
    }
}
