package libs;

import android.content.Intent;

import com.cocos.lib.CocosActivity;

/**
 * The launcher activity. A link that reaches the running app arrives here; it is marked with
 * NewIntent so checkDeepLink also sends the restart event.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.putExtra("NewIntent", true);
        setIntent(intent);
        Plugin.checkDeepLink();
    }
}
