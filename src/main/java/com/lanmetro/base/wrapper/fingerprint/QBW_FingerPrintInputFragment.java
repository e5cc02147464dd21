/*
 * Adds fingerprint unlock to the passcode input screen. init gets an Android Key Store
 * AES/CBC/PKCS7 key that needs user authentication, a matching Cipher and, on Android M or later,
 * the fingerprint and keyguard services. onResume checks that fingerprint can be used, wraps the
 * key-initialized cipher in a CryptoObject and posts a short delayed task that may open the
 * fingerprint dialog. The dialog creates a QBW_FingerprintUiHelper that listens for a finger and
 * reports back through onAuthenticated, which closes the page, or onError, which only closes the
 * dialog. init must run before onResume, because onResume uses the cipher and the services that
 * init fills in.
 */
package com.lanmetro.base.wrapper.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Implements the helper's Callback so the QBW_FingerprintUiHelper built in showFingerprintDlg can
 * report success through onAuthenticated and failure through onError.
 */
public class QBW_FingerPrintInputFragment extends QBW_PasscodeInputFragment implements QBW_FingerprintUiHelper.Callback {

    private static final String SECRET_MESSAGE = "Very secret message";

    /**
     * Alias for our key in the Android Key Store
     */
    static final String DEFAULT_KEY_NAME = "default_key";
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private Cipher defaultCipher;
    /**
     * Rebuilt on every onResume from defaultCipher, then handed to startListening each time the
     * dialog starts listening.
     */
    private FingerprintManager.CryptoObject mCryptoObject;
    private QBW_FingerprintUiHelper mFingerprintUiHelper;
    private Dialog mFingerprintDialog = null;
    /**
     * Kept so showFingerprintDlg can tell whether a dialog is already showing, and so onError and
     * closeInputPasscodePage can dismiss it.
     */
    private AlertDialog mFingerprintAlertDlg = null;
    private FingerprintManager fingerprintManager = null;
    private KeyguardManager keyguardManager = null;

    /**
     * Always returns true, even when the fingerprint setup fails.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        super.init(rootView);
        // Every RuntimeException from the setup steps is caught below, so setup stops at the first
        // failure and the later fields stay null. For example, if KeyStore.getInstance fails,
        // mKeyGenerator and the managers are never set, so createKey returns early and
        // isFingerPrintEnable reports false.
        try {
            if (enableTouchId) {
                try {
                    mKeyStore = KeyStore.getInstance("AndroidKeyStore");
                } catch (KeyStoreException e) {
                    throw new RuntimeException("Failed to get an instance of KeyStore", e);
                }
                try {
                    mKeyGenerator = KeyGenerator
                            .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                    throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
                }
                try {
                    defaultCipher = Cipher.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES + "/"
                                    + KeyProperties.BLOCK_MODE_CBC + "/"
                                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                    throw new RuntimeException("Failed to get an instance of Cipher", e);
                }

                // The FingerprintManager service needs API 23. On older versions both managers
                // stay null, so isFingerPrintEnable always returns false.
                if (QCL_AndroidVersion.isMarshMallowOrLater()) {
                    fingerprintManager = (FingerprintManager) mActivity.getSystemService(FingerprintManager.class);
                    keyguardManager = (KeyguardManager) mActivity.getSystemService(KeyguardManager.class);
                }

                // Creates the authentication-bound key under DEFAULT_KEY_NAME on every init, so
                // initCipher in onResume can find it by that alias.
                createKey(DEFAULT_KEY_NAME, true);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated.
     *
     * @param keyName                          the name of the key to be created
     * @param invalidatedByBiometricEnrollment currently not used
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        // Returns without doing anything when init could not get the generator or the key store.
        // Any checked failure is rethrown as a RuntimeException, which init's catch absorbs.
        try {
            if (mKeyGenerator == null || mKeyStore == null) return;

            // An AndroidKeyStore instance must be loaded before use. Null is passed because this
            // keystore takes no load parameter.
            mKeyStore.load(null);

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate to authorize every use of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Loads the key by alias and puts the cipher into encrypt mode, so it can be wrapped in a
     * CryptoObject. Returns false if either argument is null or the key has been permanently
     * invalidated. Any other key store or key error is rethrown as a RuntimeException.
     */
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            if (mKeyStore == null || cipher == null) return false;
            mKeyStore.load(null);
            cipher.init(Cipher.ENCRYPT_MODE,
                    (SecretKey) mKeyStore.getKey(keyName, null));
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Returns false if either manager is missing, if the device has no secure lock screen, if no
     * fingerprint hardware is detected, if no fingerprint is enrolled, or if any of these checks
     * throws.
     */
    private boolean isFingerPrintEnable() {
        if (keyguardManager == null || fingerprintManager == null) {
            return false;
        }

        try {
            // Without a secure lock screen no fingerprint can be used
            if (!keyguardManager.isKeyguardSecure()) {
                return false;
            }
            // With the USE_FINGERPRINT permission, check the hardware and whether at least
            // one fingerprint is enrolled, using FingerprintManager's hasEnrolledFingerprints()
            if (mActivity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                if (fingerprintManager != null) {
                    //get fingerprint hw is detected
                    boolean hwDetected = fingerprintManager.isHardwareDetected();
                    if (!hwDetected) {
                        return false;
                    }
                    //get fingerprint account enable
                    boolean bEnroll = fingerprintManager.hasEnrolledFingerprints();
                    if (!bEnroll) {
                        return false;
                    }
                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (enableTouchId) {
                // If fingerprint can't be used, onError is called, so any dialog still showing is
                // closed and listening stops.
                if (isFingerPrintEnable()) {
                    // The cipher has to be initialized with the key before it is wrapped, because
                    // fingerprint authentication is tied to that cipher operation.
                    initCipher(defaultCipher, DEFAULT_KEY_NAME);
                    // Crypto object to be authenticated with the fingerprint
                    mCryptoObject = new FingerprintManager.CryptoObject(defaultCipher);

                    // Pending posts are cleared first, so several quick resumes still leave only
                    // one delayed dialog check, which runs 30 ms later.
                    showKeyboardHandler.removeCallbacksAndMessages(null);
                    showKeyboardHandler.postDelayed(showKeyboardRunnable, 30);

                } else
                    onError();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            showKeyboardAfterResume();
        }
    };

    /**
     * Opens the dialog only on a plain PAGE_TYPE_INPUT page where touch ID is on, fingerprint is
     * usable and nothing has been typed yet. An input page with digits already typed is left as it
     * is. Every other case, including PAGE_TYPE_INPUT_FROMSETTING, stops any active listening.
     */
    private void showKeyboardAfterResume() {
        try {
            if (mode == QBW_PasscodeDefineValue.PAGE_TYPE_INPUT) {
                if (!enableTouchId || !isFingerPrintEnable()) {
                    if (mFingerprintUiHelper != null) {
                        mFingerprintUiHelper.stopListening();
                    }
                } else {
                    if (currentInput == null || currentInput.isEmpty()) showFingerprintDlg();
                }
            } else {
                if (mFingerprintUiHelper != null) {
                    mFingerprintUiHelper.stopListening();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    /**
     * Stops listening while the fragment is paused. onResume starts listening again through the
     * delayed task.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mFingerprintUiHelper != null) {
                mFingerprintUiHelper.stopListening();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * The work is posted to the UI thread because it creates and shows views. A new dialog and
     * helper are built only when no dialog is showing. If one is already showing, the existing
     * helper just starts listening again with the current mCryptoObject.
     */
    private void showFingerprintDlg() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFingerprintAlertDlg == null || !mFingerprintAlertDlg.isShowing()) {
                        View v = View.inflate(mActivity, R.layout.qbu_fingerprint_dialog_content, null);
                        String title = String.format(getString(R.string.ublock_app), mAppName);
                        String description = String.format(getString(R.string.authenticate_to_access), mAppName);
                        ((TextView) v.findViewById(R.id.fingerprint_description)).setText(description);

                        // A theme of 0 makes AlertDialog.Builder use the default dialog theme. The
                        // rounded style is used only on devices that support it.
                        int nTheme = 0;
                        if (QCL_AndroidDevice.isSupportUiRounded())
                            nTheme = com.lanmetro.base.wrapper.R.style.qbu_round_corners_dialog;

                        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, nTheme);
                        // Touching outside does not dismiss the dialog. Back and the button are
                        // the ways out, and each one also stops listening.
                        builder.setCancelable(false);
                        builder.setView(v);
                        builder.setTitle(title);
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning false lets the back event go on to normal dialog
                                // handling after the dialog is dismissed here.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    if (mFingerprintUiHelper != null) {
                                        mFingerprintUiHelper.stopListening();
                                    }
                                }
                                return false;
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                if (mFingerprintUiHelper != null) {
                                    mFingerprintUiHelper.stopListening();
                                }
                            }
                        });

                        // The positive button carries the system "cancel" label and just closes
                        // the dialog, leaving the passcode keypad usable.
                        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (mFingerprintUiHelper != null) {
                                    mFingerprintUiHelper.stopListening();
                                }
                            }
                        });

                        try {
                            mFingerprintAlertDlg = builder.create();
                            mFingerprintAlertDlg.show();
                            // The helper is created only after show(), bound to the icon and
                            // status views inside this dialog's layout. Listening starts only if
                            // the dialog actually appeared.
                            mFingerprintUiHelper = new QBW_FingerprintUiHelper(fingerprintManager,
                                    (ImageView) v.findViewById(R.id.fingerprint_icon),
                                    (TextView) v.findViewById(R.id.fingerprint_status), QBW_FingerPrintInputFragment.this, mAppName);
                            if (mFingerprintAlertDlg.isShowing())
                                mFingerprintUiHelper.startListening(mCryptoObject);
                        } catch (Exception e) {
                            DebugLog.log("Exception: " + e.toString());
                        }
                    } else {
                        mFingerprintUiHelper.startListening(mCryptoObject);
                    }
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * The helper calls this after a successful fingerprint match.
     */
    @Override
    public void onAuthenticated() {
        try {
            closeInputPasscodePage();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Closes the dialog and stops listening first. A PAGE_TYPE_INPUT_FROMSETTING page then opens
     * the passcode settings screen with the current lock style before finishing. Every other mode
     * just finishes the activity.
     */
    private void closeInputPasscodePage() {
        try {
            if (mFingerprintAlertDlg != null && mFingerprintAlertDlg.isShowing()) {
                mFingerprintAlertDlg.dismiss();
                if (mFingerprintUiHelper != null) {
                    mFingerprintUiHelper.stopListening();
                }
            }
            if (mode == QBW_PasscodeDefineValue.PAGE_TYPE_INPUT_FROMSETTING) {
                Intent mIntent = new Intent(mActivity, QBW_PasscodeSettingActivity.class);
                mIntent.putExtra(QBW_PasscodeDefineValue.INTENT_STYLE_VERSION, mPassCodeLockStyle);
                startActivity(mIntent);
                mActivity.finish();
            } else {
                mActivity.finish();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Closes the dialog and stops listening but leaves the page open, so the user can still type
     * the passcode.
     */
    @Override
    public void onError() {
        try {
            if (mFingerprintAlertDlg != null && mFingerprintAlertDlg.isShowing()) {
                mFingerprintAlertDlg.dismiss();
                if (mFingerprintUiHelper != null) {
                    mFingerprintUiHelper.stopListening();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
