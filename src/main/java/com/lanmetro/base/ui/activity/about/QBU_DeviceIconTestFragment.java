/*
 * A test page that takes a typed model name and asks the icon library for its icon data. It
 * decodes that data into a drawable 96 dp square and shows it, with the data's model name, under
 * the field. Any exception clears the image and puts the exception message in the status line.
 */
package com.lanmetro.base.ui.activity.about;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Options;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.lanmetro.glidelib.svg.IconDataResourceDecoder;
import com.zendavel.deviceicon.imp.IconData;

/**
 * Developer page that draws the device icon of a typed model name, with the icon library's debug
 * configuration.
 */
public class QBU_DeviceIconTestFragment extends QBU_BaseFragment {
    /**
     * Set in init and used only after it, by the button's click handler.
     */
    private EditText mModelName;
    private ImageView mIcon;
    private TextView mStatus;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_device_icon_test;
    }

    @Override
    protected boolean init(ViewGroup container) {
        mModelName = container.findViewById(R.id.qbu_et_model_name);
        mIcon = container.findViewById(R.id.qbu_iv_device_icon);
        mStatus = container.findViewById(R.id.qbu_tv_device_icon_status);
        // The text is trimmed before lookup, so " X " and "X" give the same icon, and an empty
        // field is passed on as "".
        container.findViewById(R.id.qbu_btn_show_icon).setOnClickListener(v -> showIcon(mModelName.getText().toString().trim()));
        // Until the first lookup, the status line shows the library's debug configuration.
        mStatus.setText(QnapDeviceIcon.getDebugConfig());
        return true;
    }

    private void showIcon(String modelName) {
        try {
            IconData data = QnapDeviceIcon.getIconData(modelName);
            // Converts dp to pixels and truncates: density 2.0 gives 192 px and 1.5 gives 144 px.
            int size = (int) (96 * getResources().getDisplayMetrics().density);
            // Decodes outside Glide's request pipeline, with default Options, and takes the
            // drawable out of the returned resource.
            mIcon.setImageDrawable(new IconDataResourceDecoder().decode(data, size, size, new Options()).get());
            // Shows the model name as the data reports it, which can differ from what was typed.
            mStatus.setText(data.modelName);
        } catch (Exception e) {
            mIcon.setImageDrawable(null);
            // String.valueOf turns a null message into the text "null" rather than throwing.
            mStatus.setText(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_device_icon_test);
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
