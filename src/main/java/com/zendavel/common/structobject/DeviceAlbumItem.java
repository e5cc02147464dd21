package com.zendavel.common.structobject;

import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;

/**
 * A device album under the name the older packages import.
 */
public class DeviceAlbumItem extends QCL_DeviceAlbumItem {
}
