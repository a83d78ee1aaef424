/*
 * Static helpers for an Android app, most taking a Context: unit and screen conversions, package
 * and version lookups, regex validators, parameter-string building, card and money formatting,
 * storage, network, geocoding and intent launching. Every method is static, and the only state
 * kept between calls is sLastClickTime, which isNotDoubleClick reads and overwrites on each call.
 * The two channel readers take different routes through the installed APK at sourceDir: one scans
 * zip entry names, the other reads a length-prefixed trailer at the end of the file. The strTo*
 * overloads and flat* formatters turn text and numbers into fallback or display values without
 * throwing on bad numeric input.
 */
package com.calvonex.smart.kz.m.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utils {

    /**
     * dp转px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5f before the int cast rounds non-negative results to the nearest pixel, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context,float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 31px at density 3.0 gives 10.33 + 0.5, which truncates to
        // 10.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取应用版本号
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup throws, so callers get 0 rather than an exception.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本名称
     *
     * @param context 上下文
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        // An empty string is returned when the lookup fails.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取应用的包名
     *
     * @return
     */
    public static String getAppPackageName(Context context) {
        PackageManager manager = context.getPackageManager();
        // Null is returned when the lookup throws, so callers must handle null.
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 获取屏幕的宽度
     *
     * @param act +
     * @return 像素
     */
    public static int getScreenWidth(Context act) {
        WindowManager windowManager = (WindowManager) act
                .getSystemService(Context.WINDOW_SERVICE);
        // The Context must be able to supply WINDOW_SERVICE; the value is the default display's
        // width in pixels.
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * 获取屏幕的高度
     *
     * @param act +
     * @return 像素
     */
    public static int getScreenHeight(Context act) {
        WindowManager windowManager = (WindowManager) act
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * 获取屏幕的宽高
     *
     * @param act context
     * @return 像素
     */
    public static int[] getDeviceWH(Context act) {
        // Index 0 holds the width and index 1 the height, each read by its own display query.
        int[] wh = new int[]{getScreenWidth(act), getScreenHeight(act)};
        return wh;
    }

    /**
     * 获取屏幕密度
     *
     * @param context
     * @return
     */
    public static float getDeviceDensity(Context context) {
        // Stays 0 when any step throws, because the catch block swallows the exception without
        // logging.
        float mDensityInPixel = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            mDensityInPixel = dm.density;
        } catch (Exception e) {
        }
        return mDensityInPixel;
    }

    /**
     * 获取当前手机状态栏的高度
     *
     * @return 返回当前手机状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Looks up the resource id of status_bar_height on the platform's internal dimen class
            // by reflection, then asks the app's resources for its pixel size; any failure along
            // the way leaves the result 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object object = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field's boxed int value is turned into the resource id by going through toString
            // and parseInt.
            int resourceId = Integer.parseInt(field.get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Keys "vname" and "vcode" carry the two values; on lookup failure vname is "" and vcode is
     * the boxed Integer 0.
     */
    public static Map<String, Object> getVersionCodeAndName(Context context) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("vname", getVersionName(context));
        params.put("vcode", getVersionCode(context));
        return params;
    }

    /**
     * 获取手机的IMEI
     *
     * @return
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

    //map转换为String
    public static String map2Param(Map<String, Object> params) {
        // Keys come in the map's own iteration order, entries with null values are dropped, and
        // pairs are joined with nothing between them, so {a=1, b=2} can give "a=1b=2".
        String[] keyarray = new String[params.size()];
        params.keySet().toArray(keyarray);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keyarray.length; i++) {
            if (params.get(keyarray[i]) != null) {
                sb.append(keyarray[i]);
                sb.append("=");
                sb.append("" + params.get(keyarray[i]));
            }
        }
        return sb.toString();
    }

    /**
     * 验证是否为固话
     *
     * @param number
     * @return
     */
    public static boolean isTelPhoneNum(String number) {
        // Input longer than 9 characters must be a 0 plus two or three digits, a hyphen, then 5 to
        // 10 digits ("010-12345678"); shorter input must be 6 to 9 digits starting with 1 to 9
        // ("87654321"). A null number throws from length().
        Pattern p1 = Pattern.compile("^[0][0-9]{2,3}-[0-9]{5,10}$");
        Pattern p2 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
        Matcher m;
        boolean isMatch;
        if (number.length() > 9) {
            m = p1.matcher(number);
            isMatch = m.matches();
        } else {
            m = p2.matcher(number);
            isMatch = m.matches();
        }
        return isMatch;
    }

    public static boolean isPlaneNumber(String number) {
        // Accepts 0 plus two or three digits, an optional hyphen, 7 or 8 digits, and an optional
        // hyphen with a 2 to 5 digit extension, so "0571-88886666-123" matches.
        String pattern = "^((0\\d{2,3}-?)\\d{7,8}(-\\d{2,5})?)$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * 验证是否是手机号码
     *
     * @param mobile
     * @return
     */
    public static boolean isMobileNum(String mobile) {
        // Null or empty input returns false before the pattern is compiled; otherwise exactly
        // eleven digits are required, starting with 1 and then a digit from 3 to 9.
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        Pattern p = Pattern
                .compile("^[1][3-9][0-9]{9}$"); // 验证手机号
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /**
     * 验证邮箱的合法性
     *
     * @param mailbox
     * @return
     */
    public static boolean isEmail(String mailbox) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(mailbox);
        return m.matches();
    }

    /*
     * 判断是否为中文字符
     */
    public static boolean isChinese(String param) {
        // Every character must lie in U+4E00..U+9FA5; the empty string fails because + needs at
        // least one character, and null throws.
        return param.matches("^[\u4e00-\u9fa5]+$");
    }

    /**
     * SD卡不存在时，返回内部存储的cache文件夹的路径
     *
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // When external storage is mounted the path sits under /Android/data/<package>/cache/ on
        // external storage, otherwise under the internal cache dir; the returned File is not
        // created here.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public static File getExternalCacheDir(Context context) {
        // The path is assembled by hand from the external storage root and the package name rather
        // than asked of the Context.
        String AppDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + AppDir);
    }

    public static long getUsableSpace(File path) {
        // -1 signals that StatFs could not read the path.
        long result = -1;
        try {
            final StatFs stats = new StatFs(path.getPath());
            // Casting to long before multiplying keeps the product out of int arithmetic:
            // 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, beyond the int range.
            result = (long) stats.getBlockSize() * stats.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the same key=value string as map2Param, but with keys in ascending String.compareTo
     * order, so equal maps give equal strings whatever their iteration order.
     */
    public static String sortMap(Map<String, Object> params) {
        // 将参数名按照字段名称进行字典排序
        String[] keyarray = new String[params.size()];
        params.keySet().toArray(keyarray);
        for (int i = 0; i < keyarray.length; i++) {
            // Bubble sort: each outer pass moves the largest remaining key to the end, so the
            // inner bound shrinks by i. compareTo orders by UTF-16 code units, so "B" sorts before
            // "a".
            for (int j = 0; j < keyarray.length - i - 1; j++) {
                if (keyarray[j].compareTo(keyarray[j + 1]) > 0) {
                    String swap = keyarray[j];
                    keyarray[j] = keyarray[j + 1];
                    keyarray[j + 1] = swap;
                }
            }
        }
        // 对所有参数名和参数值组成链接字符串
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keyarray.length; i++) {
            // Null values are skipped after sorting, so their keys never appear in the output.
            if (params.get(keyarray[i]) != null) {
                sb.append(keyarray[i]);
                sb.append("=");
                sb.append("" + params.get(keyarray[i]));
            }
        }
        return sb.toString();
    }

    /**
     * 判断服务是否开启
     *
     * @return
     */
    public static boolean isServiceRunning(Context mContext, Class cls) {
        ActivityManager manager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Requests up to Integer.MAX_VALUE entries and compares each service class name exactly
        // with cls.getName(); the first match stops the scan.
        List<ActivityManager.RunningServiceInfo> serviceList = manager
                .getRunningServices(Integer.MAX_VALUE);
        // An empty list returns false without scanning.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        boolean isRunning = false;
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(
                    cls.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 获取手机当前的IP地址
     *
     * @return
     */
    public static String getIPAddress() {
        try {
            // Returns the first non-loopback address across all interfaces in enumeration order,
            // which can be IPv4 or IPv6. When none is found or an exception occurs, a fixed
            // Chinese message string is returned instead of null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "没有检测到IP地址";
    }

    /**
     * 使用wifi管理器获取IP信息
     *
     * @param context
     * @return
     */
    public static String getIPAddressByWifiManager(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo gives the address as an int, and Formatter.formatIpAddress renders it as a
        // dotted IPv4 string.
        String ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        return ipAddress;
    }

    /**
     * 判断是否安装了某个应用
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstall(Context context, String packageName) {
        // Only NameNotFoundException is caught and means "not installed"; any other exception
        // propagates to the caller.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * 根据包名打开某个应用
     *
     * @param clzName
     * @return
     */
    public static boolean openApp(Context context, String clzName) {
        try {
            // clzName is used as the package name: a MAIN/LAUNCHER query restricted to that
            // package finds its launcher activities, and the first one is then started by explicit
            // component.
            Intent localIntent = new Intent(Intent.ACTION_MAIN, null);
            localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            localIntent.setPackage(clzName);
            PackageManager localPackageManager = context.getPackageManager();
            List<ResolveInfo> infos = localPackageManager.queryIntentActivities(localIntent, 0);
            // With no launcher activity the method returns false without starting anything.
            if ((infos == null) || (infos.size() < 1)) {
                return false;
            }
            // Takes whichever resolved activity the PackageManager lists first.
            ResolveInfo localResolveInfo = infos.iterator().next();
            String className = localResolveInfo.activityInfo.name;
            Intent openInrent = new Intent(Intent.ACTION_MAIN);
            openInrent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName componentName = new ComponentName(clzName, className);
            openInrent.setComponent(componentName);
            // Exceptions from startActivity, such as starting from a non-Activity context without
            // FLAG_ACTIVITY_NEW_TASK, are caught below and reported as false.
            context.startActivity(openInrent);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 判断屏幕是否点亮
     *
     * @param mContext
     * @return
     */
    public static boolean isScreenOn(Context mContext) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    // 格式处理钱
    public static String flatMoney(int money) {
        // The value is in hundredths: 1250 becomes "12.5", and 1200 becomes "12.0", which the two
        // replacements turn into "12".
        String newMoney = "" + (money / 100.0f);
        if (newMoney.indexOf(".") > 0) {
            // Although 0+? is lazy, the $ anchor forces it to reach the end, so every trailing
            // zero goes ("12.0" to "12."); the indexOf guard keeps zeros in a string that has no
            // point from being stripped.
            newMoney = newMoney.replaceAll("0+?$", "");//去掉后面无用的零
            newMoney = newMoney.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return newMoney;
    }

    /**
     * 格式化处理身份证号
     *
     * @param mIdCard
     * @return
     */
    public static String addSpaceToStringIdCard(String mIdCard) {
        // Null, empty or anything shorter than 18 characters returns "". From 18 characters on,
        // the first 18 are grouped 6-4-4-4 with single spaces, so "110101199003071234" becomes
        // "110101 1990 0307 1234", and any further characters are dropped.
        String idCard = null;
        if (mIdCard != null && mIdCard.length() > 0) {
            StringBuffer sbf = new StringBuffer();
            if (mIdCard.length() < 6) {
                return sbf.toString();
            }
            String string6 = mIdCard.substring(0, 6);
            if (mIdCard.length() < 10) {
                return sbf.toString();
            }
            String string10 = mIdCard.substring(6, 10);
            if (mIdCard.length() < 14) {
                return sbf.toString();
            }
            String string14 = mIdCard.substring(10, 14);
            if (mIdCard.length() < 18) {
                return sbf.toString();
            }
            String string18 = mIdCard.substring(14, 18);
            sbf.append(string6 + " ");
            sbf.append(string10 + " ");
            sbf.append(string14 + " ");
            sbf.append(string18);
            idCard = sbf.toString();
        } else {
            idCard = "";
        }
        return idCard;
    }

    /**
     * 格式化银行卡号，每4位添加一个空格
     */
    public static String addSpaceToStringBankCard(String mBankCard) {
        // Unlike the ID-card formatter, partial input keeps its completed groups, because each
        // block of four is appended with a trailing space before the next length check: "123456"
        // gives "1234 ", 16 digits end in a space, and 19 digits give "1234 5678 9012 3456 789".
        // Null, empty or fewer than four characters give "".
        String bankCard = null;
        if (mBankCard != null && mBankCard.length() > 0) {
            StringBuffer sbf = new StringBuffer();
            if (mBankCard.length() < 4) {
                return sbf.toString();
            }
            sbf.append(mBankCard.substring(0, 4) + " ");

            if (mBankCard.length() < 8) {
                return sbf.toString();
            }
            sbf.append(mBankCard.substring(4, 8) + " ");
            if (mBankCard.length() < 12) {
                return sbf.toString();
            }
            sbf.append(mBankCard.substring(8, 12) + " ");
            if (mBankCard.length() < 16) {
                return sbf.toString();
            }
            sbf.append(mBankCard.substring(12, 16) + " ");
            if (mBankCard.length() > 16) {
                sbf.append(mBankCard.substring(16, mBankCard.length()));
            }
            bankCard = sbf.toString();
        } else {
            bankCard = "";
        }
        return bankCard;
    }

    /**
     * Rounds to the nearest multiple of 5, then clamps to [5, 100]: 42.4 / 5 = 8.48 rounds to 8,
     * giving 40; 2.0 rounds to 0 and clamps to 5; 130 clamps to 100.
     */
    public static int getIntegrity(double value) {
        //把value四舍五入进行5的倍数的操作
        int roundI = (int) Math.round((value / 5));
        int result = roundI * 5;
        return Math.max(5, Math.min(100, result));
    }

    /**
     * 获取随机的唯一标识
     *
     * @return
     */
    public static String uuid() {
        //获取唯一标识
        return myUUID();
    }

    /**
     * 生成随机字符串uuid
     *
     * @return
     */
    private static String myUUID() {
        // Builds a 62-character alphabet of digits, uppercase and lowercase letters, then draws 24
        // characters from it with replacement; the result is a random string, not the hyphenated
        // UUID format.
        StringBuilder smb = new StringBuilder();
        // appendChar's end bound is exclusive, which is why '9' + 1 (and 'Z' + 1, 'z' + 1) is passed.
        appendChar(smb, '0', '9' + 1);
        appendChar(smb, 'A', 'Z' + 1);
        appendChar(smb, 'a', 'z' + 1);
        String s = smb.toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            int size = s.length();
            // Each of the 24 draws creates a new Random and picks an index in [0, 62).
            char c = s.charAt(new Random().nextInt(size));
            sb.append(c);
        }
        return sb.toString();
    }

    private static void appendChar(StringBuilder smb, int start, int end) {
        for (int i = start; i < end; i++) {
            smb.append((char) i);
        }
    }

    /**
     * 防止频繁点击
     * 间隔1秒可以进行下一次的点击
     */
    private static long sLastClickTime;
    /**
     * In milliseconds; isNotDoubleClick accepts a call only when the gap is strictly greater than
     * this.
     */
    public static final long DOUBLE_CLICK_INTERVAL_TIME = 1000;

    /**
     * The first call always passes, because sLastClickTime starts at 0. The timestamp is updated
     * even when a call is rejected, so taps at 0, 800 and 1600 ms give true, false, false: each
     * rejected tap restarts the one-second window. One timestamp is shared by every caller.
     */
    public static boolean isNotDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - sLastClickTime;
        sLastClickTime = time;
        return timeD > DOUBLE_CLICK_INTERVAL_TIME;
    }

    /**
     * 根据经纬度获取城市名字
     *
     * @param longitude
     * @param latitude
     * @param context
     * @return
     */
    public static String getCityName(double longitude, double latitude, Context context) {
        String cityName = "";
        try {
            // Longitude comes first in this method's parameters, but Geocoder takes latitude
            // first, so the arguments are swapped in the call below. One result is requested, and
            // its locality, which may itself be null, is returned; no result or any exception
            // yields "".
            final Geocoder geocoder = new Geocoder(context);
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list.size() > 0) {
                Address address = list.get(0);
                return address.getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityName;
    }

    /**
     * 根据经纬度获取归属的城区名字
     *
     * @param longitude
     * @param latitude
     * @param context
     * @return
     */
    public static String getSubCityName(double longitude, double latitude, Context context) {
        String subName = "";
        try {
            // Same lookup as getCityName, but returns the first result's sub-locality; it also
            // yields "" when there is no result or an exception occurs.
            final Geocoder geocoder = new Geocoder(context);
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list.size() > 0) {
                Address address = list.get(0);
                return address.getSubLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subName;
    }

    /**
     * 拨打电话
     *
     * @param phoneNum
     * @param context
     */
    public static void telePhoning(String phoneNum, Context context) {
        Uri uri = Uri.parse("tel:" + phoneNum);
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }

    /**
     * 关闭软键盘
     */
    public static void closeSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity with a focused view; otherwise the cast fails or
        // getCurrentFocus() returns null and this line throws.
        imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * 通过查找EOCD和目录项(Central directory file header),来获取下我们需要的数据。
     *
     * 获取到 META-INF/mulchannel_xxxxxx信息
     *
     */
    public static String getChannelFromFile(Context context) {
        String channel = "";
        ZipFile zipfile = null;
        Enumeration<?> entries = null;
        // Opens the installed APK at sourceDir as a zip and takes the first entry whose name
        // starts with "mulchannel" or contains "META-INF/mulchannel".
        String zipFile = context.getApplicationInfo().sourceDir;
        try {
            zipfile = new ZipFile(zipFile);
            entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entrie = (ZipEntry) entries.nextElement();
                String entryName = entrie.getName();
                if (entryName.startsWith("mulchannel")) {
                    channel = entryName;
                    break;
                }
                else if (entryName.contains("META-INF/mulchannel")) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the zip file on both the success and the IOException
            // path.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The channel is everything after the first underscore: "META-INF/mulchannel_store_a"
        // splits into "META-INF/mulchannel" plus the rest and yields "store_a". With no match
        // (""), or with no text after the underscore, split gives fewer than two parts and the
        // result is "other".
        String[] split = channel.split("_");
        if(split!=null && split.length>=2){
            channel = channel.substring(split[0].length() + 1);
        }else{
            channel = "other";
        }
        return channel;
    }
    /**
     * 通过在apk最后一行加入一串数据，来获取需要的数据。
     *
     * 首先通过RandomAccessFile读取apk最后一行长度，
     *
     * 然后在从apk最后一行减去最后一行的长度，获取到我们需要的渠道信息
     *
     */
    public static String getChannelFromApk(Context context) {
        // 从apk包中获取
        String apkPath = context.getApplicationInfo().sourceDir;
        // Expects a trailer at the very end of the APK: the last two bytes are a little-endian
        // length N, and the N bytes just before them are the channel text in UTF-8. For a
        // 1000-byte file whose last bytes read 12, the content is bytes 986 to 997.
        File apkFile = new File(apkPath);
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(apkFile, "r");
            long length = rf.length();
            byte[] buf = new byte[2];
            rf.seek(length - buf.length);
            rf.readFully(buf);
            // A zip with no trailer and an empty archive comment ends in the zero comment-length
            // field of the end-of-central-directory record, so contentLen is 0, the decoded string
            // is empty, and the result becomes "other".
            int contentLen = stream2Short(buf, 0);
            buf = new byte[contentLen];
            // The extra 2 steps back over the length field itself, so the read stops right before
            // it.
            rf.seek(length - buf.length - 2);
            rf.readFully(buf);
            String content = new String(buf, "utf-8");
            if (content == null || "".equals(content)) {
                content = "other";
            }
            return content;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 默认渠道
        return "other";
    }
    /**
     * Little-endian order makes buf[offset] the low byte, so bytes 0x0C, 0x00 give 12; the result
     * is a signed short.
     */
    private static short stream2Short(byte[] buf, int offset) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(buf[offset]);
        bb.put(buf[offset + 1]);
        return bb.getShort(0);
    }
    /**
     * Produces twelve random lowercase hex digits with a colon before each pair after the first,
     * as in "a3:0f:7c:11:b2:9e"; a new value is generated on every call.
     */
    public static String getMacAddressRandly(){
        StringBuffer sbf = new StringBuffer();
        Random random = new Random();
        for(int i=0;i<12;i++){
            int nextInt = random.nextInt(16);
            if(i!=0 && i%2==0){
                sbf.append(":");
            }
            sbf.append(""+Integer.toHexString(nextInt));
        }
        return sbf.toString();
    }
    /**
     * 从验证码类短信中提取可能的验证码
     *
     * @param hayStr
     *            将要匹配的字段
     */
    public static ArrayList<String> matchingPwdCode(String hayStr) {
        // Null or empty input returns an empty list; text without one of the listed keywords also
        // returns an empty list.
        ArrayList<String> results = new ArrayList<String>();
        try {
            if (hayStr == null || hayStr.length() == 0) {
                return results;
            }
            Pattern p = Pattern.compile("(验证码|随机码|随机代码|校验码|验证代码|动态密码)", Pattern.CASE_INSENSITIVE
                    | Pattern.UNICODE_CASE | Pattern.MULTILINE | Pattern.DOTALL);
            Matcher m = p.matcher(hayStr);
            // 只截取获取验证码类短信信息
            if (m.find()) {
                // 获取验证码字符串
                m.reset();
                // Collects, in order, every run of 4 to 10 ASCII letters or digits; the Chinese
                // keywords never match. "验证码是482913，5分钟内有效" gives only "482913", and a 12-digit
                // run yields its first 10 digits, because the remaining 2 are too short to match.
                Pattern p2 = Pattern.compile("([a-zA-Z0-9]{4,10})", Pattern.CASE_INSENSITIVE
                        | Pattern.UNICODE_CASE | Pattern.MULTILINE | Pattern.DOTALL);
                Matcher m2 = p2.matcher(hayStr);
                while (m2.find()) {
                    String pwd = m2.group();
                    if(pwd.length()>3) {//忽略四位以下的验证码
                        results.add(pwd);
                    }
                }
                return results;
            }
        } catch (Exception e) {
            return results;
        }
        return results;

    }

    public static int strToInt(String value){
        return strToInt(value,0);
    }
    /**
     * Null or whitespace-only input returns defValue; otherwise the untrimmed value is parsed, so
     * " 12" throws NumberFormatException and also falls back to defValue.
     */
    public static int strToInt(String value,int defValue){
        if(value==null || "".equals(value.trim())){
            return defValue;
        }else{
            try{
                return Integer.parseInt(value);
            }catch (NumberFormatException e){
                e.printStackTrace();
                return defValue;
            }
        }
    }

    public static long strToLong(String value){
        return strToLong(value,0);
    }
    /**
     * Same rules as strToInt, with long range, so "3000000000" parses here but falls back to the
     * default in strToInt.
     */
    public static long strToLong(String value, long defValue){
        if(value==null || "".equals(value.trim())){
            return defValue;
        }else{
            try{
                return Long.parseLong(value);
            }catch (NumberFormatException e){
                e.printStackTrace();
                return defValue;
            }
        }
    }

    public static double strToDouble(String value){
        // The 0f default widens to 0.0; Double.parseDouble also accepts forms such as "1e3" and
        // "NaN".
        return strToDouble(value,0f);
    }
    public static double strToDouble(String value, double defValue){
        if(value==null || "".equals(value.trim())){
            return defValue;
        }else{
            try{
                return Double.parseDouble(value);
            }catch (NumberFormatException e){
                e.printStackTrace();
                return defValue;
            }
        }
    }

    // 格式处理数字显示：保留两位小数并去掉末尾无用的零(double)
    public static String flatDecimal(double money) {
        // Rounds to two places, then strips trailing zeros and a bare point: 3.5 gives "3.50" and
        // then "3.5", 2.0 gives "2.00" and then "2". String.format uses the default locale, so
        // where it writes a comma separator the "." check finds nothing and the string is returned
        // as formatted.
        String newMoney = String.format("%.2f", money);
        if (newMoney.indexOf(".") > 0) {
            newMoney = newMoney.replaceAll("0+?$", "");//去掉后面无用的零
            newMoney = newMoney.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return newMoney;
    }

    public static void startMapNavigation(Context context, double curGeoPointLat, double curGeoPointLon, double venueGeoPointLat, double venueGeoPointLon,String venueName) {
        // Builds a geo: URI centred on the current position, with a query for the destination
        // coordinate and venueName in parentheses as its label; when no app handles the view
        // intent, the exception is caught and a toast is shown instead.
        String location = "geo:" + curGeoPointLat + "," + curGeoPointLon + "?q=" + venueGeoPointLat + "," + venueGeoPointLon + "(" + venueName + ")";
        Uri uri = Uri.parse(location);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(it);
        } catch (Exception e) {
            Toast.makeText(context, "没有检测到其他导航应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * android获取一个应用程序是否是Debug版本
     * @return
     */
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info= context.getApplicationInfo();
            // Reads the FLAG_DEBUGGABLE bit that the manifest's debuggable attribute sets in the
            // application flags.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean checkFileExits(String filePath) {
        // Also true for directories, since File.exists makes no distinction.
        return new File(filePath).exists();
    }

    /**
     * Spherical law of cosines with mean Earth radius 6371.004 km, result in kilometres, longitude
     * before latitude in each pair; from (0,0) to (1,0), the central angle is 0.0174533 rad,
     * giving about 111.19 km.
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        // 球面余弦公式计算两点间距离(公里)
        double s = Math.acos(
                Math.sin(rad(lat1)) * Math.sin(rad(lat2))
                        + Math.cos(rad(lat1)) * Math.cos(rad(lat2)) * Math.cos(rad(lon1 - lon2))
        );
        s = s * 6371.004;
        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180;
    }

    /**
     * 切换多语言--7.0后新方法
     * @param context
     * @param language 语言
     */
    public static void configLanguage(Context context,String language){
        // Changes the Configuration object returned by the resources in place, then applies it
        // with updateConfiguration. An unrecognised name leaves the locale as it was but still
        // reapplies the configuration, and a null language throws on equals.
        Configuration configuration = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // From API 24, Chinese and English map to region-specific locales (zh_CN, en_US); before
        // that they map to language-only locales, while the other four names map the same way in
        // both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (language.equals("CHINESE")) {
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
            } else if(language.equals("ENGLISH")){
                configuration.locale = Locale.US;
            } else if(language.equals("JAPANESE")){
                configuration.locale = Locale.JAPAN;
            } else if(language.equals("KOREAN")){
                configuration.locale = Locale.KOREA;
            } else if(language.equals("FRENCH")){
                configuration.locale = Locale.FRANCE;
            } else if(language.equals("GERMAN")){
                configuration.locale = Locale.GERMANY;
            }
        } else {
            if (language.equals("CHINESE")) {
                configuration.locale = Locale.CHINESE;
            } else if(language.equals("ENGLISH")){
                configuration.locale = Locale.ENGLISH;
            } else if(language.equals("JAPANESE")){
                configuration.locale = Locale.JAPAN;
            } else if(language.equals("KOREAN")){
                configuration.locale =  Locale.KOREA;
            } else if(language.equals("FRENCH")){
                configuration.locale =  Locale.FRANCE;
            } else if(language.equals("GERMAN")){
                configuration.locale =  Locale.GERMANY;
            }
        }
        context.getResources().updateConfiguration(configuration,dm);
    }

    /**
     * 设置背景的透明度，从0.0f到1.0f
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        // Sets the whole window's alpha, from 0.0 (transparent) to 1.0 (opaque); FLAG_DIM_BEHIND
        // is added on every call and never cleared here.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * apk安装处理
     * @param context
     * @param apkName
     */
    public static void installNormal(Context context, String apkName){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri acVideoUri = FileProvider.getUriForFile(context,
                    "com.calvonex.smart.nhbwg.m.installapkdemo",
                    new File(apkName));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(acVideoUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkName)),"application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }


    /**
     * 获取到进程名
     * @param pid
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds NUL-separated arguments with no newline, so the first line
            // contains the process name, possibly followed by NULs that trim removes because NUL
            // is below space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader!=null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
