/*
 * Abstract screen that offers alternative verification methods. init reads an optional "server"
 * argument and the integer list "EnabledVerifyList", and initUI shows one row per listed type,
 * tagging each row with its type. Tapping a row publishes that type as a fragment result on the
 * activity's fragment manager under REQUEST_OTHER_VERIFY_TYPE with key KEY_OTHER_VERIFY_TYPE.
 * Types 64 and 128 then go to the subclass's sendCodeByEmail, while every other type navigates
 * back. showProgressDialog lets the subclass show or close a progress dialog around its sending.
 */
package com.lanmetro.base.ui.widget.securitylogin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

abstract public class QBU_VerifyAnotherWayFragment extends QBU_BaseFragment implements View.OnClickListener {

    /**
     * Public so that whoever receives the result can use the same request key and bundle key; the
     * strings must match on both sides.
     */
    public static String KEY_OTHER_VERIFY_TYPE = "key_otherVerifyType";
    public static String REQUEST_OTHER_VERIFY_TYPE = "request_otherVerifyType";

    protected QCL_Server mServer;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_verify_another_way;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments.containsKey("server")) {
                mServer = arguments.getParcelable("server");
            }
            // initUI runs only when arguments exist; with no arguments no row is set up and no row
            // gets a click listener.
            initUI(viewGroup, getArguments().getIntegerArrayList("EnabledVerifyList"));
        }
        return true;
    }

    /**
     * Clears the menu when it is created, so no option items appear on this screen.
     */
    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_2sv_another_way_login);
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView(),
                R.layout.qbu_fragment_verify_another_way);
    }


    private void initUI(ViewGroup viewGroup, ArrayList<Integer> verifyList) {
        viewGroup.findViewById(R.id.iv_back).setOnClickListener(this);
        // Show an item for each enabled verify type.
        for (Integer verifyType: verifyList) {
            View view = null;
            // Several types share one row: 4 and 32 reveal layout_approve, 2 and 16 reveal
            // layout_qr_code, and 64 and 128 reveal layout_send_email. A type with no case leaves
            // view null and is skipped. When two listed types share a row, the later one's tag and
            // click type win; for example, the list [4, 32] tags layout_approve with 32.
            switch (verifyType) {
                case 1:
                    view = viewGroup.findViewById(R.id.layout_otp);
                    break;
                case 4:
                case 32:
                    view = viewGroup.findViewById(R.id.layout_approve);
                    break;
                case 8:
                    view = viewGroup.findViewById(R.id.layout_verify_code);
                    break;
                case 2:
                case 16:
                    view = viewGroup.findViewById(R.id.layout_qr_code);
                    break;
                case 64:
                case 128:
                    view = viewGroup.findViewById(R.id.layout_send_email);
                    break;
                case 240:
                    view = viewGroup.findViewById(R.id.layout_input_password);
                    break;
                case 160:
                    view = viewGroup.findViewById(R.id.layout_question_answer);
                    break;
            }

            if (view != null) {
                view.setOnClickListener(this);
                // The tag carries the type to onClick, which publishes it. Rows are found by id
                // inside viewGroup, so a missing id also leaves view null and skips the row.
                view.setTag(verifyType);
                setVerifyItemUI(view, verifyType);
            }
        }
    }

    /**
     * Makes the row visible and picks its icon and label using the same grouping of types as
     * initUI; both switches must stay in step when a type is added.
     */
    private void setVerifyItemUI(View view, int verifyType) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            ImageView imageView = view.findViewById(R.id.iv_verify_type_icon);
            TextView textView = view.findViewById(R.id.tv_verify_type);
            switch (verifyType) {
                case 1:
                    imageView.setImageResource(R.drawable.qbu_ic_icon_2sv_totp);
                    textView.setText(R.string.qbu_2sv_another_otp);
                    break;
                case 32:
                case 4:
                    imageView.setImageResource(R.drawable.qbu_ic_icon_2sv_approve_login);
                    textView.setText(R.string.qbu_2sv_another_approve);
                    break;
                case 8:
                    imageView.setImageResource(R.drawable.qbu_ic_icon_2sv_verification_code);
                    textView.setText(R.string.qbu_2sv_another_verify_code);
                    break;

                case 2:
                case 16:
                    imageView.setImageResource(R.drawable.qbu_ic_icon_2sv_qrcode);
                    textView.setText(R.string.qbu_2sv_another_qr_code);
                    break;
                case 64:
                case 128:
                    imageView.setImageResource(R.drawable.qbu_ic_icon_2sv_email);
                    textView.setText(R.string.qbu_2sv_another_send_email);
                    break;
                case 240:
                    imageView.setImageResource(R.drawable.qbu_ic_icon_2sv_password);
                    textView.setText(R.string.qbu_2sv_another_enter_password);
                    break;
                case 160:
                    imageView.setImageResource(R.drawable.qbu_icon_2sv_security_question);
                    textView.setText(R.string.qbu_2sv_another_question_answer);
                    break;

            }
        }
    }

    @Override
    public void onClick(View view) {
        // The back icon is recognised by its id; every other clicked view is a row whose tag holds
        // its type.
        if (R.id.iv_back == view.getId()) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            // An untagged view yields 0, which publishes no result. The result is set before any
            // navigation, so it is already handed to the fragment manager when this screen goes
            // away.
            int verifyType = view.getTag() == null ? 0 : (int) view.getTag();
            if (verifyType != 0) {
                Bundle otherVerifyType = new Bundle();
                otherVerifyType.putInt(KEY_OTHER_VERIFY_TYPE, verifyType);
                requireActivity().getSupportFragmentManager().setFragmentResult(REQUEST_OTHER_VERIFY_TYPE, otherVerifyType);
            }

            // Email types stay on this screen and hand off to sendCodeByEmail, while every other
            // type, and an untagged view, goes back. For example, tapping the row tagged 8
            // publishes 8 and then calls onBackPressed.
            if (verifyType == 64
                    || verifyType == 128) {

                sendCodeByEmail(verifyType);
            } else {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }


    }

    /**
     * Called only from onClick, with the tapped row's type, either 64 or 128.
     */
    protected abstract void sendCodeByEmail(int verifyCode);


    /**
     * Passing true shows the colorful progress dialog with the sending-verification-code message
     * through QBU_DialogManagerV2. Passing false asks the QBU_DialogMgr singleton to close its
     * dialog, so showing and closing go through different managers.
     */
    protected void showProgressDialog(boolean show) {
        if (show)
            QBU_DialogManagerV2.showColorfulProgressDialog(
                    getActivity(),
                    R.color.qbu_colorful_progress_dialog_bg_color,
                    getString(R.string.qbu_2sv_sending_verification_code),
                    0
                    , true, true, null);
        else
            QBU_DialogMgr.getInstance().closeDialog();
    }
}
