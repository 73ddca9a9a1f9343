/*
 * Checks that each WeChat bridge call builds the right request and that the real SDK hands it to
 * WeChat as a started intent. A WeChat package is put into the shadow package manager with the
 * signature the SDK checks, then initPay registers the app ID. Each share call is read back
 * through sent, which takes the next started intent. sent checks the intent's target package and
 * app ID. The test then reads the request fields from the intent's extras.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Each WeChat bridge call builds its request and hands it to the real SDK, which starts WeChat. */
public class WeChatTest extends AppTestBase {

    @Test
    public void loginAndSharesReachWeChat() throws Exception {
        // WeChat "installed": the SDK checks the package's signature before it sends anything.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The signature field is private in the SDK, so reflection is needed to read the value it
        // compares against.
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(wx);
        initPay("{\"wxAppID\":\"wxmain\"}");
        // Drains anything the SDK started during registration, so the next sent call sees the
        // first share and not this.
        nextStarted();  // anything registerApp started

        File img = new File(activity.getFilesDir(), "shot.png");
        // A real PNG on disk, so the texture and thumbnail calls have an image to decode.
        Bitmap bmp = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(img)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String p = img.getPath();

        AppActivity.JSWeChatLogin();
        Intent i = sent("wxmain");
        assertEquals("snsapi_userinfo", i.getStringExtra("_wxapi_sendauth_req_scope"));

        AppActivity.JSWeChatShareText("http://127.0.0.1/r/1", "join me");
        i = sent("wxmain");
        // The URL and text are joined with a comma into one text object.
        assertEquals("http://127.0.0.1/r/1,join me", i.getStringExtra("_wxtextobject_text"));
        AppActivity.JSWeChatShareTextWithAppID("u", "t", "wxother");
        assertEquals("u,t", sent("wxother").getStringExtra("_wxtextobject_text"));

        // With invalid data no longer allowed, decoding a missing file gives null, so the share
        // must start nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);  // decodes as a device does: a missing file gives null
        AppActivity.JSWeChatShareTexture("/no/such.png");
        assertNull(nextStarted());
        AppActivity.JSWeChatShareTexture(p);
        // Scene 0 is a chat share and scene 1 a Moments share; the PYQ variants give 1.
        assertImage(sent("wxmain"), 0);
        AppActivity.JSWeChatShareTextureToPYQ(p);
        assertImage(sent("wxmain"), 1);
        AppActivity.JSWeChatShareTextureWithAppID(p, "wxother");
        assertImage(sent("wxother"), 0);

        AppActivity.JSWeChatShareWebView("http://127.0.0.1/page", "Title", "Desc");
        i = sent("wxmain");
        assertEquals("http://127.0.0.1/page", i.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Title", i.getStringExtra("_wxobject_title"));
        assertEquals(0, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // The web page share carries a thumbnail even though no image path is passed.
        assertNotNull(i.getByteArrayExtra("_wxobject_thumbdata"));
        AppActivity.JSWeChatShareWebViewToPYQ("http://127.0.0.1/page", "T", "D");
        assertEquals(1, sent("wxmain").getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        AppActivity.JSWeChatShareWebViewWithAppID("http://127.0.0.1/page", "T", "D", "wxother");
        assertEquals("D", sent("wxother").getStringExtra("_wxobject_description"));

        // A missing thumbnail path still sends the mini program request.
        AppActivity.JSWeChatShareMiniProgram("http://127.0.0.1/m", 2, "gh_123", "?room=7", "Mini", "d", "/no/such.png");
        i = sent("wxmain");
        assertEquals("gh_123", i.getStringExtra("_wxminiprogram_username"));
        assertEquals("?room=7", i.getStringExtra("_wxminiprogram_path"));
        AppActivity.JSWeChatShareMiniProgramWithAppID("http://127.0.0.1/m", 0, "gh_9", "", "Mini", "d", p, "wxother");
        assertEquals("gh_9", sent("wxother").getStringExtra("_wxminiprogram_username"));

        // Whatever string is passed, the intent goes to WeChat's launcher activity.
        AppActivity.openWeixin("ignored");
        i = nextStarted();
        assertEquals("com.tencent.mm.ui.LauncherUI", i.getComponent().getClassName());
    }

    /** The intent the SDK started towards WeChat, sent for appId. */
    private Intent sent(String appId) {
        Intent i = nextStarted();
        // Null here means the SDK refused to send, for example when the signature check fails.
        assertNotNull("nothing reached WeChat", i);
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        // The app ID only shows up inside this content extra, so a substring match picks out which
        // registered app sent the intent.
        assertTrue(i.getStringExtra("_mmessage_content").contains("appid=" + appId));
        return i;
    }

    private static void assertImage(Intent i, int scene) {
        assertEquals(scene, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // Both the image bytes and the thumbnail must be non-empty, which shows the file was
        // decoded and re-encoded.
        assertTrue(i.getByteArrayExtra("_wximageobject_imageData").length > 0);
        assertTrue(i.getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }
}
