/*
 * Verifies a store signature over a purchase's JSON. The Base64 public key becomes an RSA key, the
 * Base64 signature becomes bytes, and a SHA1withRSA verifier checks them against the JSON. Every
 * failure is logged and returned as false instead of thrown, from empty input to a malformed key
 * or a signature that does not match.
 */
package com.obnevex.vizmato.InApp.store;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by the store with the key of this app. A key that is
 * not a Base64 X.509 RSA public key, a missing signature or a wrong one all fail the check.
 */
class Security {
    private static final String TAG = "Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null or empty strings fail here, before any decoding or key parsing is tried.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = generatePublicKey(base64PublicKey);
            // Malformed Base64, here or in the key, throws IllegalArgumentException, which the
            // catch below turns into false.
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The signature covers the exact bytes of the JSON string, so the JSON must be passed
            // exactly as received; any reformatting makes the check fail.
            verifier.update(signedData.getBytes());
            return verifier.verify(signatureBytes);
        } catch (IllegalArgumentException | NoSuchAlgorithmException | InvalidKeySpecException
                | InvalidKeyException | SignatureException e) {
            Log.w(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    /**
     * Throws if the decoded bytes are not an X.509-encoded RSA public key; verifyPurchase catches
     * this and returns false.
     */
    private static PublicKey generatePublicKey(String encodedPublicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    }
}
