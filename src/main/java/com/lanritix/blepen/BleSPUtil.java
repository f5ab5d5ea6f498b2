/*
 * Reads and writes strings in the library's private SharedPreferences file blepen_sp. putString
 * saves with apply, so the new value can be read at once while the disk write finishes in the
 * background.
 */
package com.lanritix.blepen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 蓝牙笔库自己的 SharedPreferences，存点阵资源等配置
 */
public class BleSPUtil {

    public static final String SP_NAME = "blepen_sp";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未保存过时返回 null
     */
    public static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
