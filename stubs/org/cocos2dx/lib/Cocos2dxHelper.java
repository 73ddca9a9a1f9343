// Stand-in for the Cocos2d-x engine helper: runOnGLThread runs tasks in order on one engine
// thread, as the engine's GL thread would.
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    public static void runOnGLThread(Runnable r) {
        GL_THREAD.execute(r);
    }
}
