/*
 * The activity counterpart of the fragment example: after the base onCreate it passes the same
 * Params(true, 0) to setMenuBindToBottomSheetMenuParams, only when QCL_AndroidDevice reports
 * bottom-sheet menu support, and it gives 0 as its content layout id.
 */
package com.lanmetro.base.ui.example.Menu_to_bottomSheet;

import android.os.Bundle;

import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BottomSheetBindMenu;
import com.lanmetro.common.library.util.QCL_AndroidDevice;

public class Example_Menu_Bind_BottomSheetMenu_Activity extends QBU_Base {

    @Override
    protected int getIdContentLayout() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (QCL_AndroidDevice.isSupportBottomSheetMenu()) {
            setMenuBindToBottomSheetMenuParams(new QBU_BottomSheetBindMenu.Params(true, 0));
        }
    }
}
