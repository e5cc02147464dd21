package com.lanmetro.common.library.util;

import com.zendavel.common.errorhandling.ErrorCode;

/**
 * Version checks against a NAS firmware or a NAS app version, on the rules of ErrorCode.
 */
public class QCL_FirmwareParserUtil {

    /** True when nasFW is checkFW or later; false when either cannot be read. */
    public static boolean validNASFWversion(String checkFW, String nasFW) {
        return ErrorCode.validNASFWversion(checkFW, nasFW);
    }

    /** 1 when nasFW is later than checkFW, 0 when equal, -1 when older, -2 when either cannot be read. */
    public static int compareNASFWversion(String checkFW, String nasFW) {
        return ErrorCode.validAPPversion(checkFW, nasFW);
    }

    /** 1 when appVersion is later than checkVersion, 0 when equal, -1 when older, -2 when either cannot be read. */
    public static int compareAPPversion(String checkVersion, String appVersion) {
        return ErrorCode.validAPPversion(checkVersion, appVersion);
    }

    /** True when the installed package version is checkVersion or later. */
    public static boolean validQpkgVersion(String checkVersion, String qpkgVersion) {
        return compareAPPversion(checkVersion, qpkgVersion) >= 0;
    }
}
