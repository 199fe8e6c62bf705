/*
 * Turns an account id and type, plus a password or verification code, into sign-in request data.
 * Both fill methods write provider code 11, a token produced by TokenGenerator from the account id
 * and type, and a JSON string holding the password and verification code.
 */
package com.huawei.agconnect.auth.internal.credential;

import android.util.Log;

import com.huawei.agconnect.auth.internal.request.body.SignInBody;
import com.huawei.agconnect.auth.internal.request.body.SignInParams;
import com.huawei.agconnect.auth.internal.util.TokenGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credential signed in with a password or a verification code.
 */
public class VerifyCodeCredential extends CredentialBase {
    private static final String TAG = "j";

    private String accountId;

    private String accountType;

    public VerifyCodeCredential(String accountId, String accountType, String password, String verifyCode) {
        this.accountId = accountId;
        this.accountType = accountType;
        // password and verifyCode are fields inherited from CredentialBase.
        this.password = password;
        this.verifyCode = verifyCode;
    }

    @Override
    public void fillSignInParams(SignInParams body) {
        body.setProvider(11);
        // A fresh token is generated on every fill call, so each request carries whatever
        // TokenGenerator returns at that moment.
        String cloudDbToken = generateToken();
        body.setToken(cloudDbToken);
        body.setExtraData(generateExtraData());
    }

    @Override
    public void fillSignInBody(SignInBody body) {
        body.setProvider(11);
        String cloudDbToken = generateToken();
        body.setToken(cloudDbToken);
        body.setExtraData(generateExtraData());
    }

    public String generateToken() {
        return TokenGenerator.generate(accountId, accountType);
    }

    @Override
    public int getProvider() {
        return 11;
    }

    /**
     * If put fails, the error is only logged and the JSON built so far is still returned, so this
     * never yields null. A null password or code leaves its key out.
     */
    private String generateExtraData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", password);
            jsonObject.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException when generateExtraData.");
        }

        return jsonObject.toString();
    }
}
