/*
 * Exercises Plugin's static bridge calls against a resumed AppActivity under Robolectric. It
 * asserts on the scripts sent to the Cocos bridge, the intents started or broadcast, window and
 * orientation state, preferences and files. Calls that work on their own thread are awaited by
 * polling, because their scripts only show up after the game thread, played by the main looper,
 * runs. Each test starts from a fresh launch with no link.
 */
package libs;

import static libs.AppActivityTest.launch;
import static libs.AppActivityTest.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.Surface;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private AppActivity activity;

    @Before
    public void start() {
        // A link-free launch makes the activity current in GlobalObject, which Plugin calls reach.
        activity = launch(null).get();
    }

    /** Waits for scripts that a job's own thread queues for the game thread. */
    private static List<String> awaitScripts(int count) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 seconds; each scripts() call idles the main
        // looper so jobs posted from worker threads can run.
        for (int i = 0; i < 200 && scripts().size() < count; i++) Thread.sleep(25);
        return scripts();
    }

    @Test
    public void fcmExtrasAreStoredThenAnnounced() {
        // The first launch has no FCM extras, so nothing is stored or announced.
        Plugin.checkFcmData();
        assertEquals(List.of(), scripts());

        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("from", "fcm").putExtra("gift", "7");
        // A second activity built with extras replaces the first in GlobalObject, so checkFcmData
        // reads these extras.
        Robolectric.buildActivity(AppActivity.class, intent).setup();
        Plugin.checkFcmData();
        List<String> scripts = scripts();
        assertEquals(2, scripts.size());
        assertTrue(scripts.get(0).startsWith("cc.sys.localStorage.setItem('ebc_fcmData','{"));
        // The extras are serialized as JSON inside a single-quoted script, so each double quote is
        // preceded by a backslash in the emitted text.
        assertTrue(scripts.get(0).contains("\\\"from\\\":\\\"fcm\\\"") && scripts.get(0).contains("\\\"gift\\\":\\\"7\\\""));
        // The receive event comes after the data is stored, so the script can read it on the
        // event.
        assertEquals("cc.game.emit('ebc_fcm_receive');", scripts.get(1));
    }

    @Test
    public void assetFolderIsCopiedWithSubFolders() throws Exception {
        // Copies the asset folder named web into files/www, recursing into sub-folders such as
        // img.
        Plugin.copyAssetFolderToInternal("web", "www");
        File www = new File(activity.getFilesDir(), "www");
        assertEquals("<p>web</p>\n", new String(Files.readAllBytes(new File(www, "index.html").toPath())));
        assertEquals("img\n", new String(Files.readAllBytes(new File(www, "img/a.txt").toPath())));
    }

    @Test
    public void copiedTextReachesClipboardAndScript() throws Exception {
        // The emission comes from a background job, so awaitScripts is needed rather than
        // scripts().
        Plugin.copyString("copied", "code 42");
        assertEquals(List.of("cc.game.emit('copied', 'code 42');"), awaitScripts(1));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void buildSettingsComeFromResources() {
        // These three values are read from the test build's resources: both flags are off, and the
        // URL points at a local server.
        assertFalse(Plugin.diplayQaView());
        assertFalse(Plugin.rsaEncrypt());
        assertEquals("http://localhost:8080/config", Plugin.severConfigUrl());
    }

    @Test
    public void onlyOneKeepsTheScreenOn() {
        // The argument "1" sets FLAG_KEEP_SCREEN_ON and "0" clears it.
        Plugin.disableHibernation("1");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Plugin.disableHibernation("0");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void angleFollowsRotationAndLocaleCountryIsSent() {
        // Rotation 0, the default, gives 90; rotation 270 gives -90.
        assertEquals(90, Plugin.getLandscapeAngle());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(-90, Plugin.getLandscapeAngle());

        Locale.setDefault(new Locale("vi", "VN"));
        // The country of the default locale, not its language, is emitted under the given event
        // name.
        Plugin.getLocaleID("locale");
        assertEquals(List.of("cc.game.emit('locale', 'VN');"), scripts());
    }

    @Test
    public void notificationSettingIsReadAndOpened() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(Plugin.getNotificationSetting());
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(Plugin.getNotificationSetting());

        // Opens the app's notification settings, passing the package name as EXTRA_APP_PACKAGE.
        Plugin.goNotificationSetting();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("com.ebc.EverBrightCity", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void urlIsOpenedAndLinkIsShared() throws Exception {
        Plugin.initOpenURL("https://example.com/news");
        Intent view = null;
        // initOpenURL starts the view intent off the calling thread, so started activities are
        // polled for up to about 5 seconds.
        for (int i = 0; i < 200 && view == null; i++, Thread.sleep(25)) view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());

        // share wraps a text/plain ACTION_SEND carrying the link in a chooser intent.
        Plugin.share("https://example.com/invite");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imagesAreSavedToPhotos() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4×3 PNG, Base64-encoded with line breaks, is decoded and saved; the width and height
        // are passed alongside.
        Plugin.saveBase64ToPhotosAlbum("photo", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), 4, 3);
        assertEquals(List.of("cc.game.emit('photo', 'img_save_success');"), awaitScripts(1));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The first image inserted in this test gets row 1, so the following saves land at rows 2
        // and 3.
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), scan.getData());

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Capturing row 2's stream lets the test decode what the QR save actually wrote.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), saved);
        Plugin.saveQrCodeToPhotosAlbum("qr", "https://example.com/invite", 120, 90);
        assertEquals("cc.game.emit('qr', 'img_save_success');", awaitScripts(2).get(1));
        Bitmap qr = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(120, qr.getWidth());
        // The QR image is rendered at exactly the requested 120×90.
        assertEquals(90, qr.getHeight());

        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // A failure on the save's worker thread would reach this handler rather than the test
        // thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A stream whose close throws makes the third save fail at the last step.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/3"), new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void close() throws IOException {
                throw new IOException("disk full");
            }
        });
        Plugin.saveQrCodeToPhotosAlbum("full", "https://example.com/invite", 120, 90);
        // Waits up to 40 × 25 ms, about 1 second, for a crash to surface.
        for (int i = 0; i < 40 && crashes.isEmpty(); i++) Thread.sleep(25);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
        // The count stays at 2, so the failed save emits no result script.
        assertEquals(2, scripts().size());
    }

    @Test
    public void orientationFollowsItsLetter() {
        Plugin.setOrientation("V");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        Plugin.setOrientation("A");
        // "A" selects requested orientation 10; "V" and "H" select sensor portrait and sensor
        // landscape.
        assertEquals(10, activity.getRequestedOrientation());
        Plugin.setOrientation("H");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void errorLogLineHoldsIdsAndMessage() {
        Shpf.putString(Shpf.PLAYER_ID, "p1");
        Shpf.putString(Shpf.DEVICE_ID, "d2");
        Shpf.putString(Shpf.SITE_ID, "s3");
        // The ids stored through Shpf are read back and prefixed to the message on one line,
        // logged under the tag Plugin.
        Plugin.uploadErrorLog("boom");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Plugin");
        assertEquals("PlayerID : p1 , DeviceID : d2 , SiteID : s3\nboom", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void albumPickerOpensWithOrWithoutPermission() {
        // On API 27 the plugin asks for permissions, WRITE_EXTERNAL_STORAGE second, and anything
        // started for a result is not the picker.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        ShadowBuild.setVersionRelease("8.1.0");
        Plugin.verifyPermissionsAndOpenAlbum();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        assertFalse(Intent.ACTION_PICK.equals(shadowOf(activity).getNextStartedActivityForResult().intent.getAction()));

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        ShadowBuild.setVersionRelease("15");
        // On API 35 the picker opens at once on external images with request code 1, even without
        // that permission.
        Plugin.verifyPermissionsAndOpenAlbum();
        var picked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picked.requestCode);
        assertEquals(Intent.ACTION_PICK, picked.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked.intent.getData());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Plugin.verifyPermissionsAndOpenAlbum();
        picked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picked.requestCode);
        assertEquals("image/*", picked.intent.getType());
    }

    @Test
    public void emitStringsAreQuotedAndEscapedAndMd5IsHex() {
        // Strings are single-quoted with ', " and \ each escaped by a backslash; numbers stay bare
        // and null is written as null.
        assertEquals("cc.game.emit('ev', 'a\\'b\\\"c\\\\', 3, null);", Plugin.getEmitString("ev", "a'b\"c\\", 3, null));
        // md5 gives the 32-character lowercase hex digest.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Plugin.md5("hello"));
    }
}
