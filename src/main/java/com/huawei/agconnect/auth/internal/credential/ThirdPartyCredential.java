/*
 * Packs a third-party game account sign-in into request data. The constructor stores the account
 * fields. fillSignInParams or fillSignInBody then writes provider code 5 and the token. The
 * remaining fields go into a JSON extra-data string, together with the app id and cp id read from
 * the request itself. Those ids are whatever the request holds when fill is called.
 */
package com.huawei.agconnect.auth.internal.credential;

import com.huawei.agconnect.auth.internal.request.body.AuthBaseRequest;
import com.huawei.agconnect.auth.internal.request.body.SignInBody;
import com.huawei.agconnect.auth.internal.request.body.SignInParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Credential for account of third platform.
 */
public class ThirdPartyCredential extends ThirdPartyCredentialBase {
    /**
     * Sent unchanged as the request token; every other field goes into extra data instead.
     */
    private String token;

    private String playerId;

    private String displayName;

    private String imageUrl;

    private int playerLevel;

    private String timestamp;

    private String openId;

    private String unionId;

    private String accessToken;

    private String openIdSign;

    /**
     * Constructor
     *
     * @param token     token.
     * @param playerId  id of user
     * @param timestamp timestamp
     * @param signTime  signTime
     */
    public ThirdPartyCredential(String token, String playerId, String displayName, String imageUrl,
                                int playerLevel, String timestamp, boolean signTime, String openId, String unionId,
                                String accessToken, String openIdSign) {
        this.token = token;
        this.playerId = playerId;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
        this.playerLevel = playerLevel;
        this.timestamp = timestamp;
        // signTime is inherited from ThirdPartyCredentialBase and is not written into the extra
        // data built below.
        this.signTime = signTime;
        this.openId = openId;
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.openIdSign = openIdSign;
    }

    /**
     * Generate json data
     *
     * @param request request providing the app id and cp id
     * @return json data
     */
    private String buildExtraData(AuthBaseRequest request) {
        String result = null;
        try {
            // The timestamp travels under the key "ts". A null field makes put drop that key, so
            // missing fields are simply absent from the JSON. playerLevel is an int and is always
            // present, e.g. 0 becomes "playerLevel":0.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", request.getAppId());
            jsonObject.put("cpId", request.getCpId());
            jsonObject.put("ts", timestamp);
            jsonObject.put("playerId", playerId);
            jsonObject.put("playerLevel", playerLevel);
            jsonObject.put("displayName", displayName);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("openId", openId);
            jsonObject.put("unionId", unionId);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("openIdSign", openIdSign);
            result = jsonObject.toString();
        } catch (JSONException e) {
            // no handle for this json exception, let body's extra data = null;
        }
        return result;
    }

    @Override
    public void fillSignInParams(SignInParams body) {
        body.setProvider(5);
        body.setToken(token);
        // Only an AuthBaseRequest can supply the app id and cp id, so any other SignInParams gets
        // just the provider and token, with extra data left unset.
        if (body instanceof AuthBaseRequest) {
            body.setExtraData(buildExtraData((AuthBaseRequest) body));
        }
    }

    @Override
    public void fillSignInBody(SignInBody body) {
        body.setProvider(5);
        body.setToken(token);
        // Unlike fillSignInParams there is no instanceof check here, so the SignInBody passed in
        // must also be an AuthBaseRequest.
        body.setExtraData(buildExtraData((AuthBaseRequest) body));
    }

    @Override
    public int getProvider() {
        // Matches the 5 that both fill methods write into the request.
        return 5;
    }
}
