/*
 * Static helpers that read facts about the device, its network and the installed app; several of
 * them catch failures and return a fallback such as "", -1, false or null. getMacAddress picks its
 * way by API level: below 23 it asks WifiManager, and on 23 it reads the wlan0 address file
 * through a shell. From 24 on it tries three sources in turn: the interface holding the first
 * non-loopback IPv4 address, then the first interface with any hardware address, then busybox
 * ifconfig output read by runCommandLine. getUserAgent builds the WebView user agent once, escapes
 * it to printable ASCII and keeps it in a static cache.
 */
package com.lc.baselib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.lc.baselib.AppResources;

import org.openudid.OpenUDID_manager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Android 设备相关工具类
 */
public class DeviceUtils {


    private static final String TAG = "k";

    /**
     * Escaped user agent from the first successful getUserAgent call, shared for the life of the
     * process; while it is null or empty, the next call builds it again.
     */
    private static String userAgentCache;

    private static TelephonyManager getTelephonyManager(Context context){
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取系统API 版本号
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取Mac地址
     */
    public static String getMacAddress(Context context) {
        String macAddr = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // A null manager or connection info throws inside the try and leaves macAddr as
                // "".
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                //获得mac地址
                macAddr = wifiInfo.getMacAddress();
            } catch (Exception err) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {//6.0 - 7.0
            // Starts non-null so that the loop below is entered at least once.
            String str = "";
            Process pp = null;
            try {
                pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);

                // Takes the first line of the file, trimmed; if the stream ends first, str becomes
                // null and the loop stops with macAddr still "".
                for (; null != str; ) {
                    str = input.readLine();
                    if (str != null) {
                        macAddr = str.trim();// 去空格
                        break;
                    }
                }
            } catch (Exception ex) {
            } finally {
                // Ends the process and closes its streams, which the reader wraps.
                if (pp != null) {
                    pp.destroy();
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
            /**
             * 方法1
             */
            String strMacAddr = null;
            try {
                //获取本地ip
                InetAddress localInetAddress = getLocalInetAddress();
                //拿到网卡 获得mac
                byte[] b = NetworkInterface.getByInetAddress(localInetAddress).getHardwareAddress();
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < b.length; i++) {
                    if (i != 0) {
                        buffer.append(':');
                    }
                    // Masking with 0xFF reads the byte as unsigned, and 0 + str pads a single
                    // digit to two: byte 0x0A gives "a", then "0a", and after upper-casing "0A".
                    String str = Integer.toHexString(b[i] & 0xFF);
                    buffer.append(str.length() == 1 ? 0 + str : str);
                }
                //最终mac地址
                strMacAddr = buffer.toString().toUpperCase();
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(strMacAddr)) {
                return strMacAddr;
            }
            /**
             * 方法2
             */
            Enumeration<NetworkInterface> networkInterfaces = null;
            String mactmp = null;
            try {
                networkInterfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            // A null enumeration skips the scan and leaves mactmp null.
            if (networkInterfaces != null) {

                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    byte[] by;
                    try {
                        by = networkInterface.getHardwareAddress();
                        if (by != null) {
                            // bytesToMac gives null only for an empty array, so the scan stops at
                            // the first interface with any hardware address, whatever kind of
                            // interface it is.
                            mactmp = bytesToMac(by);
                            if (mactmp != null) {
                                break;
                            }
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(mactmp)) {
                return mactmp;
            }
            /**
             * 方法3
             */
            String ifconfigCommand = "busybox ifconfig";
            // runCommandLine returns the first output line that contains "HWaddr", null if no line
            // does, or the lines read so far if running the command fails.
            String wifiMac = runCommandLine(ifconfigCommand, "HWaddr");
            if (wifiMac != null && wifiMac.length() > 0 && wifiMac.contains("HWaddr")) {
                // Keeps the text after "HWaddr" and drops the last character, so "wlan0 HWaddr
                // AA:BB:CC:DD:EE:FF " becomes " AA:BB:CC:DD:EE:FF" with its leading space; text
                // without the keyword passes through unchanged.
                wifiMac = wifiMac.substring(wifiMac.indexOf("HWaddr") + 6, wifiMac.length() - 1);
            }
            if (TextUtils.isEmpty(wifiMac)) {
                return "";
            } else {
                return wifiMac;
            }
        }
        // Reached only by the branches below API 24, and "" when reading failed.
        return macAddr;
    }

    /**
     * 返回第一行含关键字的输出；读完仍未找到时返回 null，出错时返回已读内容
     */
    private static String runCommandLine(String cmd, String keyword) {
        // Collects the lines seen before the keyword, joined with no separator; it is returned
        // only when an exception ends the loop.
        String result = "";
        String line;
        Process pp = null;
        InputStreamReader ir;
        try {
            pp = Runtime.getRuntime().exec(cmd);//执行linux命令
            ir = new InputStreamReader(pp.getInputStream());// InputStream -> InputStreamReader 字节流转换成字符流
            BufferedReader input = new BufferedReader(ir);// 为了高效----把 InputStreamReader 转换成 BufferedReader
            while (true) {
                line = input.readLine();
                if (line == null || line.contains(keyword)) {
                    return line;
                }
                result += line;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Ends the process and closes its streams, which the reader wraps.
            if (pp != null) {
                // Runs also after the return inside the loop, so the process is ended on every
                // path.
                pp.destroy();
            }
        }
        return result;
    }

    private static String bytesToMac(byte[] mac) {
        if (mac != null && mac.length != 0) {
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                // %02X prints each byte as two upper-case hex digits and reads a negative byte as
                // unsigned: bytes 0x0A and 0xFF give "0A:FF:", and the trailing colon is then
                // removed, giving "0A:FF".
                builder.append(String.format("%02X:", b));
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * 获取IP
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress localAddress = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumeration = networkInterface.getInetAddresses(); enumeration.hasMoreElements(); ) {
                    InetAddress inetAddress = enumeration.nextElement();
                    // IPv6 addresses contain ':' in their text form, so this keeps the first
                    // non-loopback IPv4 address; null comes back when no interface has one or
                    // listing the interfaces fails.
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(":") == -1) {
                        localAddress = inetAddress;
                        break;
                    }
                }
                if (localAddress != null) {
                    return localAddress;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return localAddress;
    }

    /**
     * 获取设备号
     */
    public static String getUdid(Context context) {
        String udid;
        // Initialises OpenUDID from the context on the first call, then reads the id.
        if (OpenUDID_manager.isInitialized()) {
            udid = OpenUDID_manager.getOpenUDID();
        } else {
            OpenUDID_manager.sync(context);
            udid = OpenUDID_manager.getOpenUDID();
        }
        return udid;
    }
    /**
     * Get SIM operator name, use MCC and MNC
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        String simOperator = manager.getSimOperator();
        if (simOperator != null) {
            // Matches by the start of the operator code: "46000", "46002" and "46007" give the
            // china_mobile text, "46001" gives china_unicom and "46003" gives china_telecom; any
            // other code, or none, gives null.
            if (simOperator.startsWith("46000") || simOperator.startsWith("46002")
                    || simOperator.startsWith("46007")) {
                return context.getResources().getText(AppResources.StringRes.china_mobile).toString();
            } else if (simOperator.startsWith("46001")) {
                return context.getResources().getText(AppResources.StringRes.china_unicom).toString();
            } else if (simOperator.startsWith("46003")) {
                return context.getResources().getText(AppResources.StringRes.china_telecom).toString();
            }
        }
        return null;
    }

    public static String getVersionName(Context context) {
        String name = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
            // A null or empty versionName gives "", and so does a failed lookup, which is logged.
            if (name != null && name.length() > 0) {
                return name;
            } else {
                return "";
            }
        } catch (Exception ex) {
            Logger.verboseWithFormat(true, TAG, "Exception:" + ex);
            return name;
        }
    }

    public static int getVersionCode(Context context) {
        // -1 marks a failed lookup.
        int code = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception ex) {
            Logger.verboseWithFormat(true, TAG, "Exception:" + ex);
        }

        return code;
    }

    public static String getPackageName(Context context) {
        // Stays "" if the lookup fails.
        String name = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = info.packageName;
        } catch (Exception ex) {
            Logger.verboseWithFormat(true, TAG, "Exception:" + ex);
        }

        return name;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            // A null context or no active network gives false.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // isAvailable reports whether a connection is possible, not that one is up.
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // In pixels, taken from the context's current resources.
        return displayMetrics.widthPixels;
    }

    public static boolean isExternalStorageMounted() {
        try {
            // Any exception while reading the state counts as not mounted.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            return false;
        }
    }

    public static String getUserAgent(Context context) {
        // Once a build has succeeded, the cached value is returned without creating a WebView.
        if (!TextUtils.isEmpty(userAgentCache)) return userAgentCache;
        try {
            // If creating the WebView or reading its agent throws, the cache keeps its old value,
            // so null can be returned and the next call tries again.
            String ua = new WebView(context).getSettings().getUserAgentString();
            StringBuffer sb = new StringBuffer();
            for (int i = 0, length = ua.length(); i < length; i++) {
                char c = ua.charAt(i);
                if (c > 31 && c < 127) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            userAgentCache = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userAgentCache;
    }

}
