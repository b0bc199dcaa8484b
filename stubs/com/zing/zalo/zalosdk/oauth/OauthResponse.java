// Stand-in for Zalo's sign-in SDK: carries the one-time OAuth code.
package com.zing.zalo.zalosdk.oauth;

public class OauthResponse {
    private final String oauthCode;

    public OauthResponse(String oauthCode) {
        this.oauthCode = oauthCode;
    }

    public String getOauthCode() {
        return oauthCode;
    }
}
