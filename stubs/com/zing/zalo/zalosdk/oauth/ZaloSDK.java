// Stand-in for Zalo's sign-in SDK (a sign-in service, not rebuilt here). It still checks PKCE:
// a one-time code is issued for a code challenge and exchanged for a token only with the verifier
// whose unpadded URL-safe Base64 SHA-256 equals that challenge.
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;

import com.zing.zalo.zalosdk.oauth.model.ErrorResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZaloSDK {
    public static final ZaloSDK Instance = new ZaloSDK();

    private final Map<String, String> challengeByCode = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public void authenticateZaloWithAuthenType(Activity activity, LoginVia loginVia, String codeChallenge, OAuthCompleteListener listener) {
        if (codeChallenge == null || codeChallenge.isEmpty()) {
            listener.onAuthenError(new ErrorResponse());
            return;
        }
        String code = randomText();
        challengeByCode.put(code, codeChallenge);
        listener.onGetOAuthComplete(new OauthResponse(code));
    }

    /** A code is used once; a wrong verifier or an unknown code answers a non-zero error. */
    public void getAccessTokenByOAuthCode(Context context, String code, String codeVerifier, ZaloOpenAPICallback callback) {
        String challenge = challengeByCode.remove(code);
        JSONObject result = new JSONObject();
        try {
            if (challenge != null && codeVerifier != null && challenge.equals(challengeOf(codeVerifier))) {
                result.put("access_token", randomText());
            } else {
                result.put("error", -1);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        callback.onResult(result);
    }

    public void unauthenticate() {
        challengeByCode.clear();
    }

    private static String challengeOf(String codeVerifier) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    private String randomText() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
