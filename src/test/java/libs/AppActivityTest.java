/*
 * Drives AppActivity the way Android delivers links, once at launch and once to a running app. It
 * inspects the scripts the app hands to the Cocos bridge. launch() builds and resumes the
 * activity, and scripts() runs queued game-thread work and then reads what reached the bridge.
 * Both helpers are shared with the other test classes here.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cocos.lib.GlobalObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** Runs the game thread, then returns the scripts that reached the engine's stand-in. */
    static List<String> scripts() {
        // CocosHelper.runOnGameThread posts to the main looper, so idling it runs every queued
        // script job before reading.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        // Log items accumulate for the whole test, so each call returns all scripts so far, not
        // just new ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJavascriptJavaBridge")) scripts.add(item.msg);
        return scripts;
    }

    /** Starts the app as Android does, with a VIEW intent on the link (none when null). */
    static ActivityController<AppActivity> launch(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        // setup() runs create, start and resume; CocosActivity.onCreate registers the activity
        // with GlobalObject, which the assertion below checks.
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    @Test
    public void linkAtStartIsStoredWithoutRestart() {
        AppActivity activity = launch("everbrightcity://promo").get();
        assertSame(activity, GlobalObject.getActivity());
        assertSame(AppApplication.getInstance(), activity.getApplication());

        // A launch intent carries no NewIntent extra, so only the link's host is stored and no
        // restart event follows.
        Plugin.checkDeepLink();
        assertEquals(List.of("cc.sys.localStorage.setItem('deeplinkOpen','promo')"), scripts());
    }

    @Test
    public void linkToRunningAppAlsoRestartsAndOtherLinksDoNothing() {
        ActivityController<AppActivity> controller = launch(null);
        // With no link, checkDeepLink emits nothing, which the empty list below confirms along
        // with the ignored web link.
        Plugin.checkDeepLink();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/shop")));
        assertEquals(List.of(), scripts());

        // Only the app's own scheme counts; onNewIntent adds NewIntent, so the host is stored and
        // then the restart event is emitted, in that order.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("everbrightcity://shop")));
        assertEquals(List.of("cc.sys.localStorage.setItem('deeplinkOpen','shop')",
                "cc.game.emit('DeeplinkEvent_Restart');"), scripts());
    }
}
