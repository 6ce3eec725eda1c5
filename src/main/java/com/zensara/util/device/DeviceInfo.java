/*
 * Reads display, network and storage facts from Android system services and classifies the device
 * from them. Screen metrics come from the default display. getScreenPhysicalSize turns them into a
 * diagonal in inches, getScreenSizeType buckets that diagonal into the SCREEN_SIZE_* constants,
 * and getBlockCount and isPad build on that bucket and the current orientation. networkConnected
 * uses a Pref setting to choose which of the connection checks count. Contexts come from
 * Pref.instance() or ErApplication.instance(), so those must be ready before any method here runs.
 */
package com.zensara.util.device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.zensara.ercet.ErApplication;
import com.zensara.pref.Pref;

import java.io.File;

public class DeviceInfo {
    /**
     * Buckets are ordered from smallest (-2) to largest (2), which lets isPad use a single >=
     * comparison.
     */
    public static final int SCREEN_SIZE_NORMAL = 0;
    public static final int SCREEN_SIZE_TINY = -2;
    public static final int SCREEN_SIZE_SMALL = -1;
    public static final int SCREEN_SIZE_MIDDLE = 1;
    public static final int SCREEN_SIZE_LARGE = 2;

    public static Boolean isLand()
    {
        Context ctx = Pref.instance().getContext();

        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static DisplayMetrics getScreenWidthHeight() {
        Context ctx = ErApplication.instance().getApplicationContext();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reports the display size in its current rotation, so width and height swap
        // when the device turns.
        wm.getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    public static DisplayMetrics getScreenOrgWidthHeight() {
        Context ctx = Pref.instance().getContext();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // isTabletPC returns false, so only the else branch runs here: in landscape, width and
        // height are swapped, e.g. 1920×1080 becomes width 1080 and height 1920.
        boolean bTablet = isTabletPC();
        if(bTablet) {
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int n = dm.heightPixels;

                dm.heightPixels = dm.widthPixels;
                dm.widthPixels = n;
            }
        }
        else {
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int n = dm.heightPixels;

                dm.heightPixels = dm.widthPixels;
                dm.widthPixels = n;
            }
        }

        // Every call overwrites the screen_width and screen_height preferences with the possibly
        // swapped values.
        Pref pref = Pref.instance();
        pref.setInt("screen_width", dm.widthPixels);
        pref.setInt("screen_height", dm.heightPixels);

        return dm;
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = getScreenWidthHeight();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = getScreenWidthHeight();
        return dm.heightPixels;
    }

    public static double getScreenPhysicalSize()
    {
        DisplayMetrics dm = getScreenWidthHeight();

        float x = dm.xdpi;
        float y = dm.ydpi;

        // fall back to the density dpi when the reported dpi is far too low
        if (dm.densityDpi - x > 50)
            x = Math.max(dm.xdpi, dm.densityDpi);
        if (dm.densityDpi - y > 50)
            y = Math.max(dm.ydpi, dm.densityDpi);

        // Example: densityDpi 480 with xdpi 160 differs by 320, so x becomes 480. A 1080×1920
        // screen then gives 2.25 and 4.0 inches per side, and the diagonal below is sqrt(2.25² +
        // 4.0²) ≈ 4.59 inches.
        x = dm.widthPixels / x;
        y = dm.heightPixels / y;

        double inch = Math.pow(x*x+y*y, 0.5);
        return inch;
    }

    public static int getScreenSizeType()
    {
        int rtv = 0;
        double size = getScreenPhysicalSize();
        // Lower bounds are inclusive, so 4.59 lands in NORMAL and exactly 5.0 in MIDDLE. Only a
        // NaN size fails every test and reaches the log, which leaves rtv at 0, the value of
        // SCREEN_SIZE_NORMAL.
        if (size < 3.0) {
            rtv = SCREEN_SIZE_TINY;
        } else if (size >= 3.0 && size < 4.0) {
            rtv = SCREEN_SIZE_SMALL;
        } else if (size >= 4.0 && size < 5.0) {
            rtv = SCREEN_SIZE_NORMAL;
        } else if (size >= 5.0 && size < 8.0) {
            rtv = SCREEN_SIZE_MIDDLE;
        } else if (size >= 8.0) {
            rtv = SCREEN_SIZE_LARGE;
        } else {
            Log.d("", "should not reach here.");
        }

        return rtv;
    }

    public static Point getBlockCount() {
        Point rtv = new Point(1, 1);

        int type = getScreenSizeType();
        Context ctx = Pref.instance().getContext();
        Configuration config = ctx.getResources().getConfiguration();
        // Landscape gives 2×2 for TINY, 4×3 for LARGE and 3×3 otherwise. Portrait gives 2×3 for
        // TINY, 3×4 for LARGE and 2×4 otherwise. The default branches apply only to a type outside
        // the five constants.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (type) {
                case SCREEN_SIZE_TINY:
                	rtv = new Point(2, 2);
                	break;
                case SCREEN_SIZE_SMALL:
                	rtv = new Point(3, 3);
                    break;
                case SCREEN_SIZE_NORMAL:
                	rtv = new Point(3, 3);
                    break;
                case SCREEN_SIZE_MIDDLE:
                	rtv = new Point(3, 3);
                    break;
                case SCREEN_SIZE_LARGE:
                	rtv = new Point(4, 3);
                    break;
                default:
                	rtv = new Point(3, 3);
                    break;
            }
        }
        else {
            switch (type) {
                case SCREEN_SIZE_TINY:
                    rtv = new Point(2, 3);
                    break;
                case SCREEN_SIZE_SMALL:
                    rtv = new Point(2, 4);
                    break;
                case SCREEN_SIZE_NORMAL:
                	rtv = new Point(2, 4);
                    break;
                case SCREEN_SIZE_MIDDLE:
                    rtv = new Point(2, 4);
                    break;
                case SCREEN_SIZE_LARGE:
                    rtv = new Point(3, 4);
                    break;
                default:
                	rtv = new Point(2, 4);
                    break;
            }
        }

        return rtv;
    }

    public static Boolean isPad() {
        // True for MIDDLE and LARGE, i.e. a computed diagonal of at least 5 inches.
        return getScreenSizeType() >= SCREEN_SIZE_MIDDLE;
    }

    public static Boolean isTabletPC() {
        boolean rtv = false;

        return rtv;
    }

    public static Boolean isMainTabletPC() {
        return false;
    }

    // 是否为三星大屏幕手机
    public static boolean isSumsungBigScreen() {
        DisplayMetrics dm = DeviceInfo.getScreenWidthHeight();
        // && binds tighter than ||, so this matches a 1280×800 display at density 2, or an
        // 800×1280 display at any density. Both sizes follow the current rotation.
        return ((dm.density == 2) && (dm.widthPixels==1280) && (dm.heightPixels==800))
                || (dm.widthPixels==800) && (dm.heightPixels==1280);
    }

    // 检查WIFI状态
    public static boolean isWIFIOpen() {
        boolean isOpen = false;
        ConnectivityManager cm = (ConnectivityManager) Pref.instance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case returns
        // false. A network that is neither connected nor connecting also gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null && info.isConnectedOrConnecting()){
            if(info.getType()==ConnectivityManager.TYPE_WIFI){
                isOpen = true;
            }else{
                isOpen = false;
            }
        }
        return isOpen;
    }

    // 检查通讯网络状态
    public static boolean isMobileOpen() {
        boolean isOpen = false;
        ConnectivityManager cm = (ConnectivityManager) Pref.instance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null && info.isConnectedOrConnecting()){
            // Same logic as isWIFIOpen, but for TYPE_MOBILE. For a given active network, only one
            // of the two types can match.
            if(info.getType()==ConnectivityManager.TYPE_MOBILE){
                isOpen = true;
            }else{
                isOpen = false;
            }
        }
        return isOpen;
    }

    // 判断是有SD卡
    public static boolean hasSdCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 获取可供程序使用的内部存储空间。
    public static long availableSpace() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        @SuppressWarnings("deprecation")
		long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
		long availableBlocks = stat.getAvailableBlocks();
        // Reports whole MiB, truncated. For example, 1,000,000 free blocks of 4096 bytes are
        // 4,096,000,000 bytes, reported as 3906.
        long free_memory = availableBlocks * blockSize;
        return free_memory/1024/1024;
    }

    // 获取可供程序使用的SD卡存储空间。
    public static long availableSdSpace() {
        long free_memory = 0;
        // Any exception leaves free_memory at 0, so a read failure and a full card both report 0.
        try {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	        free_memory = availableBlocks * blockSize;
        }
        catch(Exception e) {

        }
        return free_memory/1024/1024;
    }

    public static String deviceDesc()
    {
        int sdk = Build.VERSION.SDK_INT;
        // Joins the fields with semicolons, e.g. "android;30;11;" followed by the model string.
        String s = String.format("android;%d;%s;%s", sdk,
                Build.VERSION.RELEASE, Build.MODEL);
        return s;
    }

    public static boolean networkConnected()
    {
        // A sync-user setting of 1 counts only Wi-Fi. Any other value also accepts a mobile
        // connection.
        if (Pref.instance().getSettingSyncUser() == 1)
            return isWIFIOpen();
        else
            return isMobileOpen() || isWIFIOpen();
    }
}
