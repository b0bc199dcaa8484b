// Stand-in for the Cocos engine's CocosHelper: the main looper plays the game thread.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    /** Queues the runnable on the game thread and returns before it runs. */
    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
