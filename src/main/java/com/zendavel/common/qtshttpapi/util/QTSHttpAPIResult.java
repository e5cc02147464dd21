package com.zendavel.common.qtshttpapi.util;

import com.lanmetro.common.library.util.QCL_QTSHttpAPIResult;

/**
 * The same API result holder under the name the older packages import.
 */
public class QTSHttpAPIResult extends QCL_QTSHttpAPIResult {
}
