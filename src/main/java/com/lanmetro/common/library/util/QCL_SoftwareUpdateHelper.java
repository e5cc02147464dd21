/*
 * Keeps software-update settings in a private preference file and runs background tasks that
 * download an installer package into the shared download folder and later delete it.
 * DownloadAndInstallTask shows a progress dialog and streams the file from an http or https URL
 * into a .tmp file. It keeps that file when its size matches the server's reported length, or when
 * that length is unknown, then registers it as a download. On success it stores the file name with
 * setSoftwareName and opens the system downloads screen. deleteFileTask removes a named file from
 * that folder and clears the stored name once deletion succeeds. The dialog and the isCancel flag
 * are shared between the UI thread and the background work.
 */
package com.lanmetro.common.library.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lanmetro.common.library.R;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class QCL_SoftwareUpdateHelper {
    public static final String DEBUG_TAG = "[SOFWARE UPDATE HELPER]--- ";

    /**
     * One private preference file holds the auto-update flag, the downloaded package's file name
     * and a saved version string, each under one of the three keys below.
     */
    public static final String PREFERENCE_SOFTWARE_UPDATE_NAME = "QBU_SOFTWARE_UPDATE_PROPERTY";
    public static final String PREFERENCE_SOFTWARE_UPDATE_KEY_AUTO_UPDATE = "QBU_SOFTWARE_UPDATE_AUTO_UPDATE";
    public static final String PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_NAME = "QBU_SOFTWARE_UPDATE_SOFTWARE_NAME";
    public static final String PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_OLD_VERSION = "QBU_SOFTWARE_UPDATE_SOFTWARE_OLD_VERSION";

    /**
     * Returns false for a null context; commit writes synchronously but its own result is not
     * checked, so true only means no exception was thrown.
     */
    public static boolean setAutoSoftwareUpdate(Context context, boolean autoUpdate) {
        if (context == null) {
            return false;
        } else {
            try {
                SharedPreferences settings = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(PREFERENCE_SOFTWARE_UPDATE_KEY_AUTO_UPDATE, autoUpdate);
                editor.commit();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Defaults to true when the flag was never set, but returns false when reading throws, for
     * example the NullPointerException a null context causes here.
     */
    public static boolean isAutoSoftwareUpdateEnabled(Context context) {
        boolean isEnabled = true;
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, Context.MODE_PRIVATE);
            isEnabled = sharedPref.getBoolean(PREFERENCE_SOFTWARE_UPDATE_KEY_AUTO_UPDATE, true);
            return isEnabled;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * DownloadAndInstallTask calls this with the downloaded file name and deleteFileTask calls it
     * with an empty string, so an empty value means no package is on record.
     */
    public static boolean setSoftwareName(Context context, String softwareName) {
        if (context == null) {
            return false;
        } else {
            try {
                SharedPreferences settings = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_NAME, softwareName);
                editor.commit();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns an empty string both when no name was stored and when reading fails, such as on a
     * null context.
     */
    public static String getSoftwareName(Context context) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, Context.MODE_PRIVATE);
            return sharedPref.getString(PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_NAME, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Saves a version string under the old-version key, which getSoftwareVersion reads back; null
     * handling and commit behave as in setSoftwareName.
     */
    public static boolean setSoftwareVersion(Context context, String softwareVersion) {
        if (context == null) {
            return false;
        } else {
            try {
                SharedPreferences settings = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_OLD_VERSION, softwareVersion);
                editor.commit();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Empty string when nothing was saved or when reading fails.
     */
    public static String getSoftwareVersion(Context context) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_SOFTWARE_UPDATE_NAME, Context.MODE_PRIVATE);
            return sharedPref.getString(PREFERENCE_SOFTWARE_UPDATE_KEY_SOFTWARE_OLD_VERSION, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }




    /**
     * Takes the download URL as its first parameter and returns the file name on success, or an
     * empty string on cancellation or error. It must be built with a Context that can host
     * dialogs, because it shows a progress dialog before the download and may show an error dialog
     * after it.
     */
    public static class DownloadAndInstallTask extends AsyncTask<String, String, String> {
        private Context context;
        /**
         * Set by the dialog's cancel button on the UI thread and polled by the download loop,
         * which stops after its next read.
         */
        private boolean isCancel = false;
        private ProgressDialog progressDialog;

        /**
         * sourceSize holds the server's Content-Length, which is -1 when unknown, and downloadSize
         * holds the local file length. onPostExecute compares the two to choose between the error
         * dialog and opening the downloads screen.
         */
        private int sourceSize = 0;
        private int downloadSize = 0;

        public DownloadAndInstallTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.str_download_file_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The back button cannot dismiss the dialog, so only the cancel button sets isCancel.
            progressDialog.setCancelable(false);
            progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isCancel = true;
                    dialog.dismiss();
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpsURLConnection httpsConnection = null;
                HttpURLConnection httpConnection = null;
                InputStream is;
                OutputStream fos;

                boolean isSSL = false;
                // The https test is a substring match on the whole URL, and it decides which
                // connection class handles the request below.
                if (params[0].contains("https")) {
                    isSSL = true;
                }
                DebugLog.log(DEBUG_TAG + "url = " + params);

                // The name is the text after the last slash, e.g. a URL ending in /dl/app.apk
                // gives app.apk; anything after the name in the URL stays part of it.
                String[] subStringArray = params[0].split("/");
                DebugLog.log("fileName = " + subStringArray);
                String fileName = subStringArray[subStringArray.length - 1]; // GET file name from URL

                URL url = new URL(params[0]);
                if (isSSL) {
                    httpsConnection = (HttpsURLConnection) url.openConnection();
                    httpsConnection.setRequestMethod("GET");
                    httpsConnection.connect();
                    // getContentLength returns -1 when the server sends no length, which turns off
                    // progress updates and changes how the size check further down behaves.
                    sourceSize = httpsConnection.getContentLength();
                } else {
                    httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setRequestMethod("GET");
                    httpConnection.connect();
                    sourceSize = httpConnection.getContentLength();
                }

                DebugLog.log(DEBUG_TAG + "sourceSize = " + sourceSize);
                String filePath = Environment.getExternalStorageDirectory() + "/download/" + fileName;
                File file = new File(filePath);
                // The length is converted to an int through its decimal string; a missing file has
                // length 0, and a length beyond int range makes parseInt throw into the outer
                // catch, which returns an empty string.
                downloadSize = Integer.parseInt(String.valueOf(file.length()));

                // Downloads again when the final file is absent or its size differs from the
                // server's; an existing file of the same size is reused without reading the
                // response body.
                if (!file.exists() || downloadSize != sourceSize) {
                    String strCachePath = Environment.getExternalStorageDirectory() + "/download/";

                    File cacheDir = new File(strCachePath);
                    cacheDir.mkdirs();
                    File f = new File(cacheDir, fileName + ".tmp");
                    // On API levels above Q the data is written through MediaStore into the public
                    // Downloads collection under the name fileName.tmp; older levels write the
                    // .tmp file directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                        Uri collection = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                        fos = context.getContentResolver().openOutputStream(collection);
                    } else {
                        fos = new FileOutputStream(f);
                    }

                    if (isSSL) {
                        is = httpsConnection.getInputStream();
                    } else {
                        is = httpConnection.getInputStream();
                    }

                    byte[] buffer = new byte[1024];
                    int len1;
                    long total = 0;

                    // The read happens before the cancel check, so after cancellation one more
                    // chunk is read and not written before the loop exits.
                    while ((len1 = is.read(buffer)) != -1 && !isCancel) {
                        total += len1; //total = total + len1
                        if (sourceSize > 0) {
                            // Percentage of bytes received, e.g. 512000 of 1024000 bytes gives
                            // (512000 * 100) / 1024000 = 50; total is a long, so the
                            // multiplication does not overflow for large files.
                            String downloadSizeText = "" + (int) ((total * 100) / sourceSize);
                            publishProgress(downloadSizeText);
                        }
                        fos.write(buffer, 0, len1);
                    }
                    fos.flush();
                    fos.close();
                    is.close();


                    // Wait briefly before checking the size of the downloaded file.
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The .tmp file's length becomes the downloadSize that onPostExecute compares
                    // with sourceSize.
                    filePath = Environment.getExternalStorageDirectory().getPath() + "/download/" + fileName + ".tmp";
                    file = new File(filePath);
                    downloadSize = Integer.parseInt(String.valueOf(file.length()));
                    if (file.exists()) {
                        // A size mismatch deletes the temporary file when the length was known or
                        // the user cancelled. With an unknown length (-1) and no cancellation, the
                        // file is renamed to its final name just like a matching one.
                        if (downloadSize != sourceSize && (sourceSize >= 0 || isCancel)) {
                            file.delete();
                        } else {
                            File to = new File(Environment.getExternalStorageDirectory().getPath() + "/download/" + fileName);
                            file.renameTo(to);
                        }
                    }

                } else {
                    // The file is already fully downloaded.
                    if (isCancel) {
                        return "";
                    }
                    // This path leaves downloadSize equal to sourceSize, so onPostExecute records
                    // the name and opens the downloads screen.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    return fileName;
                }

                // Dismissed here and again in onPostExecute; calling dismiss on a dialog that is
                // no longer showing has no effect.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (isCancel) {
                    return "";
                }

                String filePath2 = Environment.getExternalStorageDirectory().getPath() + "/download/" + fileName;
                try {
                    // From Android Q the package is registered by inserting a Downloads row with
                    // the APK MIME type. Earlier versions ask DownloadManager to list the file as
                    // a completed, scannable download with a notification. Failures here are
                    // ignored and the file name is still returned.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Downloads.TITLE, fileName);
                        values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                        values.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive");
                        values.put(MediaStore.Downloads.SIZE, downloadSize);

                        context.getContentResolver()
                                .insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    } else {
                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        if (downloadManager != null) {
                            downloadManager.addCompletedDownload(fileName, fileName, true, "application/vnd.android.package-archive", filePath2, downloadSize, true);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return fileName;
            } catch (FileNotFoundException e) {
                // Both catches only log; the method then returns an empty string, which
                // onPostExecute does not record as a software name.
                DebugLog.log(DEBUG_TAG + e);
            } catch (Exception e) {
                DebugLog.log(DEBUG_TAG + e);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            if (progressDialog != null) {
                // The value is the integer percentage string published by the download loop, shown
                // against the dialog's maximum of 100.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // A size mismatch without cancellation shows a try-again message. Otherwise a
                // non-empty result is saved as the software name and the system downloads screen
                // is opened, and a cancelled task ends here without any message.
                if (downloadSize != sourceSize && !isCancel) {
                    AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(context);
                    aboutBuilder.setMessage(R.string.connect_fail_try_again);
                    aboutBuilder.setCancelable(true);
                    aboutBuilder.setPositiveButton(R.string.str_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    // BadTokenException is caught because the context's window may already be gone
                    // when the task finishes.
                    try {
                        AlertDialog maUpdate = aboutBuilder.create();
                        maUpdate.show();
                    } catch (WindowManager.BadTokenException e) {
                        DebugLog.log(e);
                    }
                } else {
                    if (!TextUtils.isEmpty(result)) {
                        setSoftwareName(context, result);
                        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        context.startActivity(intent);
                    }
                }
            }
        }



        /**
         * Prefers a cachefolder directory on mounted external storage and falls back to the app's
         * internal cache directory when that folder is unavailable or cannot be created.
         */
        public File getCacheFolder(Context context) {
            File cacheDir = null;
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                cacheDir = new File(Environment.getExternalStorageDirectory(), "cachefolder");
                if (!cacheDir.isDirectory()) {
                    cacheDir.mkdirs();
                }
            }

            if (cacheDir == null || !cacheDir.isDirectory()) {
                cacheDir = context.getCacheDir();
            }
            return cacheDir;
        }
    }

    /**
     * Takes a file name and deletes that file from the download folder in the background; returns
     * true only when the file existed and delete succeeded.
     */
    public static class deleteFileTask extends AsyncTask<String, String, Boolean> {

        private boolean isCancel = false;
        private Context context;

        public deleteFileTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... softwareName) {
            try {
                DebugLog.log(DEBUG_TAG + "softwareName = " + softwareName);
                String filePath = Environment.getExternalStorageDirectory().getPath() + "/download/" + softwareName[0];
                File file = new File(filePath);
                if (file.exists()) {
                    return file.delete();
                }

            } catch (Exception e) {
                DebugLog.log(DEBUG_TAG + e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isDeleted) {
            super.onPostExecute(isDeleted);

            // Only a successful deletion clears the stored name, so a missing file leaves the name
            // on record.
            if (isDeleted) {
                setSoftwareName(context, "");
            }

        }
    }


}
