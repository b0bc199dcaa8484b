/*
 * Static bridge between Android and the Cocos game script. Script or app code calls these Java
 * methods, and results go back as JavaScript text that getEmitString builds and callJS runs on the
 * game thread. Each string placed in that text goes through escapeJsString, so quotes, backslashes
 * and line breaks cannot end the literal early. Most methods act on the activity from
 * GlobalObject.getActivity(), so that activity must exist. Deep-link and push data are read from
 * its current intent and stored in cc.sys.localStorage before an event is emitted. Other helpers
 * copy bundled assets, write the clipboard, save images to the gallery, open settings screens or
 * pickers, and read resource values.
 */
package libs;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.lib.GlobalObject;
import com.ebc.EverBrightCity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugin {
    private static final String TAG = "Plugin";

    /**
     * Copies every key of bundle into a new map with its raw value. Any exception, including one
     * from a null bundle, is swallowed and the map is returned as filled so far, so the result is
     * never null.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle){
        Map<String, Object> map = new HashMap<>();
        try {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                map.put(key, bundle.get(key));
            }
        }catch (Exception e){
        }
        return map;
    }

    public static void callJS(final String script){
        // Hands the script to CocosHelper.runOnGameThread, so evalString runs on the game thread
        // rather than on the caller's thread.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void checkDeepLink(){
        Log.e(TAG, "checkDeepLink: ");
        // Reads the data URI of the activity's current intent; without one, nothing is stored or
        // emitted.
        Uri data = GlobalObject.getActivity().getIntent().getData();

        if (data == null) return;

        // Only the custom scheme is handled, and only its host is passed on: for a link whose host
        // is promo, localStorage key deeplinkOpen is set to 'promo'.
        if (data.getScheme().equals("everbrightcity")){
            String host = data.getHost();

            String scriptSetItem = String.format("cc.sys.localStorage.setItem('deeplinkOpen','%1$s')", escapeJsString(host));
            String scriptSendEvent = getEmitString("DeeplinkEvent_Restart");

            callJS(scriptSetItem);

            // The host is always stored, but the restart event is emitted only when the intent
            // carries the boolean extra NewIntent set to true; otherwise the script must read
            // deeplinkOpen on its own.
            boolean isNewIntent = GlobalObject.getActivity().getIntent().getBooleanExtra("NewIntent", false);
            if (isNewIntent) {
                callJS(scriptSendEvent);
            }
        }
    }

    public static void checkFcmData() {
        try {
            Log.d(TAG, "aaa checkFcmData: ");
            // The intent counts as a push message only when its extras contain the key from. When
            // there are no extras, getExtras() returns null, and the exception that follows is
            // logged, so nothing is sent.
            if (GlobalObject.getActivity().getIntent().getExtras().containsKey("from")) {
                Log.d(TAG, "checkDeepLink: getExtras = " + GlobalObject.getActivity().getIntent().getExtras());
                Map<String, Object> mapData = bundleToMap(GlobalObject.getActivity().getIntent().getExtras());
                Log.d(TAG, "checkDeepLink: getExtras mapData = " + mapData.toString());
                // mapToJson wraps each extra's value, so the stored text is a JSON object of every
                // extra, from included.
                JSONObject jsonData = mapToJson(mapData);
                Log.d(TAG, "checkDeepLink: getExtras jsonData = " + jsonData.toString());
                String fcmData = jsonData.toString();
                String scriptSetItem = String.format("cc.sys.localStorage.setItem('ebc_fcmData','%1$s')", escapeJsString(fcmData));
                String scriptSendEvent = getEmitString("ebc_fcm_receive");

                // The setItem script is queued before the event, so a listener for ebc_fcm_receive
                // can read ebc_fcmData.
                callJS(scriptSetItem);
                callJS(scriptSendEvent);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkFcmData Exception: ", e);
        }
    }

    /**
     * Recursively copies an asset directory tree into toPath. An entry counts as a folder when
     * list returns children for it; an entry whose list is empty is opened and copied as a file.
     */
    public static void copyAssetFolder(String fromAssetPath, String toPath) throws IOException {
        AssetManager assetManager = AppApplication.getInstance().getAssets();
        String[] assets = assetManager.list(fromAssetPath);
        // mkdirs creates any missing parent folders, and it returns false rather than throwing
        // when the folder already exists.
        new File(toPath).mkdirs();

        for (String asset : assets) {
            String fromAssetFullPath = fromAssetPath + "/" + asset;
            String toFullPath = toPath + "/" + asset;
            if (assetManager.list(fromAssetFullPath).length > 0) {
                // Recursively copy sub-folders
                copyAssetFolder(fromAssetFullPath, toFullPath);
            } else {
                // Copy file
                InputStream in = assetManager.open(fromAssetFullPath);
                OutputStream out = new FileOutputStream(toFullPath);
                // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends
                // the loop.
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
                in.close();
                out.flush();
                out.close();
            }
        }
    }

    public static void copyAssetFolderToInternal(final String fromAssetPath, String toFolder) throws IOException {
        // Gets a nice path for where you want to place it in internal.
        String outputDir = AppApplication.getInstance().getFilesDir().getPath();
        String baseFolder = outputDir + "/" + toFolder;
        copyAssetFolder(fromAssetPath, baseFolder);
    }

    /**
     * Puts str on the clipboard as plain text from a new thread, then emits eventName with str as
     * its argument, which tells the script that the copy has been made.
     */
    public static void copyString(final String eventName, final String str){
        Log.i(TAG, "String = " + str);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread its own Looper for the framework calls made on it.
                Looper.prepare();
                ClipboardManager clipboard = (ClipboardManager) GlobalObject.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                Log.i(TAG, "str = " + str);
                ClipData clip = ClipData.newPlainText("text", str);
                clipboard.setPrimaryClip(clip);

                String script = getEmitString(eventName, str);
                callJS(script);

                // quitSafely is called before loop, so loop handles only the messages already
                // queued and then returns, which lets the thread end instead of blocking.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    public static boolean diplayQaView() {
        // Reads the boolean resource diplayQaView, so the value comes from the packaged resources
        // rather than from runtime state.
        return AppApplication.getInstance().getResources().getBoolean(R.bool.diplayQaView);
    }

    public static void disableHibernation(final String isDisable){
        Log.i(TAG, "String = " + isDisable);
        // Window flags are changed on the UI thread, hence runOnUiThread. The string "1" keeps the
        // screen on; any other value, such as "0", clears the flag.
        GlobalObject.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDisable.equalsIgnoreCase("1")) {
                    Log.i(TAG, "GGG isDisable = TRUE");
                    GlobalObject.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    Log.i(TAG, "GGG isDisable = FALSE");
                    GlobalObject.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public static String getAdvertisingIdentifier() {
        return "";
    }

    @SafeVarargs
    public static <T> String getEmitString(String nameFunc, T ...args) {
        StringBuilder s = new StringBuilder();
        s.append("cc.game.emit(").append("'").append(escapeJsString(nameFunc)).append("'");

        for (T a : args) {
            s.append(", ");

            if (a == null)
            {
                s.append("null");
                continue;
            }

            if (a instanceof String)
            {
                s.append("'").append(escapeJsString((String) a)).append("'");
            }
            else
            {
                // Non-string values go in unquoted, so their toString must already be valid
                // script, as numbers and booleans are.
                s.append(a);
            }
        }

        s.append(");");

        return s.toString();
    }

    private static String escapeJsString(String value) {
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static int getLandscapeAngle() {
        // Maps the display rotation to an angle: ROTATION_90 gives 90 and ROTATION_270 gives -90.
        // Any other rotation, portrait included, falls back to 90.
        int angle = 90;

        WindowManager wm = (WindowManager) GlobalObject.getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display rotatedDisplay = wm.getDefaultDisplay();

        if (rotatedDisplay.getRotation() == Surface.ROTATION_90)
            angle = 90;
        else if (rotatedDisplay.getRotation() == Surface.ROTATION_270)
            angle = -90;

        return angle;
    }

    public static void getLocaleID(String eventName) {
        // Emits the default locale's country code, such as VN, which can be empty when the locale
        // sets no country.
        callJS(getEmitString(eventName, Locale.getDefault().getCountry()));
    }

    public static boolean getNotificationSetting() {
        return NotificationManagerCompat.from(GlobalObject.getActivity()).areNotificationsEnabled();
    }

    public static String getRegion() {
        String region = "VN";
        Log.i(TAG, "getRegion: region = " + region);
        return region;
    }

    public static String getSite() {
        String currentFlavor = "pro";
        Log.i(TAG, "getSite: currentFlavor = " + currentFlavor);
        return currentFlavor;
    }

    public static void goNotificationSetting() {
        Intent intent = new Intent();

        // Picks the settings screen by API level. Android 8.0 and later use the public
        // app-notification action with EXTRA_APP_PACKAGE. Versions 5.0 to 7.1 use the same action
        // string with the app_package and app_uid extras. Older versions fall back to the
        // app-details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, GlobalObject.getActivity().getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", GlobalObject.getActivity().getPackageName());
            intent.putExtra("app_uid", GlobalObject.getActivity().getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + GlobalObject.getActivity().getPackageName()));
        }
        GlobalObject.getActivity().startActivity(intent);
    }

    public static void initOpenURL(final String url) {
        // Opens url with an ACTION_VIEW intent, so the system picks the handling app; the activity
        // is started from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                GlobalObject.getActivity().startActivity(intent);

            }
        }).start();
    }

    /**
     * Puts each entry into a JSON object through JSONObject.wrap, which turns collections, maps
     * and arrays into JSON types. Keys are cast to String, so a key of any other type throws
     * ClassCastException. An entry that put rejects is logged and skipped.
     */
    public static JSONObject mapToJson(Map<?, ?> map){
        JSONObject json = new JSONObject();
        for(Map.Entry<?,?> entry : map.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            try {
                json.put(key, JSONObject.wrap(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Hashes the UTF-8 bytes of s and returns 32 lowercase hex digits, or null if MD5 or UTF-8 is
     * unavailable.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString((messageDigest[i] & 0xFF) | 0x100).substring(1, 3));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static boolean rsaEncrypt() {
        return AppApplication.getInstance().getResources().getBoolean(R.bool.rsaEncrypt);
    }

    /**
     * width and height are only logged. The image is decoded on the caller's thread and saved on a
     * new one. img_save_success is emitted to eventName after the insert and the scan broadcast;
     * a failed insert emits nothing.
     */
    public static void saveBase64ToPhotosAlbum(final String eventName, String qrCodeValue, float width, float height) {
        Log.i(TAG, "qrCodeValue = " + qrCodeValue);
        Log.i(TAG, "width = " + width);
        Log.i(TAG, "height = " + height);


        // Base64.DEFAULT takes the standard alphabet and ignores line breaks; malformed input
        // throws IllegalArgumentException to the caller. decodeByteArray returns null for bytes
        // that do not form a supported image.
        byte[] decodedBytes = Base64.decode(qrCodeValue, Base64.DEFAULT);

        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        ImageView imageview = new ImageView(GlobalObject.getActivity().getApplicationContext());
        imageview.setImageBitmap(bitmap);

        saveBitmapToPhotosAlbum(eventName, bitmap);
    }

    /**
     * Inserts the bitmap into the shared image store from a new thread, titled QRCode, with a
     * description made of the current time in the yyyy_MMdd_HHmmss pattern followed by .png. The
     * Looper handling matches copyString.
     */
    private static void saveBitmapToPhotosAlbum(final String eventName, final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                final String title = "QRCode";

                String currentDateandTime = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.getDefault()).format(new Date());
                Log.i(TAG, "currentDateandTime = " + currentDateandTime);

                String description = currentDateandTime + ".png";

                // insertImage returns the new item's content URI as a string, or null when the
                // insert fails.
                String insertImage = MediaStore.Images.Media.insertImage(GlobalObject.getActivity().getContentResolver(), bitmap, title, description);
                Log.i(TAG, "saveImage insertImage = " + insertImage);

                // On null the thread returns before quitSafely; its loop was never started, so the
                // thread still ends.
                if (insertImage == null) return;
                // Asks the media scanner to index the new item at the returned URI before success
                // is reported.
                GlobalObject.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(insertImage)));

                String sendStatus = "img_save_success";
                String script = getEmitString(eventName, sendStatus);
                callJS(script);

                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Draws qrCodeValue as a QR code of width by height pixels and saves it like
     * saveBase64ToPhotosAlbum.
     */
    public static void saveQrCodeToPhotosAlbum(final String eventName, String qrCodeValue, float width, float height) {
        try {
            // The sizes are truncated to int, so 250.7 becomes 250. QRCodeWriter may return a
            // matrix larger than requested when the code needs more room, so the bitmap takes its
            // size from the matrix.
            BitMatrix matrix = new QRCodeWriter().encode(qrCodeValue, BarcodeFormat.QR_CODE, (int) width, (int) height);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            // Set bits become black pixels and clear bits white. An encoding failure is only
            // logged, so eventName receives nothing.
            for (int x = 0; x < matrix.getWidth(); x++)
                for (int y = 0; y < matrix.getHeight(); y++)
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            saveBitmapToPhotosAlbum(eventName, bitmap);
        } catch (WriterException e) {
            Log.e(TAG, "saveQrCodeToPhotosAlbum: ", e);
        }
    }

    /**
     * "V" selects sensor portrait, "A" full sensor, and any other string sensor landscape.
     */
    public static void setOrientation(String orientation) {

        if (orientation.equals("V")) GlobalObject.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else{
            if (orientation.equals("A") ) {
                GlobalObject.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }else GlobalObject.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public static String severConfigUrl() {
        Log.e(TAG, "severConfigUrl: " );
        return AppApplication.getInstance().getResources().getString(R.string.serverConfig);
    }

    public static void share(String linkUrl) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, linkUrl);
        sendIntent.setType("text/plain");

        // Wraps a plain-text send intent in a chooser titled Share, so the user picks the target
        // app each time.
        Intent shareIntent = Intent.createChooser(sendIntent, "Share");
        GlobalObject.getActivity().startActivity(shareIntent);
    }

    public static void uploadErrorLog(String messages){
        // Only writes to the system log: a header with the player, device and site IDs read from
        // Shpf, followed by messages.
        Log.e(TAG, String.format("PlayerID : %1$s , DeviceID : %2$s , SiteID : %3$s\n", Shpf.getString(Shpf.PLAYER_ID, ""), Shpf.getString(Shpf.DEVICE_ID, ""), Shpf.getString(Shpf.SITE_ID, "")).concat(messages));
    }

    public static void verifyPermissionsAndOpenAlbum(){
        Log.e(TAG, "verifyPermissionsAndOpenAlbum: " );
        String[] STORAGE_PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        try {
            // Without write-storage permission, versions below Android 13 request read and write
            // storage with request code 1 and then return, so this call opens no picker. Android
            // 13 and later open the MediaStore image picker directly.
            if (ContextCompat.checkSelfPermission(GlobalObject.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU){
                    ActivityCompat.requestPermissions(GlobalObject.getActivity(), STORAGE_PERMISSIONS, 1);
                    return;
                }else{
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    GlobalObject.getActivity().startActivityForResult(photoPickerIntent,1);
                }
            }else{
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                GlobalObject.getActivity().startActivityForResult(photoPickerIntent,1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
