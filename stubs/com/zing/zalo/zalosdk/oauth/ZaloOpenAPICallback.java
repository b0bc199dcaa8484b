// Stand-in for Zalo's sign-in SDK: receives the answer of an API call.
package com.zing.zalo.zalosdk.oauth;

import org.json.JSONObject;

public interface ZaloOpenAPICallback {
    void onResult(JSONObject data);
}
