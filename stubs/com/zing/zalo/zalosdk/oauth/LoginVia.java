// Stand-in for Zalo's sign-in SDK: how the user signs in.
package com.zing.zalo.zalosdk.oauth;

public enum LoginVia {
    APP_OR_WEB
}
