package libs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not part of the test run): Android's part under Robolectric, then what the script
 * does at start. Run it with the README's start command; -Dlink picks the launch link.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        String link = System.getProperty("link", "everbrightcity://home");
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Plugin.checkDeepLink();
        Plugin.checkFcmData();
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("everbrightcity://restart")));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
