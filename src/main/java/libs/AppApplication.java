package libs;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps itself when created, so static helpers can reach resources,
 * assets, files and preferences.
 */
public class AppApplication extends Application {
    private static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
