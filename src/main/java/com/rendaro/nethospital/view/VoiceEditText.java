/*
 * A vertical layout with a text field and a voice button; recognised speech is appended to the
 * field. The host must call attachActivity to create the SpeechRecognizerHelper, and until then
 * the button does nothing. Results come back through the RecognizerDialogListener callbacks, and
 * the helper is released when the view detaches.
 */
package com.rendaro.nethospital.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

/**
 * 自定义EditText，添加了语音识别按钮
 */
public class VoiceEditText extends LinearLayout implements RecognizerDialogListener {
    private EditText editText;
    private Button voiceButton;
    private SpeechRecognizerHelper recognizer;

    private String hint;
    private int minHeight;

    public VoiceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceEditText);
        // Indexes 0 and 1 follow the order in which attributes are declared in the VoiceEditText
        // styleable, so reordering that declaration changes what each read returns.
        hint = a.getString(0);
        // A missing height attribute gives 0, meaning no minimum.
        minHeight = a.getDimensionPixelSize(1, 0);
        a.recycle();
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setMinimumHeight(minHeight);

        // Adds the layout's children to this view, so the lookups below find them.
        inflate(getContext(), R.layout.view_voice_edittext, this);

        editText = (EditText) findViewById(R.id.et_view_voice_edittext);
        editText.setHint(hint);
        voiceButton = (Button) findViewById(R.id.btn_view_voice_edittext);

        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizer != null) {
                    // Only the helper in this view asks for permission and starts recognition.
                    recognizer.requestPermissionAndStart();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the recognizer when the view leaves its window; a later attachActivity call won't
        // create a new one, because the field still holds the released helper.
        if (recognizer != null) {
            recognizer.release();
        }
    }

    public void attachActivity(Activity activity) {
        // Only the first activity is used; later calls keep the existing helper.
        if (recognizer == null) {
            recognizer = new SpeechRecognizerHelper(activity, this);
        }
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean b) {
        // Each result is appended rather than replacing the text, so successive results add to
        // what is already typed.
        editText.append(SpeechJsonParser.parseWords(recognizerResult.getResultString()));
    }

    @Override
    public void onError(SpeechError speechError) {
    }

    public String getText() {
        return editText.getEditableText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

}
