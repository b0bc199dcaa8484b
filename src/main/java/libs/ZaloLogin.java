/*
 * Runs a Zalo OAuth login with PKCE. zaloLogin makes a random verifier and its SHA-256 challenge,
 * then starts authentication with the challenge. On success, getAccessToken trades the returned
 * code and the stored verifier for an access token. The result reaches the game script as
 * zaloLogin_Success with the token, or as zaloLogin_Error. codeVerifier is shared static state, so
 * the code must be exchanged with the verifier of the login that produced it; starting another
 * login in between replaces that verifier.
 */
package libs;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.cocos.lib.GlobalObject;
import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;
import com.zing.zalo.zalosdk.oauth.model.ErrorResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.json.JSONObject;

public class ZaloLogin {
    public static String codeVerifier;
    public static String codeChallenge;
    public static String TAG = "ZaloLogin";

    /**
     * Returns the SHA-256 of the verifier's ASCII bytes in URL-safe Base64 without padding or
     * wrapping, so 32 digest bytes give 43 characters. On failure the exception is printed and
     * challenge keeps its initial value.
     */
    public static String genCodeChallenge(String codeVerifier) {
        String challenge="";
        try {
            byte[] bytes = codeVerifier.getBytes(StandardCharsets.US_ASCII);
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(bytes, 0, bytes.length);
            byte[] digest = md.digest();
            challenge = Base64.encodeToString(digest,Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return challenge;
    }

    public static String genCodeVerifier() {
        // Codeverifier
        SecureRandom sr = new SecureRandom();
        // 32 random bytes, encoded the same way, give a 43-character verifier.
        byte[] code = new byte[32];
        sr.nextBytes(code);
        return Base64.encodeToString(code, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static void getAccessToken(OauthResponse oauthResponse) {
        ZaloSDK.Instance.getAccessTokenByOAuthCode(GlobalObject.getActivity(), oauthResponse.getOauthCode(), codeVerifier, new ZaloOpenAPICallback() {
            @Override
            public void onResult(JSONObject data) {
                String script = "";
                // optInt returns 0 when error is absent, so a response without that field counts
                // as success.
                if (data.optInt("error") == 0) {
                    // api get access token success
                    String token = data.optString("access_token");
                    script = Plugin.getEmitString("zaloLogin_Success", token );
                } else {
                    script = Plugin.getEmitString("zaloLogin_Error");
                }

                Plugin.callJS(script);
            }
        });
    }

    /**
     * Returns the Base64 SHA-1 of the first package signature whose encoding is non-empty; trim
     * strips the newline that Base64.DEFAULT appends. With no signatures, the result keeps its
     * initial value.
     */
    public static String getApplicationHashKey() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        String sig = "";
        @SuppressLint("PackageManagerGetSignatures")
        PackageInfo info = GlobalObject.getActivity().getPackageManager().getPackageInfo(GlobalObject.getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
        for (Signature signature : info.signatures) {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            sig = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();

            if (sig.trim().length() > 0) {
                Log.i(TAG, "getApplicationHashKey: sig = " + sig);
                return sig;
            }
        }
        Log.i(TAG, "getApplicationHashKey: sig = " + sig);
        return sig;
    }

    public static void zaloLogin(){
        // Authenticate with Zalo
        OAuthCompleteListener listener = new OAuthCompleteListener() {
            @Override
            public void onGetOAuthComplete(OauthResponse response) {
                getAccessToken(response);
            }

            @Override
            public void onAuthenError(ErrorResponse errorResponse) {
                // handle error when perform authentication
                String script = Plugin.getEmitString("zaloLogin_Error");
                Plugin.callJS(script);
            }
        };

        // The verifier is stored before authentication starts, because getAccessToken reads it
        // when the code arrives.
        codeVerifier = genCodeVerifier();
        codeChallenge = genCodeChallenge(codeVerifier);

        // start authenticate with login via Zalo app or Zalo web
        ZaloSDK.Instance.authenticateZaloWithAuthenType(GlobalObject.getActivity(), LoginVia.APP_OR_WEB, codeChallenge, listener);
    }

    public static void zaloLogout(){
        // Clears the SDK's session only; codeVerifier and codeChallenge keep their last values.
        ZaloSDK.Instance.unauthenticate();
    }

}
