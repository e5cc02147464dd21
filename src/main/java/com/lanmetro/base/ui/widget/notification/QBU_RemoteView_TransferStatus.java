package com.lanmetro.base.ui.widget.notification;

import android.content.Context;

import com.lanmetro.base.ui.R;

/**
 * Text of the transfer status notification.
 */
public class QBU_RemoteView_TransferStatus {

    /**
     * The finished downloads, uploads and automatic uploads, joined by commas, leaving out those
     * that are 0; "" when all are 0.
     */
    public static String getTransferStatusMessageString(Context context, int downloadComplete, int uploadComplete, int autoUploadComplete) {
        StringBuilder sb = new StringBuilder();
        append(sb, context, R.string.qbu_transfer_status_downloaded, downloadComplete);
        append(sb, context, R.string.qbu_transfer_status_uploaded, uploadComplete);
        append(sb, context, R.string.qbu_transfer_status_auto_uploaded, autoUploadComplete);
        return sb.toString();
    }

    private static void append(StringBuilder sb, Context context, int resId, int count) {
        if (count <= 0) return;
        if (sb.length() > 0) sb.append(", ");
        sb.append(context.getString(resId, count));
    }
}
