/*
 * Supplies Android implementations of the platform queries the rest of the code relies on: free
 * storage, wall and monotonic clocks, class loaders, battery level, native library directory and
 * primary ABI, broadcast registration and asset extraction. Most calls take the Context from
 * ApplicationHolder, while receiver registration uses AmapContext. Shared state is the static
 * cached ABI string and the listener-to-receiver map that pairs register calls with unregister
 * calls. Many methods catch failures and return a default (0, -1, false or "unknow") instead of
 * throwing.
 */
package com.amap.location.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.amap.location.platform.ApplicationHolder;
import com.amap.location.support.AmapContext;
import com.amap.location.support.common.IBroadcastListener;
import com.amap.location.support.common.IPlatformStatus;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.TextUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhonePlatformStatus implements IPlatformStatus {

    /**
     * The sentinel "unknow" means the ABI has not been read. It also stays in place below API 21
     * and after a failed read.
     */
    private static String primaryCpuAbi = "unknow";

    /**
     * Holds one receiver per listener. The concurrent map lets register and unregister run from
     * different threads.
     */
    private Map<IBroadcastListener, BroadcastReceiver> receivers = new ConcurrentHashMap<>();

    @Override
    public long getSystemAvailableSpace() {
        return getAvailableBytes(ApplicationHolder.getContext().getFilesDir());
    }

    @Override
    public long getSdcardAvailableSpace() {
        // Reports 0 when external storage is not mounted. If getExternalFilesDir returns null,
        // getAvailableBytes fails and also reports 0.
        if (!isExternalStorageWritable()) {
            return 0;
        }
        File file = ApplicationHolder.getContext().getExternalFilesDir(null);
        return getAvailableBytes(file);
    }

    @Override
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Free space is block size times available blocks. Before API 18 the int block size is cast to
     * long first, since 4096 × 1,000,000 = 4,096,000,000 would overflow an int.
     */
    private static long getAvailableBytes(File file) {
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            } else {
                return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            }
        } catch (Exception e) {
            // unreadable path: report no space
        }
        return 0;
    }

    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Both setters ignore their argument, so the getters always read the system clocks.
     */
    @Override
    public void setCurrentTimeMillis(long currentTimeMillis) {

    }

    @Override
    public void setElapsedRealtime(long elapsedRealtime) {

    }

    @Override
    public ClassLoader getPathClassLoader() {
        return ApplicationHolder.getContext().getClassLoader();
    }

    @Override
    public ClassLoader getDexClassLoader(String dexPath, String optimizedDirectory,
            String librarySearchPath,
            ClassLoader parent) {
        // Creates a new loader on every call; nothing is cached.
        return new DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    @Override
    public int getBatteryPropertyCapacity() {
        try {
            Context context = ApplicationHolder.getContext();
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // Returns the remaining battery as an integer percentage, or -1 after logging any
            // failure.
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Throwable e) {
            ALLog.d(e);
            return -1;
        }
    }

    @Override
    public String getNativeLibraryDir() {
        return ApplicationHolder.getContext().getApplicationInfo().nativeLibraryDir;
    }

    @Override
    public String getPrimaryCpuAbi() {
        // The reflective read runs only while the sentinel is still set and the API level is 21 or
        // higher. A successful read is cached in the static field for the life of the process. A
        // failure keeps the sentinel, so the next call tries again. A null field value is stored
        // and then returned as null.
        if ("unknow".equals(primaryCpuAbi) &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            try {
                ApplicationInfo applicationInfo = ApplicationHolder.getContext().getApplicationInfo();
                Class appInfoClass = Class.forName(ApplicationInfo.class.getName());
                Field primaryCpuAbiField = appInfoClass.getDeclaredField("primaryCpuAbi");
                primaryCpuAbiField.setAccessible(true);
                primaryCpuAbi = (String) primaryCpuAbiField.get(applicationInfo);
            } catch (Throwable e) {
                ALLog.e("PhonePlatformStatus", "get cpu type error ", e);
            }
        }
        return primaryCpuAbi;
    }

    @Override
    public void registerReceiver(final IBroadcastListener listener) {
        try {
            // Registering a listener that already has a receiver is ignored.
            if (listener == null || receivers.get(listener) != null) {
                return;
            }

            IntentFilter filter = new IntentFilter();
            // The action is added only when the listener provides one.
            if (!TextUtils.isEmpty(listener.getAction())) {
                filter.addAction(listener.getAction());
            }

            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (listener == null) {
                            return;
                        }

                        String stringExtra = null;
                        long longExtra = 0;
                        boolean boolExtra = false;
                        // Each extra is read only when the listener names its key. Otherwise the
                        // defaults null, 0 and false are passed.
                        if (!TextUtils.isEmpty(listener.getStringExtraKey())) {
                            stringExtra = intent.getStringExtra(listener.getStringExtraKey());
                        }

                        if (!TextUtils.isEmpty(listener.getLongExtraKey())) {
                            longExtra = intent.getLongExtra(listener.getLongExtraKey(), 0);
                        }

                        if (!TextUtils.isEmpty(listener.getBooleanExtraKey())) {
                            boolExtra = intent.getBooleanExtra(listener.getBooleanExtraKey(), false);
                        }

                        listener.onReceive(intent.getAction(), stringExtra, longExtra, boolExtra);
                    } catch (Exception e) {
                        ALLog.e("PhonePlatformStatus", e);
                    }
                }
            };

            // The map entry is added before registering, so the catch block can remove it if
            // registration throws.
            receivers.put(listener, broadcastReceiver);
            // From API 34 a runtime receiver needs an explicit exported flag. RECEIVER_EXPORTED
            // lets broadcasts from other apps arrive, limited by the listener's permission when
            // one is given.
            if (Build.VERSION.SDK_INT >= 34) {
                AmapContext.getContext().registerReceiver(broadcastReceiver, filter,
                        listener.getBroadcastPermission(), null, Context.RECEIVER_EXPORTED);
            } else {
                AmapContext.getContext().registerReceiver(broadcastReceiver, filter,
                        listener.getBroadcastPermission(), null);
            }
        } catch (Throwable e) {
            receivers.remove(listener);
            ALLog.e("PhonePlatformStatus", e);
        }
    }

    @Override
    public void unregisterReceiver(IBroadcastListener listener) {
        try {
            // The entry is removed after unregistering, which lets the same listener be registered
            // again.
            BroadcastReceiver receiver = receivers.get(listener);
            if (receiver != null) {
                AmapContext.getContext().unregisterReceiver(receiver);
            }
            receivers.remove(listener);
        } catch (Throwable e) {
            ALLog.e("PhonePlatformStatus", e);
        }
    }

    @Override
    public boolean releaseAssetsFile(String src, String target) {
        try {
            if (TextUtils.isEmpty(src) || TextUtils.isEmpty(target)) {
                return false;
            }
            AssetManager assets = ApplicationHolder.getContext().getAssets();
            String[] paths = assets.list(src);
            String separator = File.separator;
            if (paths != null && paths.length > 0) {
                File targetFile = new File(target);
                if (!targetFile.exists() && !targetFile.mkdirs()) {
                    return false;
                }
                for (String path : paths) {
                    // Results from the children are ignored, so a directory reports true even when
                    // some copies fail.
                    releaseAssetsFile(src + separator + path, target + separator + path);
                }
            } else {
                try (InputStream inputStream = assets.open(src)) {
                    // An asset reporting no available bytes is treated as a failure, and no file
                    // is written.
                    if (inputStream == null || inputStream.available() <= 0) {
                        return false;
                    }
                    File targetFile = new File(target);

                    // Any existing target file is deleted before the new copy is written.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    IOUtils.copy(inputStream, new FileOutputStream(targetFile));
                }
            }
            return true;
        } catch (Exception e) {
            ALLog.d(e);
        }
        return false;
    }
}
