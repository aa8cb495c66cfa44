/*
 * Shows a help screen with entries for calling customer service, opening the online service
 * screen, the frequently asked questions screen, and a doctor detail page for feedback. The
 * service numbers, the feedback doctor id and its label arrive asynchronously from
 * HelpWordsLoader, which is started in onCreate. Its callback fills the phone text, stores the
 * dial number, and shows the feedback entry only when both the doctor id and the label are
 * present. Click handlers read the stored fields, so the dial action does nothing until the loader
 * has supplied a number.
 */
package com.rendaro.nethospital.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;

@Deprecated
public class AskForHelpActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Hidden or shown by the loader callback, depending on whether a feedback doctor and a label
     * exist.
     */
    private RelativeLayout askQuestionLayout;

    private TextView phoneText;
    private TextView askQuestionText;

    /**
     * The number that is dialed is kept apart from the phone text shown on screen. Both fields
     * stay null until the loader callback runs.
     */
    private String serviceDialNumber;
    private String feedbackDoctorId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_askforhelp);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, because the callback writes into the views that initViews
        // looks up.
        loadHelpWords();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("寻求帮助");

        phoneText = (TextView) findViewById(R.id.tv_phone);
        askQuestionText = (TextView) findViewById(R.id.tv_asked_question_to_ceo);

        findViewById(R.id.layout_aboutus_service).setOnClickListener(this);
        findViewById(R.id.layout_aboutus_opinion).setOnClickListener(this);
        findViewById(R.id.layout_aboutus_frequently_asked_question)
                .setOnClickListener(this);

        askQuestionLayout = (RelativeLayout) findViewById(R.id.layout_asked_question_to_ceo);
        askQuestionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_aboutus_service:
                // Held in a final local so that both button listeners can dismiss the same dialog.
                final DialogHelper confirmDialog = new DialogHelper();
                confirmDialog.showTitledConfirmDialog(this, "确定拨打客服电话？", "服务时间：周一至周五\t9:00-18:00", "确定",
                        "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                confirmDialog.dismissAllDialogs();
                                // With no dial number loaded yet, confirming just closes the
                                // dialog.
                                if (!TextUtils
                                        .isEmpty(serviceDialNumber)) {
                                    // ACTION_DIAL opens the dialer with the number filled in, as
                                    // the prompt does not show it.
                                    Intent intent = new Intent(
                                            Intent.ACTION_DIAL,
                                            Uri.parse("tel:"
                                                    + serviceDialNumber));
                                    startActivity(intent);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                confirmDialog.dismissAllDialogs();
                            }
                        });

                break;

            case R.id.layout_aboutus_opinion:
                intent = new Intent(MyApplication.getInstance(),
                        ServiceOnlineActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_aboutus_frequently_asked_question:
                intent = new Intent(MyApplication.getInstance(),
                        FrequentlyAskedQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_asked_question_to_ceo:
                // feedbackDoctorId is passed as it is. This entry is visible only when the
                // callback found that id non-empty.
                intent = new Intent(this, DoctorDetailActivity.class);
                intent.putExtra("doctorId", feedbackDoctorId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void loadHelpWords() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService ser) {
                // A null result leaves every field unset and the views in their layout state.
                if (ser == null)
                    return;
                feedbackDoctorId = ser.getFeedbackDoctorId();
                String phoneService = ser.getServiceTelNo();
                serviceDialNumber = ser.getServiceDialTelNo();
                String askQuestion = ser.getFeedbackDoctorTitleText();

                if (TextUtils.isEmpty(feedbackDoctorId)
                        || TextUtils.isEmpty(askQuestion)) {
                    askQuestionLayout.setVisibility(View.GONE);
                } else {
                    askQuestionText.setText(askQuestion);
                    askQuestionLayout.setVisibility(View.VISIBLE);
                }

                // The label keeps its layout text when no service number is given.
                if (!TextUtils.isEmpty(phoneService)) {
                    phoneText.setText("客服电话  " + phoneService);
                }
            }
        });
    }

}
