// Stand-in for the Cocos2d-x JS bridge: there is no JS engine, so evalString logs each snippet
// and keeps it in order in evaluated, where a run reads the events sent to JS.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String value) {
        Log.i("JS", value);
        evaluated.add(value);
        return 1;
    }
}
