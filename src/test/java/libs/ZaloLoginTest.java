/*
 * Tests ZaloLogin's PKCE sign-in against ZaloSDK, and the app hash key. ZaloSDK issues a one-time
 * code for a challenge. It exchanges that code only with a verifier whose unpadded URL-safe Base64
 * SHA-256 matches the challenge, and unauthenticate clears every issued code.
 */
package libs;

import static libs.AppActivityTest.launch;
import static libs.AppActivityTest.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.Signature;

import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;
import com.zing.zalo.zalosdk.oauth.model.ErrorResponse;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ZaloLoginTest {
    @Test
    public void loginExchangesTheCodeForAToken() {
        launch(null);
        ZaloLogin.zaloLogin();
        // Both values must be 43 characters of the URL-safe Base64 alphabet with no padding; a
        // 32-byte SHA-256 digest encodes to exactly 43.
        assertTrue(ZaloLogin.codeVerifier.matches("[A-Za-z0-9_-]{43}"));
        assertTrue(ZaloLogin.codeChallenge.matches("[A-Za-z0-9_-]{43}"));
        List<String> scripts = scripts();
        assertEquals(1, scripts.size());
        // A successful exchange emits the access token as the event's single argument.
        assertTrue(scripts.get(0), scripts.get(0).matches("cc\\.game\\.emit\\('zaloLogin_Success', '[A-Za-z0-9_-]+'\\);"));
    }

    @Test
    public void afterLogoutAnEarlierCodeFails() {
        AppActivity activity = launch(null).get();
        ZaloLogin.codeVerifier = ZaloLogin.genCodeVerifier();
        OauthResponse[] issued = new OauthResponse[1];
        // Requests a code bound to this verifier's challenge and keeps the response for a later
        // exchange.
        ZaloSDK.Instance.authenticateZaloWithAuthenType(activity, LoginVia.APP_OR_WEB, ZaloLogin.genCodeChallenge(ZaloLogin.codeVerifier), new OAuthCompleteListener() {
            @Override
            public void onGetOAuthComplete(OauthResponse response) {
                issued[0] = response;
            }

            @Override
            public void onAuthenError(ErrorResponse errorResponse) {
            }
        });
        // The test expects logout to clear issued codes, so exchanging the earlier code finds no
        // challenge.
        ZaloLogin.zaloLogout();
        ZaloLogin.getAccessToken(issued[0]);
        // The error event is emitted with no arguments.
        assertEquals(List.of("cc.game.emit('zaloLogin_Error');"), scripts());
    }

    @Test
    public void hashKeyIsBase64Sha1OfTheSignature() throws Exception {
        AppActivity activity = launch(null).get();
        byte[] certificate = {1, 2, 3, 4};
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {new Signature(certificate)};
        // The expected key is padded standard Base64 of the signature's SHA-1, 28 characters for
        // its 20-byte digest.
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
        assertEquals(expected, ZaloLogin.getApplicationHashKey());
    }
}
