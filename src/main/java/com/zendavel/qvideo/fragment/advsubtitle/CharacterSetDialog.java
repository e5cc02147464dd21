/*
 * Shows a modal dialog of subtitle character sets as radio buttons and reports the confirmed code
 * and its label to a SelectedCharacterSetListener. The constructor fills characterSetList,
 * inflates the layout and labels each button, where child index i stands for
 * characterSetList.get(i). A pick is held in mTmpCharSet; only OK copies it into mSelectedCharSet
 * and calls the listener. When a device render id is given, the constructor also starts
 * GetDmcPlayerStatus, which may replace the starting set with the one the device reports, and the
 * button is checked only once that reply has arrived.
 */
package com.zendavel.qvideo.fragment.advsubtitle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qvideo.R;
import com.zendavel.qvideo.common.CommonResource;
import com.zendavel.qvideo.common.VideoStationAPI;
import com.zendavel.qvideo.fragment.miniplayer.SelectedCharacterSetListener;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.util.ArrayList;

public class CharacterSetDialog {

    /**
     * Codes in the same order as the buttons in R.layout.character_set_dialog; the labels set in
     * initLayout and every lookup share this index.
     */
    private ArrayList<String> characterSetList = null;
    private View dialogView;
    /**
     * Pending choice, updated on each check change and committed only by OK.
     */
    private String mTmpCharSet = "UTF-8";
    /**
     * Committed choice; it also decides which button setRadioButtonData checks.
     */
    private String mSelectedCharSet = "UTF-8";
    /**
     * Label of the checked button, passed to the listener together with the code.
     */
    private String mFullCharSetName = "";
    private SelectedCharacterSetListener mSelectCharSetListener;
    private Context mContext;

    private VideoStationAPI mVideoStationAPI = null;
    /**
     * Empty means there is no device to query, and then initLayout checks the button itself.
     */
    private String mDeviceRenderId = "";

    /**
     * A null or empty selectedCharSet keeps UTF-8. With a null context nothing is built or shown.
     */
    public CharacterSetDialog(Context context, String selectedCharSet, SelectedCharacterSetListener listener)
    {
        mContext = context;
        if(selectedCharSet != null && !selectedCharSet.isEmpty()) {
            mSelectedCharSet = selectedCharSet;
            mTmpCharSet = selectedCharSet;
        }
        mSelectCharSetListener = listener;
        if(mContext != null) {
            init();
            initLayout();
        }
    }

    /**
     * mContext must be an Activity here, because GetDmcPlayerStatus casts it to show its progress
     * dialog.
     */
    public CharacterSetDialog(Context context, String selectedCharSet, String deviceRenderId, SelectedCharacterSetListener listener)
    {
        mContext = context;
        mDeviceRenderId = deviceRenderId;
        if(selectedCharSet != null && !selectedCharSet.isEmpty()) {
            mSelectedCharSet = selectedCharSet;
            mTmpCharSet = selectedCharSet;
        }
        mSelectCharSetListener = listener;
        if(mContext != null) {
            init();
            initLayout();
        }

        new GetDmcPlayerStatus().execute();
    }

    private class GetDmcPlayerStatus extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonResource.showCustomProgressDialog((Activity) CharacterSetDialog.this.mContext, true, null);
            if(mVideoStationAPI == null) {
                mVideoStationAPI = CommonResource.getVideoStationAPI();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // With no render id or a nonzero result, the stored set is kept; an empty encoding
            // from the device is ignored as well.
            if(!mDeviceRenderId.isEmpty()) {
                QCL_DmcPlayerStatus mDmcPlayerStatus = new QCL_DmcPlayerStatus();
                QtsHttpCancelController mQtsHttpCancelController = new QtsHttpCancelController();
                int result = mVideoStationAPI.getDmcPlaybackStatus(mDeviceRenderId, mDmcPlayerStatus, mQtsHttpCancelController);
                if(result == 0) {
                    if(!mDmcPlayerStatus.getSubtitleEncoding().isEmpty()) {
                        mSelectedCharSet = mDmcPlayerStatus.getSubtitleEncoding();
                        mTmpCharSet = mDmcPlayerStatus.getSubtitleEncoding();
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // Runs whether or not the query succeeded, so a button is checked either way when the
            // stored code is in the list.
            setRadioButtonData();
            CommonResource.showCustomProgressDialog((Activity) mContext, false, null);
        }
    }

    /**
     * The order must match the radio buttons in the layout and the index cases in initLayout.
     */
    private void init() {
        characterSetList = new ArrayList<String>() {{
            add("UTF-8");
            add("UTF16-LE");
            add("ISO-8859-4");
            add("ISO-8859-13");
            add("ISO-8859-14");
            add("ISO-8859-2");
            add("CP936");
            add("GB18030");
            add("CP950");
            add("BIG5");
            add("ISO-8859-5");
            add("Windows-1251");
            add("KOI8-R");
            add("ISO-8859-7");
            add("SJIS");
            add("EUC-JP");
            add("ISO-2022-JP");
            add("EUC-KR");
            add("ISO-8859-10");
            add("ISO-8859-16");
            add("ISO-8859-3");
            add("TIS-620");
            add("ISO-8859-9");
            add("Windows-1250");
            add("Windows-1252");
            add("ISO-8859-15");
        }};
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder alertDialog = null;
        // Picks the device default dark or light dialog theme to follow the system dark mode.
        boolean isNightMode = QCL_ScreenUtil.isDarkMode(mContext);
        if (isNightMode) {
            alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        // Not cancelable, so it closes only through OK or Cancel.
        alertDialog.setCancelable(false);
        dialogView = inflater.inflate(R.layout.character_set_dialog, null);
        alertDialog.setView(dialogView);
        alertDialog.setTitle(R.string.charset);

        RadioGroup rgroup = dialogView.findViewById(R.id.rgroup);
        // onCheckedChangeListener is a field initializer, so it already exists when the
        // constructor reaches this line.
        rgroup.setOnCheckedChangeListener(onCheckedChangeListener);
        for (int i = 0; i < rgroup.getChildCount(); i++) {
            // Each child's id becomes its index, so checkedId in the listener indexes
            // characterSetList directly.
            rgroup.getChildAt(i).setId(i);
            final int id = i;
            // Each label is a region string plus the code; for example, index 6 reads as the
            // R.string.charset_schinese text followed by (CP936). Indexes 5 and 23 share one
            // region string, as do 24 and 25.
            switch (id) {
                case 0:
                case 1:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_unicode) + "(" + characterSetList.get(i) + ")");
                    break;
                case 2:
                case 3:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_baltic) + "(" + characterSetList.get(i) + ")");
                    break;
                case 4:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_celtic) + "(" + characterSetList.get(i) + ")");
                    break;
                case 5:
                case 23:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_ceuro) + "(" + characterSetList.get(i) + ")");
                    break;
                case 6:
                case 7:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_schinese) + "(" + characterSetList.get(i) + ")");
                    break;
                case 8:
                case 9:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_tchinese) + "(" + characterSetList.get(i) + ")");
                    break;
                case 10:
                case 11:
                case 12:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_cyrillic) + "(" + characterSetList.get(i) + ")");
                    break;
                case 13:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_greek) + "(" + characterSetList.get(i) + ")");
                    break;
                case 14:
                case 15:
                case 16:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_jap) + "(" + characterSetList.get(i) + ")");
                    break;
                case 17:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_kor) + "(" + characterSetList.get(i) + ")");
                    break;
                case 18:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_nordic) + "(" + characterSetList.get(i) + ")");
                    break;
                case 19:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_rom) + "(" + characterSetList.get(i) + ")");
                    break;
                case 20:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_seuro) + "(" + characterSetList.get(i) + ")");
                    break;
                case 21:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_thai) + "(" + characterSetList.get(i) + ")");
                    break;
                case 22:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_tur) + "(" + characterSetList.get(i) + ")");
                    break;
                case 24:
                case 25:
                    ((RadioButton) rgroup.getChildAt(i)).setText(mContext.getString(R.string.charset_weuro) + "(" + characterSetList.get(i) + ")");
                    break;
            }
        }

        // With a render id, the check waits for GetDmcPlayerStatus, which may change
        // mSelectedCharSet first.
        if(mDeviceRenderId.isEmpty()) {
            setRadioButtonData();
        }

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int buttonId) {
                // Commits the pending code. Cancel skips this step and leaves mSelectedCharSet and
                // the listener untouched.
                mSelectedCharSet = mTmpCharSet;
                if (mSelectCharSetListener != null) {
                    mSelectCharSetListener.onSelectedCharacterSet(mSelectedCharSet, mFullCharSetName);
                }

                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int buttonId) {
                dialog.dismiss();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    private final RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Relies on the ids that initLayout set equal to the child indexes.
            mTmpCharSet = characterSetList.get(checkedId);
            mFullCharSetName = ((RadioButton) group.getChildAt(checkedId)).getText().toString();
        }
    };

    /**
     * Checks the button whose code equals mSelectedCharSet and records its label, so OK reports a
     * label even if the user changes nothing. If no code matches, nothing is checked and
     * mFullCharSetName stays as it was.
     */
    private void setRadioButtonData()
    {
        RadioGroup rgroup = dialogView.findViewById(R.id.rgroup);
        for(int num = 0; num < characterSetList.size(); num++) {
            if(mSelectedCharSet.equals(characterSetList.get(num))) {
                ((RadioButton) rgroup.getChildAt(num)).setChecked(true);
                mFullCharSetName = ((RadioButton) rgroup.getChildAt(num)).getText().toString();
                break;
            }
        }
    }
}
