/*
 * Sign-in request sent to SERVER_URL plus /user-signin. Credentials fill the provider, token and
 * extra data through the SignInParams setters. The @Field values form the request fields,
 * alongside the header and query values from the base class.
 */
package com.huawei.agconnect.auth.internal.request.body;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.service.ChannelService;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

public class SignInRequest extends AuthBaseRequest implements SignInParams {

    @Url
    private static final String URL = SERVER_URL + "/user-signin";

    @Field("autoCreateUser")
    private int autoCreateUser;

    @Field("extraData")
    private String extraData;

    @Field("provider")
    private int provider;

    @Field("token")
    private String token;

    /**
     * useJwt starts at 1 and has no setter, so every sign-in sends 1. autoCreateUser stays 0 until
     * setAutoCreateUser is called.
     */
    @Field("useJwt")
    private int useJwt = 1;

    @Field("channelId")
    private String channelId;

    public SignInRequest(AGConnectInstance instance) {
        super(instance);

        // save channel id.
        ChannelService channelService = instance.getService(ChannelService.class);
        if (channelService != null) {
            channelId = channelService.getCurrentChannelId();
        }
    }

    public String getExtraData() {
        return extraData;
    }

    public int getProvider() {
        return provider;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the stored int rather than a boolean, e.g. 1 after setAutoCreateUser(1).
     */
    public int isAutoCreateUser() {
        return autoCreateUser;
    }

    public void setAutoCreateUser(int autoCreateUser) {
        this.autoCreateUser = autoCreateUser;
    }

    @Override
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public void setProvider(int provider) {
        this.provider = provider;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }
}
