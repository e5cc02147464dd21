/*
 * Shows a dialog, themed dark or light to match the device, in which the user picks one video
 * quality from a group of radio buttons. The constructor stores the quality list and starting
 * index and then calls initLayout, which builds and shows the dialog right away. initLayout gives
 * each list entry a button label and hides the unused buttons. On OK the position of the first
 * checked button becomes the new index, and the listener's onClickConfirm is called only if that
 * index differs from the starting one. With a null list, a single default button is shown and OK
 * only dismisses.
 */
package com.zendavel.qvideo.fragment.miniplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qvideo.R;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

public class QualityDialog {

    private QnapPlayListPlayerFragment.OnQualitySelectListener mCallbackListener = null;
    private View dialogView;
    private int mQualityIndex;
    private Context mContext;
    private String[] mQualityList;
    private int mPreQualityIndex;

    public QualityDialog(Context context, String[] qualityList, int qualityIndex, QnapPlayListPlayerFragment.OnQualitySelectListener callbackListener) {
        this.mContext = context;
        // With a null context or listener nothing else is stored and no dialog is built, so the
        // object does nothing.
        if (mContext == null || callbackListener == null) {
            return;
        }
        this.mQualityList = qualityList;
        this.mQualityIndex = qualityIndex;
        // Kept apart from mQualityIndex so the OK handler can tell whether the user actually
        // changed the choice.
        this.mPreQualityIndex = qualityIndex;
        this.mCallbackListener = callbackListener;
        initLayout();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean isDarkMode = QCL_ScreenUtil.isDarkMode(mContext);
        int alertDialogThemeStyle = isDarkMode ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, alertDialogThemeStyle);
        // The back key and outside taps do not close the dialog, so it ends only through OK or
        // Cancel.
        builder.setCancelable(false);
        dialogView = layoutInflater.inflate(R.layout.character_set_dialog, null);
        builder.setView(dialogView);
        builder.setTitle(R.string.choose_video_quality);
        final RadioGroup group = (RadioGroup) dialogView.findViewById(R.id.rgroup);
        if (mQualityList != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                // Buttons past the end of the list are hidden: with five buttons and three
                // qualities, buttons 0 to 2 get labels and 3 and 4 are hidden. List entries beyond
                // the number of buttons get no button.
                if (i > mQualityList.length - 1) {
                    group.getChildAt(i).setVisibility(View.GONE);
                } else {
                    // Only the button at the starting index is pre-checked; an index outside the
                    // list leaves every button unchecked.
                    if (mQualityIndex == i) {
                        ((RadioButton) group.getChildAt(i)).setText(mQualityList[i]);
                        ((RadioButton) group.getChildAt(i)).setChecked(true);
                    } else {
                        ((RadioButton) group.getChildAt(i)).setText(mQualityList[i]);
                    }
                }
            }
        } else {
            for (int i = 0; i < group.getChildCount(); i++) {
                // Without a quality list only the first button stays visible, labelled with the
                // default string and checked.
                if (i == 0) {
                    ((RadioButton) group.getChildAt(i)).setText(mContext.getResources().getString(R.string.default_btn));
                    ((RadioButton) group.getChildAt(i)).setChecked(true);
                } else {
                    group.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mQualityList != null) {
                    // Takes the first checked button's position; if none is checked, mQualityIndex
                    // keeps its earlier value.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (((RadioButton) group.getChildAt(i)).isChecked()) {
                            mQualityIndex = i;
                            break;
                        }
                    }
                    // An unchanged selection produces no callback, so confirming the current
                    // quality does not reload anything.
                    if (mQualityIndex != mPreQualityIndex) {
                        mCallbackListener.onClickConfirm(mQualityIndex);
                    }
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

}
