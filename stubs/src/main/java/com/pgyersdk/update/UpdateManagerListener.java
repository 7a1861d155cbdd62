package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Pgyer update SDK (com.pgyersdk), which can't be had here: told by
 * PgyUpdateManager.register whether the update service has a newer release. The release is JSON like
 * {"versionCode":2,"versionName":"1.1","releaseNote":"...","downloadURL":"http://..."}.
 */
public abstract class UpdateManagerListener {

    private static final String TAG = "PgyUpdate";

    /**
     * @param result 新版本的 JSON
     */
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /**
     * 解析版本 JSON；versionCode 与 downloadURL 必须有
     *
     * @return 版本信息，JSON 无效时为 null
     */
    public static AppBean getAppBeanFromString(String result) {
        try {
            JSONObject json = new JSONObject(result);
            return new AppBean(json.getInt("versionCode"), json.optString("releaseNote"),
                    json.getString("downloadURL"));
        } catch (JSONException e) {
            Log.e(TAG, "getAppBeanFromString " + result, e);
            return null;
        }
    }

    /**
     * 打开下载地址
     */
    public static void startDownloadTask(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
