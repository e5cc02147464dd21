/*
 * Namespace for the callback run when the device icon data changes.
 */
package com.zendavel.deviceicon.imp;

public interface IDeviceIcon {
    interface DataChangeCallback {
        void onDeviceIconDataChanged();
    }
}
