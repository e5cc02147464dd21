package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Notices text the user copied while the screen was in the background (a security code from a
 * mail or message, say), so the screen can paste it when it comes back.
 */
public class QCL_AutoPasteUtil {
    private final ClipboardManager mClipboard;
    private String mTextAtPause = "";
    private String mTextAtResume = "";

    private QCL_AutoPasteUtil(Activity activity) {
        mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static QCL_AutoPasteUtil build(Activity activity) {
        return new QCL_AutoPasteUtil(activity);
    }

    private String readClipboard() {
        if (mClipboard == null || !mClipboard.hasPrimaryClip())
            return "";
        ClipData clip = mClipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null)
            return "";
        return clip.getItemAt(0).getText().toString().trim();
    }

    public void activityOnPause() {
        mTextAtPause = readClipboard();
    }

    public void activityOnResume() {
        mTextAtResume = readClipboard();
    }

    /** True when text was copied between the last pause and resume. */
    public boolean isClipboardChanged() {
        return !mTextAtResume.isEmpty() && !mTextAtResume.equals(mTextAtPause);
    }

    public String getClipboardText() {
        return mTextAtResume;
    }
}
