/*
 * Edits one block of text for NetConsultActivity: either the symptom description or the treatment
 * status. The caller passes the current text, a hint and a "from" code. Typing or speech input
 * fills the box, and the confirm button returns the text as a RESULT_OK result under "describe".
 */
package com.rendaro.nethospital.activity.netconsult;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

/**症状描述及就诊情况的Activity*/
@Deprecated
public class NetConsultDescribeActivity extends BaseActivity implements View.OnClickListener,RecognizerDialogListener{
    private EditText describeEdit;//描述文本框
    private TextView commitView; //确定按钮
    private Button voiceButton; //语音输入按钮

    private String describe;
    private String hint;
    private int from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_netcousult_describe);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it uses commitView and describeEdit, which initViews
        // assigns.
        initData();
    }

    private void initData() {
        commitView.setOnClickListener(this);
        describe=getIntent().getStringExtra("describe");
        hint=getIntent().getStringExtra("hint");
        from = getIntent().getIntExtra("from", 0);
        describeEdit.setHint(hint);
        // 2000 gives the symptom-description title. Any other value, including 2001 or a missing
        // extra read as 0, gives the condition title; the prefill is the same in both branches.
        if (from == 2000) {
            if (!TextUtils.isEmpty(describe)) {
                describeEdit.setText(describe);
            }
            setTitleText(getResources().getString(R.string.netconsult_title_describe));
        }else{
            if (!TextUtils.isEmpty(describe)) {
                describeEdit.setText(describe);
            }
            setTitleText(getResources().getString(R.string.netconsult_title_condition));
        }
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        describeEdit = (EditText) findViewById(R.id.et_describe);
        commitView = (TextView) findViewById(R.id.tv_netcousult_commit);
        voiceButton = (Button) findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.tv_netcousult_commit:
                //描述文本框中的内容
                String describeItem = describeEdit.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("describe",describeItem);
                //成功返回
                setResult(RESULT_OK, intent);
                //结束本Activity
                finish();
                break;
            case R.id.btn_voice:
                // A new helper is built on each tap, and the recognized text arrives in onResult.
                SpeechRecognizerHelper helper = new SpeechRecognizerHelper(this, this);
                helper.requestPermissionAndStart();
                break;

        }
    }
    
    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        // Each result is appended to what is already in the box, so speech adds to typed text
        // instead of replacing it. isLast is not checked, so every delivered segment is appended.
        String text = SpeechJsonParser.parseWords(results.getResultString());
        StringBuffer sbuff = new StringBuffer(describeEdit.getText()).append(text);
        describeEdit.setText(sbuff.toString());
    }

    @Override
    public void onError(SpeechError speechError) {

    }
}
