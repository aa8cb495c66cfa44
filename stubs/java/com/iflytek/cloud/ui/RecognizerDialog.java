/*
 * Turns typed text into one dictation result for the listener. Each tap of the button dismisses
 * the dialog and clears the field. No audio is captured.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek speech SDK's RecognizerDialog (not served): instead of listening it
 * shows a text field. What is typed is handed to the listener as the recognizer's dictation JSON
 * ({"sn":1,"ls":true,"ws":[{"cw":[{"w":text}]}]}), as the last result; an empty field reports
 * error 10118 (nothing said).
 */
public class RecognizerDialog extends Dialog {

    private static final int ERROR_NO_SPEECH = 10118;

    private final EditText input;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        input = new EditText(context);
        input.setHint("说点什么");
        Button done = new Button(context);
        done.setText("说完了");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(input.getText().toString());
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(input);
        content.addView(done);
        setContentView(content);
        if (initListener != null) {
            // Init is always reported as code 0, posted to the main thread, because there is no
            // engine that could fail; the real SDK can report a non-zero error code.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
    }

    public void setParameter(String key, String value) {
        // typed text needs no engine settings
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    private void deliver(String text) {
        dismiss();
        input.setText("");
        if (listener == null) {
            return;
        }
        if (text.trim().isEmpty()) {
            listener.onError(new SpeechError(ERROR_NO_SPEECH));
            return;
        }
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
            JSONObject result = new JSONObject()
                    .put("sn", 1)
                    .put("ls", true)
                    .put("ws", new JSONArray().put(segment));
            listener.onResult(new RecognizerResult(result.toString()), true);
        } catch (JSONException e) {
            listener.onError(new SpeechError(ERROR_NO_SPEECH));
        }
    }
}
