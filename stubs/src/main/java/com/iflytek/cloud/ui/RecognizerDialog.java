package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek speech SDK's dictation dialog (com.iflytek.cloud.ui.RecognizerDialog).
 * Speech recognition can't be had here, so this is a plain dialog where the words are typed in place
 * of speech (the EditText has the id android.R.id.edit).
 * OK hands them to the listener as iFlytek dictation results: one result per whitespace-separated
 * word, the last word in the last result (isLast true), so a single word comes in the last result
 * alone. OK with nothing typed gives onError with iFlytek's "no speech" error 10118; cancelling (the
 * cancel button, back, a touch outside) gives onError with the interrupt error 20017.
 */
public class RecognizerDialog extends AlertDialog {

    private static final String TAG = "RecognizerDialog";

    /** iFlytek MSP_ERROR_NO_DATA: 没有听到说话 */
    private static final int ERROR_NO_DATA = 10118;
    /** iFlytek ERROR_INTERRUPT: 听写被中断 */
    private static final int ERROR_INTERRUPT = 20017;

    private final EditText input;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        input = new EditText(context);
        input.setId(android.R.id.edit);
        input.setHint("请输入要说的话");
        setTitle("语音输入");
        setView(input);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deliver(input.getText().toString());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onError(new SpeechError(ERROR_INTERRUPT, "听写被取消."));
                }
            }
        });
        // 打字输入不需要引擎，总是就绪
        if (initListener != null) {
            initListener.onInit(0);
        }
    }

    /**
     * 听写参数，如 language=zh_cn、accent=mandarin；打字输入没有引擎可设置，只记入日志
     */
    public boolean setParameter(String key, String value) {
        Log.d(TAG, "setParameter " + key + "=" + value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    private void deliver(String text) {
        if (listener == null) {
            return;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            listener.onError(new SpeechError(ERROR_NO_DATA, "您好像没有说话哦."));
            return;
        }
        try {
            String[] words = trimmed.split("\\s+");
            for (int i = 0; i < words.length; i++) {
                boolean isLast = i == words.length - 1;
                listener.onResult(new RecognizerResult(result(i + 1, isLast, words[i])), isLast);
            }
        } catch (JSONException e) {
            Log.e(TAG, "deliver", e);
        }
    }

    /**
     * 一段 iFlytek 听写结果：{"sn":1,"ls":false,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"w":"词","sc":0}]}]}
     */
    private static String result(int sn, boolean isLast, String word) throws JSONException {
        JSONArray ws = new JSONArray();
        if (word != null) {
            JSONArray cw = new JSONArray();
            cw.put(new JSONObject().put("w", word).put("sc", 0));
            ws.put(new JSONObject().put("bg", 0).put("cw", cw));
        }
        return new JSONObject()
                .put("sn", sn)
                .put("ls", isLast)
                .put("bg", 0)
                .put("ed", 0)
                .put("ws", ws)
                .toString();
    }
}
