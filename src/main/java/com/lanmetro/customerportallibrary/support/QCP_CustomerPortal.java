/*
 * Launches the customer support portal flow for an account identified by a QID. Callers configure
 * device and app details through the setters and then call start, which first looks for stored
 * credentials and otherwise falls back to accounts saved in the local database. Depending on what
 * it finds it starts QCP_GetQidInfoTask directly, lets the user pick an account from a bottom
 * sheet, or opens the QCP_QidLogin screen. Every path builds its intent with createIntentWithData,
 * so the configured values travel as extras to the next screen, and the task also receives this
 * object.
 */
package com.lanmetro.customerportallibrary.support;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.qid.QCP_GetQidInfoTask;
import com.lanmetro.customerportallibrary.qid.QCP_QidLogin;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

import java.io.File;
import java.util.ArrayList;

public class QCP_CustomerPortal {
    private String mFirmware = "";
    private String mNasModel = "";
    private String mNasDisplay = "";
    private String mStationName = "";
    private String mStationVersion = "";
    private String mAppVersion = "";
    private String mSigninUrlSite = "";
    /**
     * Always sent as an extra; the default 1 is replaced by the value passed to the constructor.
     */
    private int mPageType = 1;
    /**
     * Defaults to STYLE_1 and is sent as an extra unless set to null.
     */
    private QCP_DefineValue.SupportStyle mSupportStyleVersion = QCP_DefineValue.SupportStyle.STYLE_1;

    public QCP_CustomerPortal(int pageType) {
        mPageType = pageType;
    }

    /**
     * The setters only store values; createIntentWithData reads them while start runs, so set them
     * before calling start for the first intent to carry them.
     */
    public void setFirmware(String firmware) {
        mFirmware = firmware;
    }

    public void setNasModel(String mode) {
        mNasModel = mode;
    }

    public void setNasDisplay(String display) {
        mNasDisplay = display;
    }

    public void setStationName(String stationName) {
        mStationName = stationName;
    }

    public void setStationVersion(String stationVersion) {
        this.mStationVersion = stationVersion;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    public void setSigninUrlSite(String u) {
        this.mSigninUrlSite = u;
    }

    public void setSupportStyleVersion(QCP_DefineValue.SupportStyle styleVersion) {
        this.mSupportStyleVersion = styleVersion;
    }

    /**
     * Same as the two-argument start with no previous page class.
     */
    public void start(Context context) {
        start(context, null);
    }

    /**
     * A null context does nothing. Stored credentials are used only when user id, access token and
     * refresh token are all non-empty; if any one is empty, the accounts saved in the local
     * database are consulted instead.
     */
    public void start(Context context, @Nullable final Class<?> lastPageClass) {
        //get QID info
        if (context != null) {
            String qid = "";
            String accessToken = "";
            String refreshToken = "";
            //check if qid info exist
            qid = QCP_QIDInfoStroageUtil.getQCPUserId(context);
            accessToken = QCP_QIDInfoStroageUtil.getQCPAccessToken(context);
            refreshToken = QCP_QIDInfoStroageUtil.getQCPRefreshToken(context);
            if (qid.isEmpty() || accessToken.isEmpty() || refreshToken.isEmpty()) {
                QCL_QidInfoDatabaseManager qidDbManager = null;
                // The database is opened with the library's default name and version for this
                // context.
                String databaseName = QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context);
                int databaseVersion = QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context);
                Cursor c = null;
                try {
                    //query QID info from local db
                    qidDbManager = new QCL_QidInfoDatabaseManager(context, databaseName, null, databaseVersion);
                    c = qidDbManager.query();
                    if (c != null) {
                        // Positions on the first row so the single-account branch can read it
                        // through getQidInfo; with zero rows the move simply returns false and the
                        // count sends control to the login branch.
                        c.moveToFirst();
                        int count = c.getCount();
                        // For example, two saved accounts show the chooser, one starts the task
                        // with that row, and zero opens the login screen.
                        if (count > 1) {
                            //show choice QID layout
                            showChoiceQidDialog(context, c, lastPageClass);
                        } else if (count == 1) {
                            //start getting qid info
                            startGetQidInfoTask(context, getQidInfo(c), lastPageClass);
                        } else {
                            //jump to QID login page
                            try {
                                // The login intent carries the same extras the task would, with
                                // its component set to QCP_QidLogin.
                                Intent intent = createIntentWithData();
                                setQidLoginIntent(context, intent);
                                context.startActivity(intent);
                            } catch (Exception loginE) {
                                loginE.printStackTrace();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing here does not affect the chooser because showChoiceQidDialog copies
                    // each row into ContentValues before it returns, and its click handlers use
                    // those copies.
                    if (c != null) {
                        c.close();
                    }
                    if (qidDbManager != null) {
                        qidDbManager.close();
                    }
                }
            } else {
                setGetQidInfoTask(context, qid, accessToken, refreshToken, lastPageClass);
            }
        }
    }

    /**
     * Builds and shows a bottom sheet with one entry per account row in the cursor; returns at
     * once if the context or cursor is null. Tapping an entry starts the info task for that
     * account and dismisses the sheet.
     */
    protected void showChoiceQidDialog(final Context context, Cursor c, final Class<?> lastPageClass) {
        if (context == null || c == null) {
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View sheetView = layoutInflater.inflate(R.layout.qcp_choice_qid_dialog, null);
        LinearLayout managingQid = sheetView.findViewById(R.id.manage_qid);
        // Rewinds to the first row; the do-while handles the current row before advancing and
        // stops once moveToNext returns false after the last row.
        c.moveToFirst();
        do {
            ContentValues contentValues = getQidInfo(c);
            // Rows that getQidInfo cannot read come back null and are skipped.
            if (contentValues != null) {
                //set linearLayout item
                View item = View.inflate(context, R.layout.qcp_custom_setting_qid_account_item, null);
                TextView qidAccountInfo = item.findViewById(R.id.qid_account_info);
                TextView qidShortNickName = item.findViewById(R.id.short_nickname);
                ImageView qidIcon = item.findViewById(R.id.accout_img);
                ImageView qidIconTransparent = item.findViewById(R.id.accout_img_transparent);
                LinearLayout qidAccountArea = item.findViewById(R.id.qid_account_area);
                //get QID info
                String qid = contentValues.getAsString("qid");
                // The label comes from getNickInfo, and its first character becomes the letter
                // avatar: a label of "kiwi" shows "k".
                String nickName = getNickInfo(contentValues);
                StringBuffer stringBuffer = new StringBuffer(nickName);
                //show infos
                if (qidAccountInfo != null) {
                    qidAccountInfo.setText(nickName);
                }
                if (qidShortNickName != null) {
                    qidShortNickName.setText(String.valueOf(stringBuffer.charAt(0)));
                }
                //get full path icon and set it
                if (qidIcon != null) {
                    // When a cached icon file exists for this account, the decoded image replaces
                    // the letter avatar and a tinted overlay is shown; otherwise the overlay is
                    // hidden and the letter stays.
                    File thumbIcon = QCL_CloudUtil.getQIDIconPath(context, qid);
                    if (thumbIcon != null && thumbIcon.exists()) {
                        qidIcon.setImageBitmap(BitmapFactory.decodeFile(thumbIcon.getAbsolutePath()));
                        if (qidShortNickName != null) {
                            qidShortNickName.setVisibility(View.GONE);
                        }
                        if (qidIconTransparent != null) {
                            qidIconTransparent.setVisibility(View.VISIBLE);
                            qidIconTransparent.setColorFilter(context.getResources().getColor(R.color.qcp_material_dialog_color_background));
                        }

                    } else {
                        if (qidIconTransparent != null) {
                            qidIconTransparent.setVisibility(View.GONE);
                        }
                    }

                }
                if (qidAccountArea != null) {
                    // The row's values are stored as the view tag so the listener reads them from
                    // the clicked view rather than from the cursor, which start closes after this
                    // method returns.
                    qidAccountArea.setTag(contentValues);
                    qidAccountArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The task is started with the clicked view's context.
                            if (v != null && v.getTag() instanceof ContentValues) {
                                startGetQidInfoTask(v.getContext(), (ContentValues) v.getTag(), lastPageClass);
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                //add into linearLayout
                managingQid.addView(item);
            }
        }
        while (c.moveToNext() && !c.isAfterLast());

        //for adjusting the dialog position
        dialog.setContentView(sheetView);
        // Must come after setContentView: the sheet view gets a parent only once placed in the
        // dialog, and BottomSheetBehavior.from reads the behavior from that parent.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) sheetView.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The sheet's height is known only after layout, so the peek height is set when
                // the dialog shows; using the full height keeps the whole list visible instead of
                // partly collapsed.
                behavior.setPeekHeight(sheetView.getHeight());
            }
        });
        dialog.show();
    }

    /**
     * Reads qid, access token and refresh token from the row copy (absent keys give null), then
     * creates the task, hands it an intent with the configured extras and this object, and
     * executes it. Same setup as setGetQidInfoTask but starting from a ContentValues.
     */
    protected void startGetQidInfoTask(Context context, ContentValues contentValues, final Class<?> lastPageClass) {
        String qid = contentValues.getAsString("qid");
        String accessToken = contentValues.getAsString("access_token");
        String refreshToken = contentValues.getAsString("refresh_token");
        QCP_GetQidInfoTask getQidInfoTask = new QCP_GetQidInfoTask(context, qid, accessToken, refreshToken, lastPageClass);
        getQidInfoTask.setLastPageIntent(createIntentWithData());
        getQidInfoTask.setCustomerPortal(this);
        getQidInfoTask.execute();
    }

    /**
     * Copies the cursor's current row into ContentValues under the same column names, skipping
     * columns the cursor lacks, for which getColumnIndex returns -1. Returns null when the cursor
     * is null or closed or a read throws, so callers get either the copied values or null.
     */
    protected ContentValues getQidInfo(Cursor c) {
        ContentValues contentValues = new ContentValues();
        try {
            if (c != null && !c.isClosed()) {
                int accessToken = c.getColumnIndex("access_token");
                int refreshToken = c.getColumnIndex("refresh_token");
                int qid = c.getColumnIndex("qid");
                int qidEmail = c.getColumnIndex("qid_email");
                int qidPhone = c.getColumnIndex("qid_phone");
                int qidDisplayName = c.getColumnIndex("qid_display_name");
                int qidUserId = c.getColumnIndex("qid_user_id");
                int qidSite = c.getColumnIndex("qid_site");
                //set to content values object
                if (accessToken != -1) {
                    contentValues.put("access_token", c.getString(accessToken));
                }
                if (refreshToken != -1) {
                    contentValues.put("refresh_token", c.getString(refreshToken));
                }
                if (qid != -1) {
                    contentValues.put("qid", c.getString(qid));
                }
                if (qidEmail != -1) {
                    contentValues.put("qid_email", c.getString(qidEmail));
                }
                if (qidPhone != -1) {
                    contentValues.put("qid_phone", c.getString(qidPhone));
                }
                if (qidDisplayName != -1) {
                    contentValues.put("qid_display_name", c.getString(qidDisplayName));
                }
                if (qidUserId != -1) {
                    contentValues.put("qid_user_id", c.getString(qidUserId));
                }
                if (qidSite != -1) {
                    contentValues.put("qid_site", c.getString(qidSite));
                }
                return contentValues;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the display label: a non-empty display name, else the first entry of the email list,
     * else the first of the phone list, both as parsed by converStringToDataArrayList. If none
     * applies or parsing throws, the qid is used, and an empty string last. For example, an empty
     * display name with an email that parses to a list yields its first entry.
     */
    protected String getNickInfo(ContentValues contentValues) {
        if (contentValues == null) {
            return "";
        }
        try {
            String displayName = contentValues.getAsString("qid_display_name");
            if (displayName != null && !displayName.isEmpty()) {
                return displayName;
            }
            String email = contentValues.getAsString("qid_email");
            ArrayList<String> mailList = QCL_CloudUtil.converStringToDataArrayList(email);
            if (mailList != null && mailList.size() > 0) {
                return mailList.get(0);
            }
            String phone = contentValues.getAsString("qid_phone");
            ArrayList<String> phoneList = QCL_CloudUtil.converStringToDataArrayList(phone);
            if (phoneList != null && phoneList.size() > 0) {
                return phoneList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String qid = contentValues.getAsString("qid");
        if (qid != null) {
            return qid;
        }
        return "";
    }

    /**
     * Builds an intent with no target component; callers set the class. The page type is always
     * added, each string extra only when non-null and non-empty, so receivers must expect those
     * keys to be absent; the style enum goes in as a Serializable extra.
     */
    public Intent createIntentWithData() {
        Intent intent = new Intent();
        intent.putExtra(QCP_DefineValue.KEY_PAGE_TYPE, mPageType);
        if (mFirmware != null && !mFirmware.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_FIRMWARE_VERSION, mFirmware);
        }
        if (mNasModel != null && !mNasModel.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_NAS_MODEL, mNasModel);
        }
        if (mNasDisplay != null && !mNasDisplay.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_NAS_DISPLAY, mNasDisplay);
        }
        if (mStationName != null && !mStationName.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_STATION_NAME, mStationName);
        }
        if (mStationVersion != null && !mStationVersion.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_STATION_VERSION, mStationVersion);
        }
        if (mSigninUrlSite != null && !mSigninUrlSite.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_QID_SIGNIN_URL_SITE, mSigninUrlSite);
        }
        if (mAppVersion != null && !mAppVersion.isEmpty()) {
            intent.putExtra(QCP_DefineValue.KEY_APP_VERSION, mAppVersion);
        }
        if (mSupportStyleVersion != null) {
            intent.putExtra(QCP_DefineValue.KEY_SUPPORT_ACTIVITY_STYLE, mSupportStyleVersion);
        }
        return intent;
    }

    /**
     * Creates, configures and executes the info task at once with credentials passed in directly;
     * start uses it when stored credentials are complete.
     */
    public void setGetQidInfoTask(Context context, String qid, String accessToken, String refreshToken, final Class<?> lastPageClass) {
        QCP_GetQidInfoTask getQidInfoTask = new QCP_GetQidInfoTask(context, qid, accessToken, refreshToken, lastPageClass);
        getQidInfoTask.setLastPageIntent(createIntentWithData());
        getQidInfoTask.setCustomerPortal(this);
        getQidInfoTask.execute();
    }

    /**
     * Only sets the target component on the given intent; the caller starts the activity.
     */
    public void setQidLoginIntent(Context context, Intent intent) {
        intent.setClass(context, QCP_QidLogin.class);
    }
}
