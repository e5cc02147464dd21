/*
 * Displays app, device and NAS/station details handed in through the fragment's arguments.
 * onCreate copies the argument strings into fields, onCreateView inflates and keeps the root
 * layout, and onViewCreated then writes those fields into the layout's text views. Optional rows
 * for firmware, NAS model and station are hidden rather than shown blank when their values are
 * missing or empty. The lifecycle order onCreate, onCreateView, onViewCreated ensures the fields
 * and the root view are both set before initUI reads them.
 */
package com.lanmetro.customerportallibrary.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanmetro.customerportallibrary.R;

public class QCP_BasicSystemInfoFragment extends Fragment {
    /**
     * Each field starts as an empty string so the views show nothing when no arguments bundle was
     * supplied; Bundle.getString returns null for a key absent from a supplied bundle, so initUI
     * checks the optional values for null as well as empty.
     */
    private String mAppVersionName = "";
    private String mDeviceInfo = "";
    private String mAndroidVersion = "";
    private String mFirmwareVersion = "";
    private String mDisplayModel = "";
    private String mStationName = "";
    private String mStationVersion = "";
    /**
     * Set in onCreateView and read by initUI; it is the same view that onViewCreated receives.
     */
    private View mRootView = null;

    /**
     * Kept empty because the framework re-creates fragments through the no-argument constructor;
     * values arrive through the arguments bundle instead.
     */
    public QCP_BasicSystemInfoFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        // With no arguments bundle every field keeps its empty-string default.
        if ((bundle = getArguments()) != null) {
            mAppVersionName = bundle.getString(QCP_DefineValue.KEY_APP_VERSION);
            mDeviceInfo = bundle.getString(QCP_DefineValue.KEY_DEVICE_INFO);
            mAndroidVersion = bundle.getString(QCP_DefineValue.KEY_ANDROID_VERSION);
            mFirmwareVersion = bundle.getString(QCP_DefineValue.KEY_FIRMWARE_VERSION);
            // The value stored under the NAS display key is what appears in the NAS model row.
            mDisplayModel = bundle.getString(QCP_DefineValue.KEY_NAS_DISPLAY);
            mStationName = bundle.getString(QCP_DefineValue.KEY_STATION_NAME);
            mStationVersion = bundle.getString(QCP_DefineValue.KEY_STATION_VERSION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.qcp_basic_system_info_layout, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    /**
     * Each findViewById result is null-checked, so a layout that lacks a view skips that row
     * instead of throwing.
     */
    private void initUI() {
        TextView appVersionTextView = mRootView.findViewById(R.id.app_version_text_view);
        if (appVersionTextView != null) {
            appVersionTextView.setText(mAppVersionName);
        }
        TextView deviceInfoTextView = mRootView.findViewById(R.id.device_info_text_view);
        if (deviceInfoTextView != null) {
            deviceInfoTextView.setText(mDeviceInfo);
        }
        TextView androidVersionTextView = mRootView.findViewById(R.id.android_version_text_view);
        if (androidVersionTextView != null) {
            androidVersionTextView.setText(mAndroidVersion);
        }
        // A null or empty firmware hides its whole row; otherwise only the text is filled and the
        // row keeps the visibility the layout declares.
        if (mFirmwareVersion == null || mFirmwareVersion.isEmpty()) {
            View firmwareVersionLayout = mRootView.findViewById(R.id.firmware_version_layout);
            if (firmwareVersionLayout != null) {
                firmwareVersionLayout.setVisibility(View.GONE);
            }
        } else {
            TextView firmwareVersionTextView = mRootView.findViewById(R.id.firmware_version_text_view);
            if (firmwareVersionTextView != null) {
                firmwareVersionTextView.setText(mFirmwareVersion);
            }
        }

        if (mDisplayModel == null || mDisplayModel.isEmpty()) {
            View nasModelLayout = mRootView.findViewById(R.id.nas_model_layout);
            if (nasModelLayout != null) {
                nasModelLayout.setVisibility(View.GONE);
            }
        } else {
            TextView nasModelTextView = mRootView.findViewById(R.id.nas_model_text_view);
            if (nasModelTextView != null) {
                nasModelTextView.setText(mDisplayModel);
            }
        }

        // The station block needs both values: a name of "X" with an empty version hides the whole
        // block, name and version views together.
        if (mStationName == null || mStationName.isEmpty() || mStationVersion == null || mStationVersion.isEmpty()) {
            View stationInfoLayout = mRootView.findViewById(R.id.station_info_layout);
            if (stationInfoLayout != null) {
                stationInfoLayout.setVisibility(View.GONE);
            }
        } else {
            TextView stationNameTextView = mRootView.findViewById(R.id.station_name_text_view);
            TextView stationVersionTextView = mRootView.findViewById(R.id.station_version_text_view);

            if (stationNameTextView != null) {
                stationNameTextView.setText(mStationName);
            }

            if (stationVersionTextView != null) {
                stationVersionTextView.setText(mStationVersion);
            }
        }
    }
}
