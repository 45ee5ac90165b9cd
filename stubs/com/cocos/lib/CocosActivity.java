// Stand-in for the Cocos engine's activity: a plain Activity, with no game view or renderer.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
