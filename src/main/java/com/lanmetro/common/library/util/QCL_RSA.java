/*
 * Generates RSA key pairs, stores them as Base64 text in an encrypted preference file, loads them
 * back, and uses them to encrypt strings to Base64 ciphertext and decrypt it again.
 * saveKeyPairToPref writes the X.509 public and PKCS#8 private encodings under two fixed entries,
 * and the two load methods rebuild keys from those same entries with a KeyFactory. encrypt and
 * decrypt share the Base64 helpers, so a string returned by encrypt is the input decrypt expects.
 * Caught failures are printed or logged and become null or empty-string results rather than
 * exceptions.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class QCL_RSA {
    /**
     * Key size in bits that a caller can pass to generateKeyPair; a 2048-bit key has a 256-byte
     * modulus, so with PKCS#1 v1.5 padding encrypt accepts at most 256 - 11 = 245 plaintext bytes
     * per call.
     */
    public static final int DEFAULT_KEY_SIZE = 2048;
    private final String ALGORITHM = "RSA";
    /**
     * Default transformation for the two-argument encrypt and decrypt; an RSA cipher handles a
     * single block, so one call processes at most one block of input.
     */
    private final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * The preference file name and the two entry keys that saveKeyPairToPref writes and the load
     * methods read.
     */
    private final String RSA_PREF_NAME = "QNAP_RSA_PREFERENCE";
    private final String RSA_PREF_PUBLIC_KEY_KEY = "QNAP_RSA_PUBLIC_KEY";
    private final String RSA_PREF_PRIVATE_KEY_KEY = "QNAP_RSA_PRIVATE_KEY";

    public QCL_RSA() {
    }

    /**
     * Returns a fresh pair with the requested modulus size, or null when the provider has no RSA
     * generator; an unsupported size makes initialize throw InvalidParameterException, which this
     * method does not catch.
     */
    public KeyPair generateKeyPair(int keySize) {
        KeyPair kp = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(ALGORITHM);
            kpg.initialize(keySize);
            kp = kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return kp;
    }

    /**
     * Does nothing when either argument is null or the encrypted store cannot be opened; apply
     * updates the in-memory preferences at once and writes to disk asynchronously.
     */
    public void saveKeyPairToPref(Context context, KeyPair kp) {
        if (context == null || kp == null)
            return;

        SharedPreferences pref = getEncryptedSharedPreferences(context);
        if (pref == null)
            return;

        SharedPreferences.Editor ed = pref.edit();
        ed.putString(RSA_PREF_PUBLIC_KEY_KEY, bytesToEncodedString(kp.getPublic().getEncoded()));
        ed.putString(RSA_PREF_PRIVATE_KEY_KEY, bytesToEncodedString(kp.getPrivate().getEncoded()));
        ed.apply();
    }

    public PublicKey loadPublicKeyFromPref(Context context) {
        if (context == null)
            return null;

        SharedPreferences pref = getEncryptedSharedPreferences(context);
        PublicKey pubicKey = null;
        if (pref == null)
            return null;

        // A missing entry reads as an empty string and yields null, so callers get null both when
        // no key was saved and when the store is unavailable.
        String tmpBysStr = pref.getString(RSA_PREF_PUBLIC_KEY_KEY, "");
        if (tmpBysStr.isEmpty())
            return pubicKey;

        byte[] publicKeyBytes = encodedStringToBytes(tmpBysStr);
        try {
            // Rebuilds the key from the X.509 SubjectPublicKeyInfo bytes that getEncoded produced
            // when the key was saved; a malformed encoding is caught and leaves the result null.
            pubicKey = KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return pubicKey;
    }

    public PrivateKey loadPrivateKeyFromPref(Context context) {
        if (context == null)
            return null;

        SharedPreferences pref = getEncryptedSharedPreferences(context);
        PrivateKey privateKey = null;
        if (pref == null)
            return null;

        String tmpBysStr = pref.getString(RSA_PREF_PRIVATE_KEY_KEY, "");
        if (tmpBysStr.isEmpty())
            return privateKey;

        byte[] privateKeyBytes = encodedStringToBytes(tmpBysStr);
        try {
            // The private key was stored in PKCS#8 form, so it must be parsed with
            // PKCS8EncodedKeySpec; corrupt bytes leave the result null.
            privateKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return privateKey;
    }


    public String encrypt(PublicKey publicKey, String originalText){
        return encrypt(publicKey, originalText, TRANSFORMATION);
    }

    /**
     * The third argument is a full Cipher transformation string, not only an algorithm name. The
     * text is converted to bytes with the platform default charset, and any failure, such as a
     * null key or input longer than one RSA block, returns an empty string.
     */
    public String encrypt(PublicKey publicKey, String originalText, String algorithm){
        String encrypted = "";

        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] byteEncrypted = cipher.doFinal(originalText.getBytes());
            encrypted =  bytesToEncodedString(byteEncrypted);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("RSA encrypt failed:"+e.toString());
        }

        return encrypted;
    }

    public String decrypt(PrivateKey privateKey, String encoded){
        return decrypt(privateKey, encoded, TRANSFORMATION);
    }

    /**
     * Reverses encrypt: decodes the Base64 input, decrypts it and builds a string with the default
     * charset, so both sides must use the same charset. A wrong key, bad padding or invalid Base64
     * returns an empty string.
     */
    public String decrypt(PrivateKey privateKey, String encoded, String algorithm){
        String result = "";
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] byteEncoded = encodedStringToBytes(encoded);
            byte[] originalByte = cipher.doFinal(byteEncoded);
            result = new String(originalByte);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("RSA decrypt failed:"+e.toString());

        }
        return result;
    }

    /**
     * NO_WRAP keeps the output on one line with no trailing newline, and the decoder below uses
     * the same flag.
     */
    public String bytesToEncodedString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public byte[] encodedStringToBytes(String encodedStr) {
        return Base64.decode(encodedStr.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Builds or reuses the Keystore-backed AES-256 master key, then opens the preference file with
     * AES-SIV encrypted entry names and AES-GCM encrypted values. Returns null when the keystore
     * or file fails, and each caller then returns without reading or writing.
     */
    private SharedPreferences getEncryptedSharedPreferences(Context context){
        SharedPreferences sharedPreferences = null;
        try {
            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            sharedPreferences = EncryptedSharedPreferences
                    .create(context,
                            RSA_PREF_NAME,
                            masterKey,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    );
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return sharedPreferences;
    }

}
