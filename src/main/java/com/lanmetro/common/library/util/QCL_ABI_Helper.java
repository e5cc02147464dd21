package com.lanmetro.common.library.util;

import android.os.Build;

/**
 * Which native instruction sets (ABIs) the device runs.
 */
public class QCL_ABI_Helper {

    public static boolean isSupported(String abi) {
        for (String supported : Build.SUPPORTED_ABIS) {
            if (supported.equalsIgnoreCase(abi))
                return true;
        }
        return false;
    }
}
