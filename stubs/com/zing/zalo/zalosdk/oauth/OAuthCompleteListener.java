// Stand-in for Zalo's sign-in SDK: the result of authenticateZaloWithAuthenType.
package com.zing.zalo.zalosdk.oauth;

import com.zing.zalo.zalosdk.oauth.model.ErrorResponse;

public abstract class OAuthCompleteListener {
    public abstract void onGetOAuthComplete(OauthResponse response);

    public abstract void onAuthenError(ErrorResponse errorResponse);
}
