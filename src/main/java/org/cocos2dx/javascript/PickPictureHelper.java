package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture picking: a pick started with REQUEST_PICK comes back through onActivityResult; the
 * picture is copied into the app's files folder and its path sent to JS as "pickPictureResult".
 */
public class PickPictureHelper {
    public static final int REQUEST_PICK = 0x7101;
    static Activity mActivity;

    public static void init(Activity act) {
        mActivity = act;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests, cancelled picks and empty results are not ours to handle.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || mActivity == null
                || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        File out = new File(mActivity.getFilesDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            os.close();
            in.close();
            AppActivity.ccActivity.RunJS("pickPictureResult", out.getPath());
        } catch (Exception e) {
            Log.e("PickPictureHelper", "pick failed: " + e);
        }
    }
}
