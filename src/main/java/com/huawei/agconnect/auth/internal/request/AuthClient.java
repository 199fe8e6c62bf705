/*
 * Sends auth requests to the backend through BackendService, with one wrapper per operation that
 * differs only in the method code passed along. Every call attaches a client token and the
 * AGConnectInstance given to the constructor.
 */
package com.huawei.agconnect.auth.internal.request;

import c.b.d.a.j;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.request.body.AuthBaseRequest;
import com.huawei.agconnect.common.api.BackendService;

/**
 * Client to access api-gateway
 */
public class AuthClient {
    private AGConnectInstance instance;

    public AuthClient(AGConnectInstance instance) {
        this.instance = instance;
    }

    private <Response> j<Response> sendRequest(AuthBaseRequest request, int method,
                                                      Class<Response> implClass) {
        // Options are rebuilt on each call, with clientToken(true) and app(instance) set for every
        // request, whichever wrapper calls in.
        return BackendService.sendRequest(request, method, implClass,
                new BackendService.Options.Builder().clientToken(true).app(instance).build());
    }

    public <Response> j<Response> sendSignIn(AuthBaseRequest request, Class<Response> returnType) {
        // Method code 1; sendQuery passes 0 and sendUpdate passes 2, with all else identical.
        return sendRequest(request, 1, returnType);
    }

    public <Response> j<Response> sendQuery(AuthBaseRequest request, Class<Response> returnType) {
        return sendRequest(request, 0, returnType);
    }

    public <Response> j<Response> sendUpdate(AuthBaseRequest request, Class<Response> returnType) {
        return sendRequest(request, 2, returnType);
    }
}
