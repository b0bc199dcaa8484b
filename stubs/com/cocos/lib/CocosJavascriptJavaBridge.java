// Stand-in for the Cocos script engine: each script it is given is written to the Android log
// under the tag CocosJavascriptJavaBridge, so a run shows what reached the script side.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJavascriptJavaBridge", script);
    }
}
