/*
 * Lets the user pick between the global and China region in one of two UI styles, chosen by a
 * style extra in the launching Intent that arrives as the "Intent" argument. The first style shows
 * the current region in a row that opens a single-choice dialog. The second style shows a radio
 * group applied by a set button, which also goes back. Each choice goes through changeRegion,
 * which stores the region, notifies the cloud controller, updates the visible selection and tells
 * the device icon library whether China applies. mRegionStyle is set while the layout is picked
 * and decides the branch in the later methods.
 */
package com.lanmetro.base.ui.activity.startupwizard.region;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

public class QBU_RegionFragment extends QBU_BaseFragment {
    private View mRootView = null;
    private RadioGroup mRadioGroup;
    private Button mBtnSet;
    /**
     * Read from the QBU_REGION_TYPE extra in initUI with a default of 0; within this class it is
     * only logged.
     */
    private int mMode = 0;
    /**
     * Stays STYLE_1 when there is no launching Intent, but an Intent without the style extra
     * leaves it null, which every check treats like STYLE_1.
     */
    private QCL_RegionUtil.RegionStyle mRegionStyle = QCL_RegionUtil.RegionStyle.STYLE_1;

    @Override
    protected int getIdFragmentContentLayout() {
        Bundle args = getArguments();
        Intent intent = null;
        if (args != null) {
            intent = args.getParcelable("Intent");
        }
        if(intent != null) {
            mRegionStyle = (QCL_RegionUtil.RegionStyle) intent.getSerializableExtra("QBU_REGION_STYLE");
        }
        // Example: STYLE_2 gives the v2 layout with the radio group, while STYLE_1 or null gives
        // the layout with the region_select row.
        if(mRegionStyle != null && mRegionStyle == QCL_RegionUtil.RegionStyle.STYLE_2){
            return R.layout.qbu_layout_region_fragment_v2;
        } else {
            return R.layout.qbu_layout_region_fragment;
        }
    }

    @Override
    protected boolean init(ViewGroup container) {
        // Records that the region question was seen, before the UI is built.
        QCL_RegionUtil.setAlreadyCheckRegion(getActivity());
        initUI(container);
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The apply menu item only closes the activity, since each region change is already
            // saved when it is chosen.
            if (item.getItemId() == R.id.region_apply) {
                getActivity().finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        // Only the v2 layout is reinflated on rotation; with the first style the existing views
        // stay.
        if(mRegionStyle != null && mRegionStyle == QCL_RegionUtil.RegionStyle.STYLE_2) {
            //rotate portrait/landscape
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewGroup layout = (ViewGroup) getView();

            if (inflater != null && layout != null) {
                layout.removeAllViewsInLayout();
                inflater.inflate(R.layout.qbu_layout_region_fragment_v2, layout);
                initUI(layout);
            }
        }
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_region_setting);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    private void initUI(ViewGroup container) {

        mRootView = container;
        // Only one of the two click targets is wired, matching the layout picked for the style.
        if(mRegionStyle != null && mRegionStyle == QCL_RegionUtil.RegionStyle.STYLE_2) {
            mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.region_radio_group);

            mBtnSet = (Button) mRootView.findViewById(R.id.setButton);
            if (mBtnSet != null) {
                mBtnSet.setOnClickListener(itemClickEvent);
            }
        } else {
            View regionSelect = mRootView.findViewById(R.id.region_select);
            if (regionSelect != null) {
                regionSelect.setOnClickListener(itemClickEvent);
            }
        }
        Bundle args = getArguments();
        Intent intent = null;
        if (args != null) {
            intent = args.getParcelable("Intent");
        }
        if(intent != null){
            mMode = intent.getIntExtra("QBU_REGION_TYPE", 0);
        }
        DebugLog.log(" mMode:"+mMode);
        // Passing the stored region back through changeRegion syncs the radio button or region
        // name with the database. It also stores the same value again and notifies the cloud
        // controller.
        changeRegion(QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity()));
        TextView regionLink = (TextView) mRootView.findViewById(R.id.region_link);
        if (regionLink != null) {
            regionLink.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The link text is an HTML anchor to a help page whose lang parameter comes from the
        // current language string.
        regionLink = (TextView) mRootView.findViewById(R.id.region_link);
        if (regionLink != null) {
            String url = "https://support.vendor.example/faq/why-do-mobile-apps-need-to-confirm-my-current-location?lang="
                    + QCL_HelperUtil.getLanguageString();
            regionLink.setText(Html.fromHtml("<a href=\"" + url + "\">" + getActivity().getString(R.string.qbu_region_hyberlink) + "</a>"));
        }
        //refresh myQNAPcloud definition strings
        QCL_QNAPCommonResource.updateMyqnapcloudDefString(getActivity());
    }

    private View.OnClickListener itemClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.region_select) {
                chooseRegion();
            } else if(v.getId() == R.id.setButton) {
                // The choice is applied before going back, so the previous screen sees the new
                // region.
                chooseRegion();
                if(getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }
    };

    private void chooseRegion() {
        // Index 0 is global and index 1 is China, the same numbering that changeRegion and the
        // stored region use.
        String[] regionString = new String[2];
        regionString[0] = getString(R.string.qbu_region_global);
        regionString[1] = getString(R.string.qbu_region_china);
        final int prevSelected = QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity());
        if(mRegionStyle != null && mRegionStyle == QCL_RegionUtil.RegionStyle.STYLE_2) {
            if(mRadioGroup != null) {
                int radioButtonId = mRadioGroup.getCheckedRadioButtonId();
                View radioButton = mRadioGroup.findViewById(radioButtonId);
                // If no button is checked, the id is -1, findViewById returns null and
                // indexOfChild gives -1, which changeRegion rejects as out of range.
                int idx = mRadioGroup.indexOfChild(radioButton);
                // Reselecting the stored region does nothing, so the store and cloud controller
                // calls are skipped.
                if(prevSelected != idx){
                    changeRegion(idx);
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), QCL_AndroidDevice.isSupportUiRounded() ?
                    R.style.qbu_round_corners_dialog : 0);
            builder.setTitle(R.string.qbu_region_setting);
            builder.setSingleChoiceItems(regionString, prevSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Tapping the current region keeps the dialog open; any other entry applies
                    // the change and closes it.
                    if (prevSelected != which) {
                        changeRegion(which);
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dlg = builder.create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }
    }

    private void changeRegion(int region) {
        // only region 0 (global) and 1 (China) are valid
        if(region > 1 || region < 0){
            return;
        }
        // The region is saved first, and SetSide then runs with only the activity as input.
        QCL_RegionUtil.setCurrentSelectRegionToDB(getActivity(), region);
        CloudAPIController.getInstance().SetSide(getActivity());
        boolean isChina = QCL_RegionUtil.isChinaByRegionNumber(region);

        if(mRegionStyle != null && mRegionStyle == QCL_RegionUtil.RegionStyle.STYLE_2) {
            if(mRadioGroup != null) {
                // Radio children are addressed by position, so their order in the layout must
                // follow the region numbering.
                RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(region);
                radioButton.setChecked(true);
            }
        } else {
            TextView text = (TextView) mRootView.findViewById(R.id.region_name);
            if (text != null) {
                text.setText(isChina ? R.string.qbu_region_china : R.string.qbu_region_global);
            }
        }
        // The library call may throw when the library has not been set up yet; the error is logged
        // and the UI change stays in place.
        try{
            QnapDeviceIcon.setChina(isChina);
        }
        catch(Exception e){
            e.printStackTrace();
            DebugLog.logE("Try to set region for DeviceIconLibrary, but is not initialized yet");
        }
    }
}
