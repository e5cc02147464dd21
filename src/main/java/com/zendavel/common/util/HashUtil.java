package com.zendavel.common.util;

import com.lanmetro.common.library.util.QCL_HashUtil;

/**
 * The same hashes under the name the older packages import.
 */
public class HashUtil extends QCL_HashUtil {
}
