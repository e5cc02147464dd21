package com.lanmetro.common.library.datastruct.multizone;

import com.zendavel.common.multizone.BaseMultizoneInfo;

/**
 * Common name, ID and type of every output device, as in BaseMultizoneInfo.
 */
public class QCL_BaseMultizoneInfo extends BaseMultizoneInfo {
}
