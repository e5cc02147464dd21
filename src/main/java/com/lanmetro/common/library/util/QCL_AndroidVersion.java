/*
 * Each check compares the running API level, Build.VERSION.SDK_INT, with one release constant, so
 * it is true on that release and every later one and guards calls older devices lack.
 */
package com.lanmetro.common.library.util;

import android.os.Build;

/**
 * Whether the device runs a given Android release or a later one.
 */
public class QCL_AndroidVersion {

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMR1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isMarshMallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * TIRAMISU is API level 33, so a device at level 34 also passes.
     */
    public static boolean isTiramisuOrLatter() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
