/*
 * Hosts the QID detail fragment in the toolbar activity's main container, hands it the launching
 * Intent under the "Intent" argument, and shows the up arrow. The nested fragment does the profile
 * refresh: it reads the account's stored tokens from the QID database and asks VlinkController1_1
 * for the profile. If that call returns 0, it writes the controller's answer back through the same
 * QBW_QidController.
 */
package com.lanmetro.base.wrapper.qid;

import android.content.ContentValues;
import android.os.Bundle;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.qid.QBU_QidDetailFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

/**
 * Shows one signed-in QID account ("ACCOUNT_INFO" extra) with its sign-out button
 * (QBU_QidDetailFragment); the account's profile is fetched again from the QID service while the
 * page shows.
 */
public class QBW_QidDetailActivity extends QBU_Toolbar {

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        QidDetailFragment fragment = new QidDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("Intent", getIntent());
        fragment.setArguments(arguments);
        replaceFragmentToMainContainer(fragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_fragment;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    public static class QidDetailFragment extends QBU_QidDetailFragment {
        /**
         * Fetches the account's profile with its stored tokens and stores what comes back.
         */
        @Override
        protected boolean updateQidInfo() {
            QBW_QidController controller = new QBW_QidController(getActivity());
            ContentValues values = controller.getQidInfoFromDB(mQidAccountInfo);
            // With no stored row for this account there are no tokens to send, so the refresh
            // returns false without calling the service.
            if (values == null) {
                return false;
            }
            String accessToken = values.getAsString("access_token");
            String refreshToken = values.getAsString("refresh_token");
            VlinkController1_1 vlinkController = new VlinkController1_1(getActivity().getApplicationContext());
            // Any nonzero result from fetchQidMeInfo counts as failure, and the database is then
            // left unchanged.
            if (vlinkController.fetchQidMeInfo(mQidAccountInfo, accessToken, refreshToken) != 0) {
                return false;
            }
            // The tokens written come from the controller after the fetch rather than from the
            // stored row. token_refresh_behavior is copied over from the stored row unchanged.
            controller.writeQidInfoIntoDB(mQidAccountInfo, vlinkController.getAccessToken(), vlinkController.getRefreshToken(),
                    vlinkController.getQIDDisplayName(), vlinkController.getQIDPhoneList(), vlinkController.getQIDEmailList(),
                    vlinkController.getQIDUserId(), vlinkController.getQIDSite(), values.getAsString("token_refresh_behavior"));
            return true;
        }
    }
}
