// Stand-in for the Cocos engine's script bridge: logs each script the game would run.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        // No script is evaluated.
        Log.i("CocosJavascriptJavaBridge", script);
    }
}
