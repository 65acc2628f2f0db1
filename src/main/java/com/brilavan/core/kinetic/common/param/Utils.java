/*
 * Supplies request parameters: manifest meta-data values and device identifiers. Every getter
 * returns "" instead of null when a value is missing, so results can be concatenated without null
 * checks. init must run before any getter because every lookup goes through the stored context.
 * get_uuid also needs PreferenceUtil.init.
 */
package com.brilavan.core.kinetic.common.param;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brilavan.core.common.utils.PreferenceUtil;

import java.util.UUID;

/**
 * 应用参数：appid、appkey及服务器地址取自应用清单的meta-data
 * (brilavan_appid、brilavan_appkey、brilavan_host_<host>)，以及设备标识
 */
public class Utils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static String getMetaData(String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest without any meta-data gives a null bundle. Numeric values come back as
            // numbers, so String.valueOf turns 10086 into "10086".
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String get_appid() {
        return getMetaData("brilavan_appid");
    }

    public static String get_appkey() {
        return getMetaData("brilavan_appkey");
    }

    /**
     * @param host 服务器简称，如 "p"（支付）
     * @param path 接口路径
     */
    public static String getHostUrl(String host, String path) {
        // With no meta-data for the host, only the path is returned.
        return getMetaData("brilavan_host_" + host) + path;
    }

    /**
     * 无READ_PHONE_STATE权限或系统不允许时为""
     */
    public static String get_imei() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本库不接入OAID服务，始终为""
     */
    public static String get_oaid() {
        return "";
    }

    public static String get_androidid() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * 首次生成的随机UUID，保存在SharedPreferences中
     */
    public static String get_uuid() {
        String uuid = PreferenceUtil.getString("brilavan_uuid", "");
        // The first call stores a new random UUID. Later calls, including those after a restart,
        // return the stored value until the app's data is cleared.
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtil.putString("brilavan_uuid", uuid);
        }
        return uuid;
    }
}
