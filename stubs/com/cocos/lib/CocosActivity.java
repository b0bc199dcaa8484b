// Stand-in for the Cocos engine's CocosActivity (the engine is not rebuilt here): a plain
// Activity that hands itself to GlobalObject when created.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalObject.setActivity(this);
    }
}
