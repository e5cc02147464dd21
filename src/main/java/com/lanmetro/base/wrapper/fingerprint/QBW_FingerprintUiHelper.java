package com.lanmetro.base.wrapper.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.R;

/**
 * Listens for a fingerprint while the fingerprint dialog is showing, writes the system's help and
 * error texts into the dialog's status view, and tells the callback how it ended.
 */
public class QBW_FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    public interface Callback {
        void onAuthenticated();
        void onError();
    }

    private final FingerprintManager mFingerprintManager;
    private final TextView mStatusTextView;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;
    private boolean mSelfCancelled;

    /**
     * The icon and appName belong to the dialog, which draws them itself.
     */
    public QBW_FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView statusTextView, Callback callback, String appName) {
        mFingerprintManager = fingerprintManager;
        mStatusTextView = statusTextView;
        mCallback = callback;
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // A cancel that stopListening asked for is not an error.
        if (!mSelfCancelled) {
            showStatus(errString);
            mCallback.onError();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showStatus(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showStatus(mStatusTextView != null ? mStatusTextView.getResources().getString(R.string.str_try_again) : null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mCallback.onAuthenticated();
    }

    private void showStatus(CharSequence text) {
        if (mStatusTextView != null && text != null) {
            mStatusTextView.setText(text);
        }
    }
}
