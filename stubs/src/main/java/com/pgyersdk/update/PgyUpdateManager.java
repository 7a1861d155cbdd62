package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pgyersdk.javabean.AppBean;

/**
 * Stand-in for the Pgyer update service's SDK (com.pgyersdk), which can't be had here. A release is
 * published to it through the system property "pgyer.release", holding JSON like
 * {"versionCode":2,"versionName":"1.1","releaseNote":"...","downloadURL":"http://..."}.
 * register reports onUpdateAvailable(that JSON) only when the release's versionCode is newer than
 * the app's own versionCode, else onNoUpdateAvailable.
 */
public class PgyUpdateManager {

    private static final String TAG = "PgyUpdate";

    /** 发布新版本的系统属性 */
    public static final String RELEASE_PROPERTY = "pgyer.release";

    private PgyUpdateManager() {
    }

    /**
     * 检查更新，结果交给 listener
     */
    public static void register(Activity activity, UpdateManagerListener listener) {
        String release = System.getProperty(RELEASE_PROPERTY);
        if (release == null) {
            listener.onNoUpdateAvailable();
            return;
        }
        AppBean appBean = UpdateManagerListener.getAppBeanFromString(release);
        if (appBean == null) {
            listener.onNoUpdateAvailable();
            return;
        }
        int currentVersionCode;
        try {
            currentVersionCode = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "register", e);
            listener.onNoUpdateAvailable();
            return;
        }
        if (appBean.getVersionCode() > currentVersionCode) {
            listener.onUpdateAvailable(release);
        } else {
            listener.onNoUpdateAvailable();
        }
    }
}
