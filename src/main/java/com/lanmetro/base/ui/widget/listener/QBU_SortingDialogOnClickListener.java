/*
 * Tracks a sorting choice made in a dialog. Clicks on list items record the chosen option index,
 * and only the positive or negative button reports the result through onDirectionButtonClick.
 * setDefaultValue seeds the option list, index and direction before clicks arrive.
 * setButtonSortDirection can replace the fixed button directions (1 for positive, 0 for negative).
 * The index and direction persist across clicks on the same instance.
 */
package com.lanmetro.base.ui.widget.listener;

import android.content.DialogInterface;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;

import com.lanmetro.debugtools.DebugLog;

public abstract class QBU_SortingDialogOnClickListener implements DialogInterface.OnClickListener {
    private String[] mSortingOptionList = null;
    private int mSelectedIndex = 0;
    private int mSelectedDirection = 0;

    private int mButtonPositiveDirection;
    private int mButtonNegativeDirection;
    private boolean mAssignButtonSorDirection = false;

    public void setDefaultValue(String[] sortingOptionList, int selectedIndex, int selectedDirection){
        mSortingOptionList = sortingOptionList;
        mSelectedIndex = selectedIndex;
        mSelectedDirection = selectedDirection;
    }

    /**
     * Custom directions apply only when both values are non-negative; for example (2, -1) stores
     * the numbers, but the buttons keep using 1 and 0.
     */
    public void setButtonSortDirection(int positiveDirection, int negativeDirection){
        mButtonPositiveDirection = positiveDirection;
        mButtonNegativeDirection = negativeDirection;

        if(positiveDirection >=0 && negativeDirection >=0){
            mAssignButtonSorDirection = true;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A non-negative which is a list item position; it is only remembered, and no callback
        // fires until a button is pressed.
        if (which >= 0) {
            mSelectedIndex = which;

        } else {
            switch (which) {
                case BUTTON_POSITIVE:
                    mSelectedDirection = mAssignButtonSorDirection?mButtonPositiveDirection:1;
                    break;
                case BUTTON_NEGATIVE:
                    mSelectedDirection = mAssignButtonSorDirection?mButtonNegativeDirection:0;

                    break;
                // Any other button, such as the neutral one, ends here without a callback.
                default:
                    return;
            }

            String sortText = "";
            // With no options the callback still fires with empty text, but an out-of-range index
            // with options present suppresses it.
            if (mSortingOptionList != null && mSortingOptionList.length != 0) {
                if (mSelectedIndex < 0 || mSelectedIndex >= mSortingOptionList.length) {
                    DebugLog.log("QBU_SortingDialog - unexpected selected value: direct:"+mSelectedDirection+" or index:"+mSelectedIndex);
                    return;
                }
                sortText = mSortingOptionList[mSelectedIndex];
            }else{
                DebugLog.log("QBU_SortingDialog - SortingOptionList is null or empty");
            }
            onDirectionButtonClick(sortText,mSelectedIndex,mSelectedDirection);
        }
    }

    /**
     *  Use when Positive or Negative button is clicked.
     *
     * @param selectedItem is sorting options text which is selected, or empty if there are no options.
     * @param index        is the selected option index.
     * @param sortingType  is the sort direction.
     */
    abstract public void onDirectionButtonClick(String selectedItem, int index, int sortingType);

}
