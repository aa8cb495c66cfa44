/*
 * Shows one text passed in the "detail" extra. The title reads team introduction when from is 3002
 * and team specialties for any other value.
 */
package com.rendaro.nethospital.activity.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;

public class TeamIntroduceActivity extends BaseActivity  {
    private int fromType;
    String detail;
    private TextView introText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_teamintroduce);
        super.onCreate(savedInstanceState);
        showContent();
    }

    private void showContent() {
        detail = getIntent().getStringExtra("detail");
        fromType = getIntent().getIntExtra("from", 0);
        // Both branches set the text the same way, and only the title differs; an empty or absent
        // detail leaves the text view unchanged.
        if (fromType == 3002) {
            if (!TextUtils.isEmpty(detail)) {
                introText.setText(detail);
            }
            setTitleText("团队介绍");
        } else {
            if (!TextUtils.isEmpty(detail)) {
                introText.setText(detail);
            }
            setTitleText("团队擅长");
        }
    }
    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        introText = (TextView) findViewById(R.id.tv_teamIntroduce);

    }

}
