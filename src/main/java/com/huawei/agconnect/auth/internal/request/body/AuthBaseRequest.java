/*
 * Common base for auth requests. It tags each request with the SDK service name and version.
 * initBase copies the app id and product id from the base request and reads the cp id from the
 * instance options. appId is declared as the app_id header and productId as a query parameter,
 * while cpId has no annotation and is read through getCpId, for example by ThirdPartyCredential.
 */
package com.huawei.agconnect.auth.internal.request.body;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.BaseRequest;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Query;

/**
 * Parameter of HTTP request
 */
public abstract class AuthBaseRequest extends BaseRequest {
    /**
     * Subclasses append their endpoint path to this, as SignInRequest does with /user-signin.
     */
    static final String SERVER_URL = "http://localhost/agc/apigw/oauth2/third/v1";

    @Header("app_id")
    private String appId;

    @Query("productId")
    private String productId;

    private String cpId;

    /**
     * Both constructors set the same service name and version, so every subclass reports them
     * whichever constructor it uses.
     */
    public AuthBaseRequest() {
        this.setSdkServiceName("agconnect-auth");
        this.setSdkVersion("1.5.1.300");
    }

    public AuthBaseRequest(AGConnectInstance instance) {
        super(instance);
        this.setSdkServiceName("agconnect-auth");
        this.setSdkVersion("1.5.1.300");
    }

    public String getAppId() {
        return appId;
    }

    public String getCpId() {
        return cpId;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public void initBase(AGConnectInstance instance) {
        super.initBase(instance);
        this.appId = this.getHeaderAppId();
        this.productId = this.getHeaderProductId();
        // The cp id comes from the option key "/client/cp_id"; with no setter, this is the only
        // place it is assigned.
        this.cpId = instance.getOptions().getString("/client/cp_id");
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
