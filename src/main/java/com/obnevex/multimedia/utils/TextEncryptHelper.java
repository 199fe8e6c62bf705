/*
 * Lazily created singleton that routes string-to-bytes transforms through a Utils instance. The
 * encryptJava and decryptJava methods use that same route to turn theByteData into a key string
 * for an AES Cipher. Callers obtain the helper from getInstance. clean drops the helper and clears
 * its Utils, so a helper held across clean should be fetched again. The test methods round-trip a
 * sample through either path, log the outcome and write Base64 text to files via dumpFile.
 */
package com.obnevex.multimedia.utils;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class TextEncryptHelper.
 */
public class TextEncryptHelper {

    private static final String TAG = "TextEncryptHelper";
    /**
     * Created by the first getInstance call and reset to null by clean; the Java* methods derive
     * their key through this shared instance rather than through the helper they are called on.
     */
    private static TextEncryptHelper sTextEncryptHelper;
    private Utils mUtils;
    // encrypted AES key, decrypted through Utils before use
    private static final byte[] theByteData = {(byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00,
            (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00,
            (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00,
            (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00,
            (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00, (byte) 0X00};

    /**
     * Instantiates a new text encrypt helper.
     */
    private TextEncryptHelper() {
        mUtils = new Utils();
        // initSafely runs once per instance, so after clean the next getInstance call repeats it
        // on a new Utils.
        mUtils.initSafely();
    }

    /**
     * Gets the single instance of TextEncryptHelper.
     *
     * @return single instance of TextEncryptHelper
     */
    public static TextEncryptHelper getInstance() {
        if (null == sTextEncryptHelper)
            sTextEncryptHelper = new TextEncryptHelper();
        return sTextEncryptHelper;
    }

    public synchronized static void clean() {
        if (null != sTextEncryptHelper) {
            // Clears mUtils before dropping the reference, so the next getInstance builds and
            // initializes a new Utils.
            sTextEncryptHelper.cleanInternal();
            sTextEncryptHelper = null;
        }
    }

    /**
     * Clean.
     */
    private void cleanInternal() {
        mUtils = null;
    }

    /**
     * encrypt string
     *
     * @param _theInputString
     * @return byte[]
     */
    public synchronized byte[] encrypt(final String _theInputString) {
        // Synchronized on the instance, so encrypt and decrypt calls on the same helper run one at
        // a time.
        return mUtils.fetchNewData(_theInputString);
    }

    /**
     * decrypt bytes
     *
     * @param _theInputString
     * @return String
     */
    public synchronized String decrypt(final byte[] _theInputString) {
        return mUtils.fetchOrigString(_theInputString);
    }

    public static void dumpFile(byte[] _byte) {
        // Base64.DEFAULT inserts line breaks, so long input is written as multi-line text.
        String theStringData = Base64.encodeToString(_byte, Base64.DEFAULT);
        dumpFile("/sdcard/store_category.txt", theStringData);
    }

    public static void testEncryption(String sampleString) {
        TextEncryptHelper theTextEncryptHelper = getInstance();
        byte[] theByte = theTextEncryptHelper.encrypt(sampleString);
        Log.v(TAG, "testEncryption:input " + sampleString);
        Log.d(TAG, "testEncryption:encrypted data length: " + theByte.length);
        StringBuilder theStringBuilder = new StringBuilder();
        for (byte _bb : theByte) {
            theStringBuilder.append("0X");
            // toHexString takes an int, so a negative byte is sign-extended: 0x9A prints as
            // ffffff9a, while 0x0A prints as just a.
            theStringBuilder.append(Integer.toHexString(_bb));
            theStringBuilder.append(",");
        }

        Log.v(TAG, "private static final byte[] " + "= { " + theStringBuilder.toString() + "};\n");

        String theStringData = Base64.encodeToString(theByte, Base64.DEFAULT);

        dumpFile("/sdcard/storeInfo_enc.txt", theStringData);

        String theString = theTextEncryptHelper.decrypt(theByte);
        // The comparison ignores case, so a round trip that changed only letter case still logs
        // SUCCESS.
        if (sampleString.equalsIgnoreCase(theString)) {
            Log.i(TAG, "testEncryption: SUCCESS");
        } else {
            Log.w(TAG, "testEncryption: FAILED");
        }
        Log.d(TAG, "testEncryption::decrypted String: \n" + theString);
        Log.d(TAG, "testEncryption:decrypted data length: " + theString.length());

    }

    public byte[] encryptJava(String strToEncrypt) {
        try {
            // The key string's default-charset bytes become the AES key, so their length must be a
            // valid AES key size or init throws and the method returns null.
            final String theString = getInstance().decrypt(theByteData);
            SecretKeySpec theSecretKeySpec = new SecretKeySpec(theString.getBytes(), "AES");
            // Naming only "AES" leaves the mode and padding to the provider's default, which every
            // decrypt method relies on matching.
            Cipher theCipher = Cipher.getInstance("AES");
            theCipher.init(Cipher.ENCRYPT_MODE, theSecretKeySpec);
            return theCipher.doFinal(strToEncrypt.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String encryptJava2(String strToEncrypt) {
        try {
            final String theString = getInstance().decrypt(theByteData);
            SecretKeySpec theSecretKeySpec = new SecretKeySpec(theString.getBytes(), "AES");
            Cipher theCipher = Cipher.getInstance("AES");
            theCipher.init(Cipher.ENCRYPT_MODE, theSecretKeySpec);
            // Same steps as encryptJava, but the ciphertext comes back as Base64 text, which is
            // the form decryptJava(String) expects.
            return Base64.encodeToString(theCipher.doFinal(strToEncrypt.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decryptJava(byte[] strToDecrypt) {
        try {
            final String theString = getInstance().decrypt(theByteData);
            SecretKeySpec theSecretKeySpec = new SecretKeySpec(theString.getBytes(), "AES");
            Cipher theCipher = Cipher.getInstance("AES");
            theCipher.init(Cipher.DECRYPT_MODE, theSecretKeySpec);
            // Plain text is rebuilt with the platform default charset, matching the getBytes call
            // used when encrypting.
            return new String(theCipher.doFinal(strToDecrypt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void testJavaEncryption(String sampleString, String outFilePath) {
        try {

            TextEncryptHelper theTextEncryptHelper = getInstance();

            byte[] encryptedText = theTextEncryptHelper.encryptJava(sampleString);

            String theStringData = Base64.encodeToString(encryptedText, Base64.DEFAULT);

            dumpFile(outFilePath, theStringData);

            // A null result here makes the equals call below throw, which the outer catch only
            // prints.
            String decryptedString = theTextEncryptHelper.decryptJava(encryptedText);

            // Logs true or false for an exact, case-sensitive match, unlike the case-insensitive
            // check in testEncryption.
            Log.i(TAG, "run: " + decryptedString.equals(sampleString));

            Log.d(TAG, "decryptedString: " + decryptedString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dumpFile(String fileName, String theString) {
        File theFile = new File(fileName);
        // Registers the file for deletion when the virtual machine exits normally.
        theFile.deleteOnExit();
        final BufferedWriter bufferedWriter;
        try {
            // FileWriter replaces any existing contents; an IOException from opening, writing or
            // closing is only printed, so callers get no signal of failure.
            bufferedWriter = new BufferedWriter(new FileWriter(fileName));
            bufferedWriter.write(theString);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException _e) {
            _e.printStackTrace();
        }
    }

    public String decryptJava(String strToDecrypt) {

        // Null input returns null before any key work; other failures, such as malformed Base64 or
        // a key that does not match the ciphertext, also end in null through the catch.
        if (strToDecrypt == null) {
            return null;
        }

        try {
            final String theString = getInstance().decrypt(theByteData);
            SecretKeySpec theSecretKeySpec = new SecretKeySpec(theString.getBytes(), "AES");
            Cipher theCipher = Cipher.getInstance("AES");
            theCipher.init(Cipher.DECRYPT_MODE, theSecretKeySpec);
            // Reverses encryptJava2: Base64.DEFAULT decoding, then doFinal, then a default-charset
            // String.
            return new String(theCipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
