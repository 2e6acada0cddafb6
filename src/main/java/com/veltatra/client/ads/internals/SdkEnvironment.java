/*
 * Holds process-wide runtime settings for an ads SDK as a lazily created singleton: identifiers
 * and paths parsed from a map the host supplies, display and cache options, a storage permission
 * request, and helpers that load images from assets. Creating the instance picks a download
 * directory and queues EnvironmentInitTask on NetworkClient to fill sessionKey in the background,
 * so sessionKey may still be null right after getInstance. Assets come from the host app itself,
 * or from the file at dexPath when that is set.
 */
package com.veltatra.client.ads.internals;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.utils.AppInfo;
import com.veltatra.client.ads.internals.utils.IoUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.PermissionHelper;
import com.veltatra.client.http.NetworkClient;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * SDK所需要的运行时环境参数
 */
public class SdkEnvironment {
    /**
     * Created by getInstance under the class lock and never reset.
     */
    private static SdkEnvironment instance;
    public String appId;
    public boolean debug;
    public String debugAppId;
    public String dexPath;
    public String sdkPath;
    public String spName;
    public String adSlotId;
    public boolean enabled;
    public String sdkVersion;
    public Class serviceClass;
    public Class activityClass;
    public Class activityPermissionClass;

    public boolean reservedFlag = false;

    public String wpUserId;
    public String reservedText;
    public boolean reservedSwitch = false;

    /**
     * Written by EnvironmentInitTask on another thread; volatile so readers see the value once it
     * is set.
     */
    public volatile String sessionKey;
    public String reservedValue;
    /**
     * Stays at API 24 until requestStoragePermission stores the caller's value.
     */
    private int targetSdkVersion = Build.VERSION_CODES.N;
    public boolean reservedOption = false;
    public Bitmap closeBitmap;
    public boolean closeShow = true;
    /**
     * 3 * 60 * 1000 = 180000 ms, three minutes.
     */
    public int timeout = 3 * 60 * 1000;
    public boolean exoPlayerDisabled;
    public boolean finishVideoActivity;
    public AppInfo appInfo;

    //缓存
    public long cacheMaxAge = 2 * 30 * 24 * 60 * 60 * 1000L; //两个月
    /**
     * The products stay int until the final *1000L. For cacheMaxAge, 2*30*24*60*60 = 5,184,000
     * becomes 5,184,000,000 ms. Here 2*24*60*60 = 172,800 becomes 172,800,000 ms.
     */
    public long cacheMinAge = 2 * 24 * 60 * 60 * 1000L; //两天
    /**
     * Returned unchanged by both getQuality and getQualityLevel; its range is not checked.
     */
    public int quality = 75;

    public String downloadDir;

    private SdkEnvironment() {
        // With external storage mounted, downloads go to its Download folder, otherwise under the
        // download cache directory; the choice is made once.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downloadDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        } else {
            downloadDir = Environment.getDownloadCacheDirectory()
                    .getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        }
        // The task keeps a reference to this instance and fills sessionKey when NetworkClient runs
        // it.
        NetworkClient.execute(new EnvironmentInitTask(this));
    }

    public static synchronized SdkEnvironment getInstance() {
        // synchronized stops two threads from each building an instance, which would also queue
        // two init tasks.
        if (instance == null) {
            instance = new SdkEnvironment();
        }
        return instance;
    }


    public int getSdkVersionCode() {
        // Packs a.b.c as a*100 + b*10 + c, so "2.3.4" gives 234. Fewer than three parts or a
        // non-numeric part throws inside the try and leaves 0, and parts beyond the third are
        // ignored.
        int code = 0;
        if (!TextUtils.isEmpty(sdkVersion)) {
            String[] split = sdkVersion.split("\\.");
            try {
                int major = Integer.parseInt(split[0]) * 100;
                int minor = Integer.parseInt(split[1]) * 10;
                int patch = Integer.parseInt(split[2]);
                code = major + minor + patch;
            } catch (Throwable e) {
                Logger.printf("version error %s", e.getMessage());
            }
        }
        return code;
    }

    public int getQuality() {
        return quality;
    }

    public int getZero() {
        return 0;
    }

    public int getQualityLevel() {
        return quality;
    }

    /**
     * sdkPath comes from parseParams; if it is null, File treats name as a path on its own.
     */
    public File getSdkFile(String name) {
        return new File(sdkPath, name);
    }

    public final static String[] keys = {"b6votxhm", "xyasyjkm", "g83hbu6w", "oper8rtc", "ssvs5ksj", "fjcgowyt", "voyix3cn", "0guadeye", "qxiiz8pm", "iquzexj2", "djhogpcv", "qmnlcde8", "czm4ii07", "g1ehg14e", "pzv3kylv", "v0jihiyi", "utb7sdk6", "0paheqkg", "4z1pty9b", "nvizfawx", "xt5w8xrq", "jdt9ejh5", "gvpc5qwf", "63f7rbow", "fpo0qyae", "gieoxzo1", "6q7fp8eu", "gcuzkwsb", "82sgfsxv", "ccifgyx7", "ukcntzft", "e32ejwsx", "yeloh5jl", "0zuyidnm", "b4ubqplr", "jinleuqc", "hxsf4nx1", "tozbfjc0", "fsjn7qbu", "uvswhuvj", "uhqrbtmt", "wg2xarnl", "fgoiq7pb", "vjv9f2lu", "sjtipljk", "vjeksvy2"};


    public void loadCloseButton(Context context) {
        // Loads only once. If opening or decoding the asset throws, a drawn 10x10 bitmap is used
        // in its place.
        if (closeBitmap == null) {
            InputStream is = null;
            try {
                is = openAsset(context, "afk_ctrl_circle_close.png");
                closeBitmap = BitmapFactory.decodeStream(is);
            } catch (Throwable e) {
                Logger.warn("unable create closeButton bitmap resource." +
                        "SDK will use a dump resource:" + e.getMessage(), e);
                closeBitmap = createCloseBitmap();
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
    }

    //解析广告部分参数
    public void parseParams(Map adsInfo, boolean test) {
        try {
            // In test mode only debug and debugAppId are set; otherwise only appId.
            if (test) {
                // The cast unboxes, so a missing debug key throws a NullPointerException, which
                // the catch below logs. Parsing stops there, and the later fields keep their old
                // values.
                debug = (boolean) adsInfo.get("debug");
                debugAppId = (String) adsInfo.get("appId");
            } else {
                appId = (String) adsInfo.get("appId");
            }
            dexPath = (String) adsInfo.get("$dexPath");
            sdkPath = (String) adsInfo.get("$sdkPath");
            spName = (String) adsInfo.get("$spName");
            sdkVersion = (String) adsInfo.get("$sdkVer");
            adSlotId = (String) adsInfo.get("adSlotId");
            // serviceClass, wpUserId and closeShow keep their previous values when their keys are
            // absent; the other keys are overwritten with null.
            if (adsInfo.get("$serviceClass") != null) {
                serviceClass = (Class) adsInfo.get("$serviceClass");
            }
            activityClass = (Class) adsInfo.get("$activityClass");
            activityPermissionClass = (Class) adsInfo.get("$activityPermissionClass");
            Object userId = adsInfo.get("wpUserId");
            if (userId != null) {
                wpUserId = (String) userId;
            }
            Object show = adsInfo.get("closeShow");
            if (show != null) {
                closeShow = (boolean) show;
            }
        } catch (Exception e) {
            Logger.debug(String.format(" SDKEnivironment parseMap error %s", e.getMessage()));
        }
    }

    public void requestStoragePermission(int targetSdkVersion, Context context) {
        this.targetSdkVersion = targetSdkVersion;
        // A runtime request is made only when the target is API 23 or later; the value is stored
        // before the check, so getTargetSdkVersion returns it either way.
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            boolean granted = PermissionHelper.getInstance().checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            if (!granted) {
                PermissionHelper.getInstance().requestPermissions(context, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
    }


    public int getTargetSdkVersion() {
        return targetSdkVersion;
    }


    private Bitmap createCloseBitmap() {
        // Fallback close icon: a 10x10 dark grey circle at alpha 0xE6, crossed by white lines from
        // (1,1) to (9,9) and from (9,1) to (1,9).
        int width = 10;
        int height = 10;
        int radius = 5;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);    //初始化画布绘制的图像到icon上

        Paint paint = new Paint();
        paint.setAntiAlias(true); //去除锯齿
        paint.setColor(Color.argb(0xE6, 0x3e, 0x3e, 0x3e));
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1f);
        canvas.drawLine(1, 1, radius * 2 - 1, radius * 2 - 1, paint);
        canvas.drawLine(radius * 2 - 1, 1, 1, radius * 2 - 1, paint);

        canvas.save();

        return bitmap;
    }

    public InputStream openAsset(Context context, String fileName) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        Logger.debug(" dexPath isEmpty " + TextUtils.isEmpty(dexPath));

        InputStream in = null;
        // A null or empty dexPath reads from the host app's own assets.
        if (TextUtils.isEmpty(dexPath)) {
            in = context.getAssets().open(fileName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the file at dexPath is opened as a zip and the asset is looked up under
            // assets/<fileName>.
            final JarFile jarFile = new JarFile(dexPath);
            ZipEntry jarEntry = jarFile.getEntry(String.format("assets/%s", fileName));
            // Closing the stream closes the jar too.
            in = new FilterInputStream(jarFile.getInputStream(jarEntry)) {
                @Override
                public void close() throws IOException {
                    super.close();
                    jarFile.close();
                }
            };
        } else {
            // Below API 21 a new AssetManager is pointed at dexPath through a reflective call to
            // addAssetPath; a result of 0 is only logged, and open is still tried.
            AssetManager asset = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            int result = (Integer) addAssetPath.invoke(asset, dexPath);
            if (result == 0) {
                Logger.error("addAssetPath error.code " + result + ".");
            }
            in = asset.open(fileName);
        }

        return in;
    }

    public Bitmap getBitmapFromAssets(Context context, String fileName) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = openAsset(context, fileName);
            bitmap = BitmapFactory.decodeStream(is);
            // The stream is closed here and again by closeQuietly in finally; any failure is
            // logged and leaves the result null.
            is.close();
        } catch (Throwable e) {
            Logger.exception("getBitmapFromAssets: ", e);
        } finally {
            IoUtils.closeQuietly(is);
        }
        return bitmap;
    }

    public Drawable getDrawableFromAssets(Context context, String fileName) {
        // Same loading path as getBitmapFromAssets, but the bitmap is wrapped in a BitmapDrawable;
        // any throw leaves the result null.
        BitmapDrawable drawable = null;
        InputStream is = null;
        try {
            is = openAsset(context, fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            drawable = new BitmapDrawable(bitmap);
            is.close();
        } catch (Throwable e) {
            Logger.exception("getBitmapFromAssets: ", e);
        } finally {
            IoUtils.closeQuietly(is);
        }
        return drawable;
    }
}
