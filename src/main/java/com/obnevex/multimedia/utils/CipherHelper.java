/*
 * Encrypts and decrypts text with AES, getting the key each time by passing the stored byte array
 * through a native decoding call in Utils. The single lazily created instance owns one Utils
 * object and calls initSafely() on it in the constructor, before any key is decoded. All three
 * cipher methods fetch the key through getInstance(), so they share that Utils object. Encrypted
 * output is Base64 text, which decryptBase64 reverses, while decryptBytes takes raw cipher bytes;
 * each failure is printed and returned as null.
 */
package com.obnevex.multimedia.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {
    /**
     * Set on the first getInstance() call; the constructor is private, so this is the only way an
     * instance is made.
     */
    private static CipherHelper instance;
    /**
     * Native bridge owned by this helper; initSafely() runs on it in the constructor, before any
     * key decoding.
     */
    private Utils utils;

    // encoded AES key, decoded by the native library
    private static final byte[] keyBytes = new byte[40];

    private CipherHelper() {
        utils = new Utils();
        utils.initSafely();
    }

    public static CipherHelper getInstance() {
        if (instance == null) {
            instance = new CipherHelper();
        }

        return instance;
    }

    /**
     * Synchronized here, and fetchOrigString is also synchronized on the Utils object, so decoding
     * calls made through this helper never overlap.
     */
    public synchronized String getOrigString(byte[] data) {
        return utils.fetchOrigString(data);
    }

    public String decryptBase64(String data) {
        if (data == null) {
            return null;
        }

        try {
            // The key is decoded again on every call; its byte length must be a valid AES key size
            // (16, 24 or 32 bytes), or init throws and the method returns null.
            String key = CipherHelper.getInstance().getOrigString(keyBytes);
            SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // The plaintext bytes are turned into a String with the platform default charset,
            // mirroring data.getBytes() in encrypt().
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }


    /**
     * There is no null check here: a null array makes doFinal throw, which is caught, so the
     * result is null.
     */
    public String decryptBytes(byte[] data) {
        try {
            String keyStr = CipherHelper.getInstance().getOrigString(keyBytes);
            SecretKey secretKey = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(data));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Returns null when the native call throws.
     */
    public synchronized byte[] getNewBytes(String data) {
        return utils.fetchNewData(data);
    }

    /**
     * A null argument throws at data.getBytes(), which is caught, so the result is null.
     */
    public String encrypt(String data) {
        try {
            String key = CipherHelper.getInstance().getOrigString(keyBytes);
            SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] cipherData = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT is also the flag decryptBase64 decodes with.
            return Base64.encodeToString(cipherData, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
