/*
 * Connects a Cocos2d-x game running JavaScript to Android services: WeChat login and sharing, the
 * clipboard, microphone recording to MP3, file transfer, vibration, battery level, orientation,
 * system intents, location and analytics helpers. Public static methods act as entry points. They
 * reach the live activity through the static ccActivity that onCreate stores, and most move onto
 * the UI thread with runOnUiThread before touching Android or WeChat objects. Results go back
 * through RunJS, which queues a custom event dispatch on the GL thread. initPay must run before
 * any WeChat call that uses the shared api, because it sets AppID, registers api and starts the
 * one-time SDK setup in initAllSdk.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.csf.lame4android.utils.FLameUtils;
import com.jtcf.http.httpClient;
import com.jtcf.pop.popAlert;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prilero.piyou.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Shared WeChat handle, assigned only in weChatRegist. loginWeChat and the share methods that
     * take no appID send through it, so they depend on initPay having run first.
     */
    public IWXAPI api;
    /**
     * The live activity, stored by onCreate. The static entry points use it to reach the UI
     * thread, system services and RunJS callbacks.
     */
    public static AppActivity ccActivity;
    /**
     * Filled from the wxAppID key by initPay and used by weChatRegist when the shared api is
     * created.
     */
    public static String AppID = "" ;
    public static String AppSecret = "";
    /**
     * Installed packages captured once by initAllSdk. isAppInstalled searches this list, so it
     * answers no until that setup has run.
     */
    private static List<PackageInfo> mAllPackageInfos;
    /**
     * Microphone source that initRecorder creates for each recording; JsEndRecord releases and
     * clears it.
     */
    private static AudioRecord mRecorder;
    /**
     * Sample buffer filled by the writer thread; its length is the minimum buffer size computed in
     * initRecorder.
     */
    private static short[] mBuffer;
    /**
     * Writer thread started by startBufferedWrite; JsEndRecord joins it so the raw file is
     * finished before anything reads it.
     */
    private static Thread mWriter;
    /**
     * isRecording keeps the writer loop running and is cleared first when stopping.
     * isStartRecording covers the whole session up to the callback, so JsBeginRecord refuses to
     * start again until the result has been reported.
     */
    static boolean isRecording, isStartRecording;
    /**
     * Paths of the raw PCM file and the MP3 file of the current session, both built by
     * JsBeginRecord.
     */
    static String mp3Path, tempFile;
    /**
     * Cleared when the recorder fails to start; the end callback then passes null instead of the
     * MP3 path.
     */
    static boolean canSend = true;
    /**
     * Clipboard service fetched in onCreate and used by both paste board methods.
     */
    private static ClipboardManager myClipboard;
    private static Context sContext;
    private CustomVideoView mVideoView;
    /**
     * Battery listener, registered at most once by getBatteryCount and unregistered in onDestroy.
     */
    private BatteryReceiver receiver = null;
    public static boolean mInitedAllSdk = false;     //标记是否有初始化其他sdk了

    /**
     * Reports the battery percentage to JS as the nativePower event each time the system sends a
     * battery change.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        public BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");//获得当前电量
            int scale = intent.getExtras().getInt("scale");//获得手机总电量
            // Integer percentage of the charge: level 45 of scale 100 gives 45, and level 3 of
            // scale 4 gives 75.
            int percentage = level * 100 / scale;
            Log.i("battery", percentage + "%");
            RunJS("nativePower", percentage + "");
        }
    }

    /**
     * Uploads a file on a new background thread. When the client reports ok equal to 1, the
     * client's filePath is passed to the JS event named by jsFun. An empty path starts no upload
     * and only shows a short toast.
     */
    public static void uploadFile(final String addr,
                                   final String filePath,
                                   final  String jsFun){

        if( filePath.isEmpty() ) {
            ccActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(ccActivity,"正在上传",Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            return;
        }
        // The transfer blocks, so it runs on its own thread; RunJS then queues the callback onto
        // the GL thread.
        new Thread() {
              public void run() {
                  httpClient myclient = new httpClient(addr, filePath);
                  myclient.uploadFile();

                  Log.i("send:", "send successful");

                  // The callback fires only on success, so a failed upload sends nothing to JS.
                  if (myclient.ok == 1) {
                      ccActivity.RunJS(jsFun, myclient.filePath);
                  }
              }
          }.start();
      }

    /**
     * Downloads into filePath under fileName on a background thread. As with uploadFile, JS hears
     * back only when ok is 1, and it gets the path the client reports.
     */
    public static void downLoadFile(final String addr, final String filePath, final String fileName, final  String jsFun){
        Log.i("start download", "start download");
        new Thread() {
            public void run () {
                httpClient myclient = new httpClient(addr, filePath, fileName);
                myclient.downLoadFile();
                Log.i("download:", "download successful");
                if (myclient.ok == 1) {
                    ccActivity.RunJS(jsFun, myclient.filePath);
                }
            }
        }.start();
      }

    public static void pay( int payType, String url ){

    }

    /**
     * Reads WeChat and map keys from the JSON text in url on the UI thread, then registers WeChat
     * and runs the one-time SDK setup. A parse error skips both steps, which leaves api
     * unassigned.
     */
    public static void initPay( int payType, String url ){
        Log.e("initPay","==initPay开始==");
       ccActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               try{

                   HashMap<String,Object> maps = new HashMap();
                   // url carries a JSON object, not an address. A missing key leaves the current
                   // value in place.
                   JSONObject json = new JSONObject(url);
                    if(json.has("wxAppID")){
                        AppID = json.get("wxAppID").toString();
                    }
                   if(json.has("wxAppSecret")){
                       AppSecret = json.get("wxAppSecret").toString();
                   }
                   if(json.has("apmap_appId")){
                       Config.apmap_appId = json.get("apmap_appId").toString() ;
                   }
                   if(json.has("amapKey")){
                       Config.apmap_appId = json.get("amapKey").toString() ;
                   }
                   Log.e("initPay","==initPay结果=="+Config.apmap_appId+AppID);
                   // AppID must be set before this call, because weChatRegist builds api from it.
                   ccActivity.weChatRegist();
                   AppActivity.initAllSdk();
               }catch (JSONException e){
                   e.printStackTrace();
               }

           }
       });

    }

    //获取配置字符串
    public static String getConfig(){
        // Returns a JSON object holding the keys wx_appId and wx_appSecret; if building it fails,
        // the result is an empty string.
        try {
            JSONObject json = new JSONObject();
            json.put("wx_appId", "");
            json.put("wx_appSecret", "");
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /*==========================start========================*/
    //微信
    public static void JSWeChatLogin() {
        // Runs the login request on the UI thread, where it goes through the shared api.
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.loginWeChat();
            }
        });
    }

    /**
     * Each JSWeChat entry point from here on only moves its call onto the UI thread and forwards
     * its arguments, in order, to the matching instance method. The WithAppID forms send through a
     * fresh API object for the given appID instead of the shared api.
     */
    public static void JSWeChatShareText( final String url , final String title ) {
        Log.i("weixin","share");
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatShareContentTxt(url,title);
            }
        });
    }

    public static void JSWeChatShareTextWithAppID( final String url , final String title , final String appID ) {
        Log.i("weixin","share");
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatShareContentTxtWithAppID(url,title, appID);
            }
        });
    }

    public static void JSWeChatShareTexture( final String img ) {
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatSharePic(img);
            }
        });
    }

    public static void JSWeChatShareTextureWithAppID( final String img , final String appID) {
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatSharePicWithAppID(img, appID);
            }
        });
    }

    public static void JSWeChatShareTextureToPYQ( final String img  ) {
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatSharePicToPYQ(img);
            }
        });
    }

    public static void JSWeChatShareWebView( final String url , final String thumb , final String title ) {
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatShareUrl(url, thumb, title);
            }
        });
    }

    public static void JSWeChatShareWebViewWithAppID( final String url , final String thumb , final String title, final String appID) {
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatShareUrlWithAppID(url, thumb, title, appID);
            }
        });
    }

    public static void JSWeChatShareWebViewToPYQ( final String url , final String thumb , final String title ) {
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatShareUrlToPYQ(url, thumb, title);
            }
        });
    }

    public static void JSWeChatShareMiniProgram( final String webpageUrl , final int miniprogramType , final String userName , final String path , final String title , final String description , final String imgPath) {
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatShareMiniProgram(webpageUrl, miniprogramType, userName, path, title , description , imgPath);
            }
        });
    }

    public static void JSWeChatShareMiniProgramWithAppID( final String webpageUrl , final int miniprogramType , final String userName , final String path , final String title , final String description , final String imgPath , final String appID) {
        ccActivity.runOnUiThread(new Runnable() {
            public void run() {
                ccActivity.weChatShareMiniProgramWithAppID(webpageUrl, miniprogramType, userName, path, title , description , imgPath , appID);
            }
        });
    }

    //想聊
    public static void JSXiangLiaoLogin() {
    }

    public static void JSXiangLiaoShareText( String text ) {
    }

    public static void JSXiangLiaoShareImage( String image ) {
    }

    public static void JSXiangLiaoShareUrl( String url , String img , String title ) {
    }

    //QQ
    public static void JSQQShareTexture( String img ) {
    }

    public static void JSQQShareUrl( String url , String img, String title ) {
    }

    //闲聊
    public static void JSXianLiaoLogin() {
    }

    public static void JSXianLiaoShareTexture( String img ) {
    }

    public static void JSXianLiaoShareText( String img, String text ) {
    }

    public static void JSXianLiaoShareMiniProgram( String url, String userName , String path , String title ) {
    }

    //锤牛
    public static void JSChuiniuLogin() {
    }

    public static void JSChuiniuShareTexture( String img ) {
    }

    public static void JSChuiniuShareUrl( String url , String img , String title ) {
    }

    public static void JSChuiniuShareMiniProgram( String url, String userName , String path , String title ) {
    }

    public static void JSDTShareText( String text ) {
    }

    public static void JSDTShareTexture( String img ) {
    }

    public static void JSDTShareUrl( String url , String img, String title ) {
    }

    //支付宝
    public static void JSZFBShareText( String text ) {
    }

    public static void JSZFBShareTexture( String img ) {
    }

    public static void JSZFBShareUrl( String url , String img, String title ) {
    }


    public static void JSdoCopyToPasteBoard( String content ) {
        // Puts content on the clipboard as plain text labelled JSdoCopyToPasteBoard; any error is
        // printed and ignored.
        try {
            Log.d("JSdoCopyToPasteBoard", content);
            ClipData clip = ClipData.newPlainText("JSdoCopyToPasteBoard", content);
            myClipboard.setPrimaryClip(clip);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public static String JSdoGetPasteBoard() {
        String res = "";
        try {
            // Only the first item of the current clip is read. When there is no clip, the starting
            // value of res is returned.
            ClipData clipData = myClipboard.getPrimaryClip();
            if(clipData != null) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null) {
                    // getText returns a CharSequence, styled text included, and it is turned into
                    // a String here. A clip item with no text yields null.
                    res = Objects.toString(item.getText(), null);
                }
            }
            Log.d("JSdoGetPasteBoard", res);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return res;
    }

    /*
    参数：path 保存录音的文件夹路径
    */
    public static String JsBeginRecord(final String path, final String name) {
        // A second call during a session returns an empty string and leaves the running recording
        // alone.
        if (isStartRecording) return "";
        // path is joined without a separator, so it must end with one: path /sdcard/rec/ and name
        // a give /sdcard/rec/temp.raw and /sdcard/rec/a.mp3.
        tempFile = path + "temp.raw";
        mp3Path = path + name + ".mp3";
        // A new AudioRecord is built for every session, because JsEndRecord releases and clears
        // the previous one.
        AppActivity.initRecorder();
        AppActivity.isRecording = true;
        AppActivity.isStartRecording = true;
        AppActivity.canSend = true;
        // If the microphone cannot start, the session still goes on with canSend false. The writer
        // thread starts anyway, and JsEndRecord later reports null.
        try {
            AppActivity.mRecorder.startRecording();
        } catch (Exception e) {
            canSend = false;
            popAlert.showToast("录音功能错误", ccActivity);
            e.printStackTrace();
        }
        // Any leftover raw file is replaced by an empty one. If creating it fails, a fresh File
        // for the same path goes to the writer, whose FileOutputStream creates or truncates it.
        File f = new File(AppActivity.tempFile);
        if (f.isFile() && f.exists()) {
            f.delete();
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                f = null;
            }
        }
        // A stale MP3 from an earlier session is removed, so the old file does not sit at the
        // result path while the new one is made.
        File mp3File = new File(AppActivity.mp3Path);
        if (mp3File.isFile() && mp3File.exists())
            mp3File.delete();
        ccActivity.startBufferedWrite(f == null ? new File(AppActivity.tempFile) : f);
        Log.i("demoTest", "startRecord" + AppActivity.tempFile + "||" + AppActivity.mp3Path);

        // The MP3 path is returned at once, before the file exists. JsEndRecord writes the file
        // later when its action is uploadRecord.
        return AppActivity.mp3Path;
    }

    /*
    js需要在cc中注册方法
    回调参数：1.方法名，2.MP3文件路径
     */
    public static void JsEndRecord(final String action) {
        // Does nothing unless a session was started and is still recording.
        if (!isStartRecording) return;
        if (!isRecording) return;
        try {
            // Clearing isRecording first ends the writer loop in startBufferedWrite. The writer is
            // waited for, so the raw file is closed before the recorder is stopped and released.
            AppActivity.isRecording = false;
            mWriter.join();
            AppActivity.mRecorder.stop();
        } catch (IllegalStateException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The recorder is released even if stop throws, and it is cleared so the next session
            // builds a new one.
            AppActivity.mRecorder.release();
            AppActivity.mRecorder = null;
        }
        // Only uploadRecord converts the raw PCM to MP3, on a background thread; the 16000 passed
        // to FLameUtils matches the sample rate in initRecorder. Any other action is answered
        // right away with the same path and no conversion.
        if (action.equals("uploadRecord")) {
            new Thread() {
                public void run() {
                    FLameUtils lameUtils = new FLameUtils(1, 16000, 96);
                    lameUtils.raw2mp3(tempFile, mp3Path);

                    Log.e("record", "stopRecord" + tempFile + "||" + mp3Path);
                    ccActivity.RunJS(action, canSend ? mp3Path : null);
                    // isStartRecording is cleared only after the callback, so a new recording
                    // cannot begin while conversion is still running.
                    isStartRecording = false;
                }
            }.start();
        } else {
            ccActivity.RunJS(action, canSend ? mp3Path : null);
            isStartRecording = false;
        }
    }

    // 转义后才能放进单引号包围的js字符串
    private static String escapeJs(String s) {
        // null stays null, and RunJS then places the word null inside the quotes.
        if (s == null) return null;
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again; for example the text it's becomes it\'s.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Sends a JS custom event named js with para as its only argument. The work is queued on the
     * GL thread, where the script engine runs. For js nativePower and para 45 it evaluates
     * cc.eventManager.dispatchCustomEvent('nativePower','45' ).
     */
    public void RunJS( final String js , final String para ){
        Cocos2dxHelper.runOnGLThread(new Runnable(){
            String js;
            String para;
            public void run() {
                Log.i("weixin","js:" + js);
                Log.i("weixin","para:" + para);
                String command = "cc.eventManager.dispatchCustomEvent('"+ escapeJs(js) + "','" +  escapeJs(para) + "' )";
                Log.i("command",command);
                Cocos2dxJavascriptJavaBridge.evalString(command);
            }
            // Copies the arguments into the runnable's fields and returns the runnable, so it can
            // be built and passed in one expression.
            public Runnable setjs( String _js , String _para ){
                this.js = _js;
                this.para = _para;
                return this;
            }
        }.setjs(js,para) );
    }

    /**
     * Runs on its own thread. It reads samples from mRecorder and writes each one as a 16-bit
     * value, high byte first, until isRecording is cleared. Errors appear as toasts on the UI
     * thread, and the stream is flushed and closed either way.
     */
    private void startBufferedWrite(final File file) {
        (mWriter = new Thread(new Runnable() {
            public void run() {
                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    while (isRecording) {
                        // read blocks until samples arrive. A negative error code makes the inner
                        // loop write nothing, and reading continues.
                        int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);
                        for (int i = 0; i < readSize; i++) {
                            //把buffer写进流
                            output.writeShort(mBuffer[i]);
                        }
                    }

                } catch (IOException e) {
                    ccActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(AppActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } finally {
                    if (output != null) {
                        try {
                            output.flush();
                        } catch (IOException e) {
                            ccActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(AppActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            try {
                                output.close();
                            } catch (IOException e) {
                                ccActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(AppActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        })).start();
    }

    /*
    初始化录音设备
    */
    public static void initRecorder() {
        // 16 kHz mono 16-bit PCM. getMinBufferSize returns a size in bytes, and this method also
        // uses that number as the count of shorts in mBuffer.
        final int sampleRate = 16000;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mBuffer = new short[minBufferSize];
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
    }

/*==========================end========================*/

    public static String getAddress() {
        // The location text comes from AMapHelper, which initAllSdk sets up.
        return AMapHelper.getAddress();
    }

    public static String getVersionName() {
        // Falls back to 1.0.0 if the package lookup fails.
        try {
            return ccActivity.getPackageManager().getPackageInfo(ccActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "1.0.0";
        }
    }

    public static String getPackageNameString() {
        // Falls back to a fixed package name if ccActivity cannot answer, for example before
        // onCreate has stored it.
        try {
            return ccActivity.getPackageName();
        } catch (Exception e) {
            //获取包名出错
            return "com.prilero.piyou";
        }
    }

    public static void NativeVibrato(final String s_pattern, final String s_repeat ){

        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact text true turns on repeating; any other text plays the pattern
                // once.
                boolean repeat = s_repeat.equals("true");
                // The pattern is comma-separated millisecond durations that alternate off and on,
                // starting with off. With repeating on, it loops from index 1: 0,200,100,200 waits
                // 0, buzzes 200, pauses 100, buzzes 200, then starts again from the first buzz.
                String[] pattern_string = s_pattern.split(",");
                long[] pattern = new long[pattern_string.length];
                for(int i = 0; i< pattern_string.length; i++){
                    pattern[i] = Long.valueOf(pattern_string[i]);
                }
                Vibrator vibrator = (Vibrator) ccActivity.getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, repeat? 1 : -1);
            }
        });
    }

    public static void NativeBattery( ){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registers the battery listener on the UI thread; the percentage then reaches JS
                // through the nativePower event.
                ccActivity.getBatteryCount();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class has handled it, every activity result is passed on to
        // PickPictureHelper.
        PickPictureHelper.onActivityResult(requestCode,resultCode,data);
    }

    public static void setOrientationPortrait(){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sensor variants let the device turn between both portrait directions, or
                // between both landscape directions below.
                ccActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        });
    }

    public static void setOrientationLandscape(){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ccActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        });
    }


    public static void payFinished(String result){
        // Passes the payment result text to JS as the appPayFinished event.
        ccActivity.RunJS("appPayFinished",result);
    }

    public static void setAliasAndTags4Jpush(String jsonStr){

    }

    public static void openApp(final String packageName, final String activityName){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starts the given activity of another app as a launcher entry in a new task.
                    // Failures, such as a missing app, are printed and dropped.
                    ComponentName componentName = new ComponentName(packageName, activityName);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(componentName);
                    ccActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void openSelfAppSetting(){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opens this app's details page in system settings, addressed by a package:
                    // URI.
                    Uri packageURI = Uri.fromParts("package", getPackageNameString(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    ccActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void openSystemSetting(){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opens the location settings screen; a launch error is printed and dropped.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ccActivity.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void openUrl(final String url){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Hands the URL to whichever app handles ACTION_VIEW for it; parse or launch
                    // errors are printed.
                    Uri packageURI = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
                    ccActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void installApp( String apkPath ){

    }

    public static void openWeixin(String content){
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    // Launches WeChat's main screen through its explicit component, in a new task.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    ccActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String isAppInstalled(String appPackageName){
        // Answers yes or no as text. A null or empty name, or an empty package list, gives no;
        // otherwise the name must equal an installed packageName exactly.
        if (appPackageName == null || appPackageName.isEmpty()) {
            return "no";
        }
        if (mAllPackageInfos == null || mAllPackageInfos.isEmpty()) {
            return "no";
        }
        PackageInfo packageInfo;
        for (int i = 0; i < mAllPackageInfos.size(); i++) {
            packageInfo = mAllPackageInfos.get(i);
            if (appPackageName.equals(packageInfo.packageName)) {
                return "yes";
            }
        }
        return "no";
    }

    public static void umengEvent4Count(final String eventId, final String label){    //没属性，只有次数统计
        // Each of the three event methods forwards its arguments unchanged to UmengHelper on the
        // UI thread.
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UmengHelper.onEvent4Count(eventId,label);
            }
        });

    }

    public static void umengEvent4CountWithProperty(final String eventId, final String jsonStrProperty){    //带属性，只有次数统计
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UmengHelper.onEvent4CountWithProperty(eventId,jsonStrProperty);
            }
        });

    }

    public static void umengEvent4ValueWithProperty(final String eventId, final String jsonStrProperty, final int duration){  //带属性，有次数统计和持续时长
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UmengHelper.onEvent4ValueWithProperty(eventId,jsonStrProperty,duration);
            }
        });
    }

    public static String umengGetUMID(){
        return UmengHelper.getUMID();
    }

    public static String CalculateDistance(String lon1 , String lon2 , String lat1 , String lat2){
        // The helper takes latitude before longitude, so the arguments are reordered: lon1, lon2,
        // lat1, lat2 become lat1, lon1, lat2, lon2.
        return AMapHelper.calculateLineDistance(lat1,lon1,lat2,lon2);
    }

    public static String getLongitudePos(){
        return AMapHelper.getLongitude();
    }

    public static String getLatitudePos(){
        return AMapHelper.getLatitude();
    }

    public static void initAllSdk(){
        // One-time setup on the UI thread. The flag is set before the helpers start, and every
        // call runs on that same thread, so later calls return at once.
        ccActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( mInitedAllSdk ) {
                    return;
                }
                mInitedAllSdk = true;
                // Snapshot of installed packages for isAppInstalled; apps installed after this
                // point are not seen.
                mAllPackageInfos = ccActivity.getPackageManager().getInstalledPackages(0);
                AMapHelper.init(ccActivity);
                UmengHelper.init(ccActivity);
                PickPictureHelper.init(ccActivity);
            }
        });
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static Context getContext() {
        // Application context stored by onCreate; it is null before then.
        return sContext;
    }

    public static byte[] changeBmpToByte(Bitmap bmp, boolean recycle) {
        // Encodes the bitmap as JPEG at quality 80. With recycle true, the bitmap is recycled
        // after encoding and must not be used again.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        if (recycle) {
            bmp.recycle();
        }
        byte result[] = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static long getFileSize(File f) throws IOException {
        // Reports the bytes available from a fresh stream as the size. A missing file is created
        // empty, and 0 is returned.
        long size = 0;
        if (f.exists()) {
            FileInputStream fis;
            fis = new FileInputStream(f);
            size = fis.available();
        } else {
            f.createNewFile();
            Log.e("", "文件不存在");
        }
        return size;
    }

    public static String getFilesDir(Context context) {
        // Uses Android/data/<package>/files on mounted external storage and creates it if needed.
        // If storage is not mounted or the folder still does not exist, the app's internal files
        // directory is used instead.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        File sdDir = null;
        if (sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getApplicationInfo().packageName + "/files");
            if (!sdDir.exists()) {//判断文件夹是否存在
                sdDir.mkdirs();//创建文件夹
            }
        }
        if (sdDir == null || !sdDir.exists()) {
            sdDir = context.getFilesDir();
        }

        return sdDir.getPath();
    }

    private void showSplashVedio() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // Only a task-root instance stores itself in the static fields. Any other instance returns
        // here and leaves ccActivity, sContext and the clipboard as they were.
        if (!isTaskRoot()) {
            return;
        }

        ccActivity = this;
        sContext = getApplicationContext();
        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

         //保持屏幕常亮
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The config arguments are red, green, blue, alpha, depth and stencil bits: RGB565 with no
        // alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics session tracking follows the activity lifecycle through UmengHelper here and
        // in onResume.
        UmengHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if getBatteryCount registered the listener.
        if(receiver != null)
            unregisterReceiver(receiver);

    }

    public void weChatRegist(){
        // Builds the shared api from AppID, with true asking the SDK to check the app signature.
        // AppID must already have been set by initPay.
        api = WXAPIFactory.createWXAPI(this, AppID, true);
        // 将该app注册到微信
        api.registerApp(AppID);
    }

    public void getBatteryCount() {
        // Registers only once. Battery changes are a sticky broadcast, so the current level
        // arrives right after registering, and later changes follow.
        if (receiver == null) {
            receiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(receiver, filter);
        }
    }

    public void loginWeChat(){
        Log.i("weixin","wxlogin");
        // Asks WeChat for authorization with the user info scope. The state value comes back
        // unchanged in the response. This needs api from weChatRegist.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);


        Log.i("weixin","wxlogin");
    }

    private String buildTransaction(final String type) {
        // Tags a request with type followed by the current milliseconds, so requests made in
        // different milliseconds get different tags.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shares a picture file to a chat through the shared api, with a thumbnail 120 pixels wide
     * whose height keeps the aspect ratio.
     */
    public void weChatSharePic( String imgPath){
        Log.i("weixin","wxShareTexture");
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        // A missing or undecodable picture is not shared.
        if (bmp == null) return;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int thumbWidth = 120;
        // Width divided by 120: a 1080 by 1920 picture gives scale 9, so the thumbnail is 120 by
        // 213 after truncation.
        float scale = w / (float) thumbWidth;

        WXImageObject imgObj = new WXImageObject(Bitmap.createScaledBitmap(bmp, w, h, true));

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Log.i("weixin","wxShareTexture" + scale  );
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, (int) (h / scale), true);
        bmp.recycle();
        msg.thumbData = changeBmpToByte(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");//transaction字段用与唯一标示一个请求  
        req.message = msg;
        //SendMessageToWX.Req.WXSceneSession  : 0 表示聊天会话
        //SendMessageToWX.Req.WXSceneTimeline : 1 表示朋友圈
        //SendMessageToWX.Req.WXSceneFavorite : 2 表示收藏
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        api.sendReq(req);
        Log.i("weixin","wxShareTexture" );
    }

    /**
     * Same steps as weChatSharePic, but the request goes through a new API object registered for
     * appID.
     */
    public void weChatSharePicWithAppID( String imgPath, String appID){
        Log.i("weixin","wxShareTexture");
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        if (bmp == null) return;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int thumbWidth = 120;
        float scale = w / (float) thumbWidth;

        WXImageObject imgObj = new WXImageObject(Bitmap.createScaledBitmap(bmp, w, h, true));

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Log.i("weixin","wxShareTexture" + scale  );
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, (int) (h / scale), true);
        bmp.recycle();
        msg.thumbData = changeBmpToByte(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");//transaction字段用与唯一标示一个请求
        req.message = msg;
        //SendMessageToWX.Req.WXSceneSession  : 0 表示聊天会话
        //SendMessageToWX.Req.WXSceneTimeline : 1 表示朋友圈
        //SendMessageToWX.Req.WXSceneFavorite : 2 表示收藏
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        IWXAPI appApi = WXAPIFactory.createWXAPI(this, appID);
        // 将该app注册到微信
        appApi.registerApp(appID);
        appApi.sendReq(req);
        Log.i("weixin","wxShareTexture" );
    }

    /**
     * Shares text to a chat. The message text is the title and the description joined by a comma,
     * so Hi and there give Hi,there.
     */
    public void weChatShareContentTxt(String title, String description){
        Log.i("weixin","wxShareText" + description);

        WXTextObject textObj = new WXTextObject();
        textObj.text = title + "," + description;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.title = title;
        msg.description = description;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        api.sendReq(req);
        Log.i("weixin","wxShareText1" + description);
    }

    /**
     * Text sharing through a new API object registered for appID.
     */
    public void weChatShareContentTxtWithAppID(String title, String description, String appID){
        Log.i("weixin","wxShareText" + description);

        WXTextObject textObj = new WXTextObject();
        textObj.text = title + "," + description;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.title = title;
        msg.description = description;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        IWXAPI appApi = WXAPIFactory.createWXAPI(this, appID);
        // 将该app注册到微信
        appApi.registerApp(appID);
        appApi.sendReq(req);
        Log.i("weixin","wxShareText1" + description);
    }

    /**
     * Shares a mini program card to a chat. The picture at imgPath becomes the thumbnail; if it is
     * not a file or cannot be decoded, the app icon is used instead. withShareTicket is set on
     * every share.
     */
    public void weChatShareMiniProgram( String webpageUrl , int miniprogramType , String userName , String path , String title , String description, String imgPath ) {
        Log.i("weixin","weChatShareMiniProgram");
        File file = new File(imgPath);
        Bitmap bmp = null;
        if(file.isFile() && file.exists()) {
            bmp = BitmapFactory.decodeFile(imgPath);
        }

        if(bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = miniprogramType;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        miniProgramObj.withShareTicket = true;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;          // 小程序消息desc

        // The thumbnail keeps the full size of the chosen picture and is JPEG-encoded at quality
        // 80.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, w, h, true);
        msg.thumbData = changeBmpToByte(thumbBmp, true);  // 小程序缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Mini program sharing through a new API object registered for appID, with the same icon
     * fallback.
     */
    public void weChatShareMiniProgramWithAppID( String webpageUrl , int miniprogramType , String userName , String path , String title , String description, String imgPath, String appID ) {
        Log.i("weixin","weChatShareMiniProgram");
        File file = new File(imgPath);
        Bitmap bmp = null;
        if(file.isFile() && file.exists()) {
            bmp = BitmapFactory.decodeFile(imgPath);
        }

        if(bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = miniprogramType;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        miniProgramObj.withShareTicket = true;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;          // 小程序消息desc

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, w, h, true);
        msg.thumbData = changeBmpToByte(thumbBmp, true);  // 小程序缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        IWXAPI appApi = WXAPIFactory.createWXAPI(this, appID);
        // 将该app注册到微信
        appApi.registerApp(appID);
        appApi.sendReq(req);
    }

    /**
     * Shares a link card to a chat, always with the app icon as its thumbnail.
     */
    public void weChatShareUrl( String url , String title ,String description){
        Log.i("weixin","wxShareutl" + url );
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        // The icon is decoded for each share and recycled after encoding by changeBmpToByte.
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        msg.thumbData = changeBmpToByte(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        Log.i("weixin","wxShareurl" );
    }

    /**
     * Link sharing through a new API object registered for appID.
     */
    public void weChatShareUrlWithAppID( String url , String title ,String description, String appID){
        Log.i("weixin","wxShareutl" + url );
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        msg.thumbData = changeBmpToByte(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI appApi = WXAPIFactory.createWXAPI(this, appID);
        // 将该app注册到微信
        appApi.registerApp(appID);
        appApi.sendReq(req);
        Log.i("weixin","wxShareurl" );
    }

    /**
     * Link sharing to the timeline instead of a chat, through the shared api.
     */
    public void weChatShareUrlToPYQ( String url , String title ,String description){
        Log.i("weixin","wxShareutl" + url );
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        msg.thumbData = changeBmpToByte(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //SendMessageToWX.Req.WXSceneSession  : 0 表示聊天会话
        //SendMessageToWX.Req.WXSceneTimeline : 1 表示朋友圈
        //SendMessageToWX.Req.WXSceneFavorite : 2 表示收藏
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        Log.i("weixin","weChatShareUrlToPYQ" );
    }

    /**
     * Picture sharing to the timeline with a thumbnail 90 pixels wide: 1080 by 1920 gives scale 12
     * and a 90 by 160 thumbnail.
     */
    public void weChatSharePicToPYQ( String imgPath ){
        Log.i("weixin","weChatSharePicToPYQ1");
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        if (bmp == null) return;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int thumbWidth = 90;
        float scale = w / (float) thumbWidth;

        WXImageObject imgObj = new WXImageObject(Bitmap.createScaledBitmap(bmp, w, h, true));
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Log.i("weixin","weChatSharePicToPYQ2" + scale  );
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbWidth, (int) (h / scale), true);
        bmp.recycle();
        msg.thumbData = changeBmpToByte(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");//transaction字段用与唯一标示一个请求
        req.message = msg;
        //SendMessageToWX.Req.WXSceneSession  : 0 表示聊天会话
        //SendMessageToWX.Req.WXSceneTimeline : 1 表示朋友圈
        //SendMessageToWX.Req.WXSceneFavorite : 2 表示收藏
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        api.sendReq(req);
        Log.i("weixin","weChatSharePicToPYQ3" );
    }
}
