package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface), which can't be had here,
 * nor can its push server. It keeps the device's alias (like the server, across restarts, until it is
 * deleted). The server's part is played by deliverMessage, which a test or the start calls: a custom
 * message sent to the current alias reaches the app as JPush's MESSAGE_RECEIVED broadcast.
 */
public class JPushInterface {

    private static final String TAG = "JPush";

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String PREFS_NAME = "jpush_stand_in";
    private static final String KEY_ALIAS = "alias";

    /** init 之后推送服务才在运行 */
    private static volatile boolean started = false;

    /**
     * 启动推送服务
     */
    public static void init(Context context) {
        started = true;
        Log.d(TAG, "init, alias=" + prefs(context).getString(KEY_ALIAS, null));
    }

    /**
     * 设置别名，覆盖之前的别名
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        Log.d(TAG, "setAlias sequence=" + sequence + " alias=" + alias);
    }

    /**
     * 删除别名
     */
    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        Log.d(TAG, "deleteAlias sequence=" + sequence);
    }

    /**
     * Plays the push server (for tests and the start): sends a custom message to the devices with this
     * alias. When the push service runs (init was called) and the alias is this device's current one,
     * the app gets the broadcast ACTION_MESSAGE_RECEIVED (aimed at its package) with EXTRA_TITLE and
     * EXTRA_MESSAGE.
     *
     * @return whether the message reached this device
     */
    public static boolean deliverMessage(Context context, String alias, String title, String message) {
        String current = prefs(context).getString(KEY_ALIAS, null);
        if (!started || current == null || !current.equals(alias)) {
            Log.d(TAG, "deliverMessage: no device with alias " + alias);
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent, null);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
