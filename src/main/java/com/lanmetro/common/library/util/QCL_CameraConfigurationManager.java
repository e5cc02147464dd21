/*
 * Walks the cameras the legacy Camera API lists and reports whether one faces back or front; both
 * checks go through hasCamera.
 */
package com.lanmetro.common.library.util;

import android.hardware.Camera;

/**
 * Which cameras the device has.
 */
public class QCL_CameraConfigurationManager {

    private static boolean hasCamera(int facing) {
        // One CameraInfo is refilled for each index, and zero cameras gives false.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return true;
        }
        return false;
    }

    public static boolean checkBackFacingCameraExist() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean checkFrontFacingCameraExist() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
}
