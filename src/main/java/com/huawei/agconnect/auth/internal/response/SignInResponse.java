/*
 * Holds the sign-in reply. Each field is mapped to the response key named in its @Result
 * annotation, and the getters only hand those values back. The values are the access and refresh
 * tokens, the user profile and the linked providers as a list of string maps.
 */
package com.huawei.agconnect.auth.internal.response;

import com.huawei.agconnect.auth.internal.request.model.TokenInfo;
import com.huawei.agconnect.auth.internal.request.model.UserProfile;
import com.huawei.agconnect.https.annotation.Result;

import java.util.List;
import java.util.Map;

public class SignInResponse extends BaseResponse {
    @Result("accessToken")
    private TokenInfo accessToken;

    @Result("providers")
    private List<Map<String, String>> providers;

    @Result("refreshToken")
    private TokenInfo refreshToken;

    @Result("userInfo")
    private UserProfile userInfo;

    public TokenInfo getAccessToken() {
        return accessToken;
    }

    public List<Map<String, String>> getProviders() {
        return providers;
    }

    public TokenInfo getRefreshToken() {
        return refreshToken;
    }

    public UserProfile getUserInfo() {
        return userInfo;
    }
}
