/*
 * Reads a key=value text asset into a new QCL_VlinkInfo and returns it, one field per recognised
 * key. Lines without '=' and unknown keys are ignored, and keys match without regard to case.
 * Which id and key entries are read depends on useAlphaSite and useDevSite; both return false
 * here, so only the app_id, app_auth_id and app_key entries fill the id fields. Read errors are
 * logged, and the object is still returned with whatever was read before the error.
 */
package com.lanmetro.common.library.util;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_VlinkInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QCL_VlinkInfoHelper {
    public static String TAG = "QCL_VlinkInfoHelper";

    /**
     * Site identifiers 0 to 3; the loader itself picks its branch through useAlphaSite and
     * useDevSite, not through these values.
     */
    public final static int DEV_SITE = 0;
    public final static int QA_SITE = 1;
    public final static int ALPHA_SITE = 2;
    public final static int PRODUCTION_SITE = 3;

    public static QCL_VlinkInfo loadDataFromAsset(Context context) {
        QCL_VlinkInfo vlinkInfo = new QCL_VlinkInfo();

        InputStream infoStream = null;
        BufferedReader bufReader = null;
        try {
            infoStream = context.getAssets().open("Vlink_Info_1_1.txt");
            if (infoStream != null) {
                bufReader = new BufferedReader(new InputStreamReader(infoStream));
                for (String line = bufReader.readLine(); line != null; line = bufReader.readLine()) {
                    if (line.contains("=")) {
                        // Splits at the first '=' only, so a line such as a=b=c gives key "a" and
                        // value "b=c"; a line ending in '=' stores an empty string.
                        String key = line.substring(0, line.indexOf("="));
                        String value = line.substring(line.indexOf("=") + 1);
                        if (key.equalsIgnoreCase("package_name")) {
                            vlinkInfo.mAppPackageName = value;
                        } else if (key.equalsIgnoreCase("app_name")) {
                            vlinkInfo.mAppName = value;
                        } else if (key.equalsIgnoreCase("redir_url")) {
                            vlinkInfo.mRedUrl = value;
                        } else if(key.equalsIgnoreCase("app_display_name")){
                            vlinkInfo.mAppDisplayName = value;
                        }

                        // The site branches are exclusive: alpha is checked before dev, and the
                        // production keys are read only when neither is chosen.
                        if (QCL_VlinkInfoHelper.useAlphaSite()) {
                            if (key.equalsIgnoreCase("app_alpha_id")) {
                                vlinkInfo.mAppId = value;
                                // The id becomes the auth id only while no auth id is set yet.
                                // With app_auth_id=X before app_id=Y the auth id stays X; in the
                                // reverse order Y is stored first and X then overwrites it, so a
                                // non-empty app_auth_id wins in either order.
                                if (vlinkInfo.mAuthAppId.isEmpty()) {
                                    vlinkInfo.mAuthAppId = value;
                                }
                            } else if (key.equalsIgnoreCase("app_auth_id")) {
                                vlinkInfo.mAuthAppId = value;
                            } else if (key.equalsIgnoreCase("app_alpha_key")) {
                                vlinkInfo.mAppKey = value;
                            }
                        } else if (QCL_VlinkInfoHelper.useDevSite()) {
                            // The dev branch reads no app_auth_id entry, so here the auth id can
                            // only come from app_dev_id.
                            if (key.equalsIgnoreCase("app_dev_id")) {
                                vlinkInfo.mAppId = value;
                                if (vlinkInfo.mAuthAppId.isEmpty()) {
                                    vlinkInfo.mAuthAppId = value;
                                }
                            } else if (key.equalsIgnoreCase("app_dev_key")) {
                                vlinkInfo.mAppKey = value;
                            }
                        } else {
                            if (key.equalsIgnoreCase("app_id")) {
                                vlinkInfo.mAppId = value;
                                if (vlinkInfo.mAuthAppId.isEmpty()) {
                                    vlinkInfo.mAuthAppId = value;
                                }
                            } else if (key.equalsIgnoreCase("app_auth_id")) {
                                vlinkInfo.mAuthAppId = value;
                            } else if (key.equalsIgnoreCase("app_key")) {
                                vlinkInfo.mAppKey = value;
                            }
                        }

                        // Numeric keys are parsed only when the value is non-empty, so a line
                        // "fetch_qidinfo_version=" leaves the field at its default.
                        if (key.equalsIgnoreCase("fetch_qidinfo_version")
                                && value!= null && value.isEmpty() == false) {
                            vlinkInfo.mFetchQidInfoVerion = Integer.parseInt(value);
                        }

                        if (key.equalsIgnoreCase("cloud_management_mode" )
                                && value!= null && value.isEmpty() == false) {
                            vlinkInfo.cloudManagementMode = Integer.parseInt(value);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            DebugLog.log(TAG + ex);
        } finally {
            // Each resource is closed in its own try, so a failure closing one still lets the
            // other be closed.
            if (infoStream != null) {
                try {
                    infoStream.close();
                } catch (IOException ex) {
                    DebugLog.log(TAG + ex);
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException ex) {
                    DebugLog.log(TAG + ex);
                }
            }
        }

        // Returned even after an IOException, including a missing asset, carrying the fields read
        // before the error.
        return vlinkInfo;
    }

    /**
     * Fixed to false, which keeps loadDataFromAsset on the production keys; useDevSite below
     * returns false in the same way.
     */
    public static boolean useAlphaSite() {
        return false;
    }

    public static boolean useDevSite() {
        return false;
    }
}
