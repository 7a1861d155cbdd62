/*
 * A lazily created singleton that reads and writes strings, booleans and ints in one private
 * SharedPreferences file. Each call fetches the file through MyApp's instance, so MyApp must exist
 * before any method is used.
 */
package com.lanrinex.express.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrinex.express.MyApp;

/**
 * SharedPreferences工具类，数据保存在应用的私有配置文件中
 */
public class SpUtil {
    private static final String SP_NAME = "lanrinex_express";
    private static SpUtil mInstance;

    public static synchronized SpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SpUtil();
        }
        return mInstance;
    }

    private SpUtil() {
    }

    private SharedPreferences getSp() {
        return MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void saveStringToSp(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save sees the new value.
        getSp().edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public void saveBoolenTosp(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public void saveIntToSp(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }
}
