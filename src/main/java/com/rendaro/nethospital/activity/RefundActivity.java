/*
 * Shows a refund request from intent extras: the free amount, the paid amount with its
 * payment-method label, and the coupon amount. Rows whose amount is empty or not positive are
 * hidden. The user types or dictates a reason; speech results are appended to the reason field.
 * Submitting posts bizType, bizId and the reason. This activity is its own response listener, and
 * on success it returns RESULT_OK and finishes.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.rendaro.nethospital.util.ToastUtil;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请退款
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener, RecognizerDialogListener{

    /**
     * 退款金额
     */
    private TextView moneyText;
    /**
     * 退款途径
     */
    private TextView pathwayText;//现在是支付方式
    /**
     * 券
     */
    private TextView quanText;
    /**
     * 退款券金额
     */
    private TextView quanMoneyText;
    /**
     * 退款途径
     */
    private TextView wayText;
    private TextView wayAltText;
    /**
     * 退款原因用户输入
     */
    private EditText causeEdit;
    /**
     * 语音输入
     */
    private Button voiceButton;
    /**
     * 提交
     */
    private Button submitButton;

    //免费金额
    private TextView freeMoneyText;
    private TextView freeMoneyNameText;
    //数据
    private String bizType;
    /**
     * All data fields are copied from intent extras in initParams and may be null if an extra is
     * absent.
     */
    private String bizId;
    private String payChannel;
    private String realAmount;
    private String couponAmount;
    private String refundCoupon;

    private RelativeLayout freeMoneyLayout;
    private RelativeLayout realAmountLayout;
    private RelativeLayout couponLayout;

    private String freeMoney; // 免费金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_refund);
        super.onCreate(savedInstanceState);
        // initParams writes into views, so it must run after initViews has looked them up.
        initParams();
    }

    /**
     * This must run after initViews because it writes into the views found there.
     */
    private void initParams() {
        bizType = getIntent().getStringExtra("bizType");
        bizId = getIntent().getStringExtra("bizId");
        payChannel = getIntent().getStringExtra("payChannel");
        realAmount = getIntent().getStringExtra("realAmount");
        couponAmount = getIntent().getStringExtra("couponAmount");
        refundCoupon = getIntent().getStringExtra("refundCoupon");
        freeMoney = getIntent().getStringExtra("freeMoney");
        // An empty or missing value hides the row. For example, "0" parses to 0 and hides it,
        // while "12.5" shows "12.5元".
        if (TextUtils.isEmpty(freeMoney) || CommonUtils.parseFloat(freeMoney) <= 0) {
            freeMoneyLayout.setVisibility(View.GONE);
        } else {
            freeMoneyLayout.setVisibility(View.VISIBLE);
            freeMoneyText.setText(freeMoney + "元");
        }

        //退款金额,如果金额为0的话不显示
        if (TextUtils.isEmpty(realAmount) || CommonUtils.parseFloat(realAmount) <= 0) {
            realAmountLayout.setVisibility(View.GONE);
        } else {
            realAmountLayout.setVisibility(View.VISIBLE);
            moneyText.setText(realAmount + "元");
        }

        // The payment-method label is set even when the paid-amount row is hidden.
        pathwayText.setText(ToPayActivity.getPayMethodLabel(payChannel));

        //代金券,如果金额为0的话不显示
        if (TextUtils.isEmpty(couponAmount) || CommonUtils.parseFloat(couponAmount) <= 0) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);
            //不可退
            if ("0".equals(refundCoupon)) {
                quanMoneyText.setText("不可退 " + couponAmount + "元");
            }
            //可退
            else if ("1".equals(refundCoupon)) {
                quanMoneyText.setText(couponAmount + "元");
            }
        }
    }


    @Override
    protected void initViews() {
//		1.如果有免费服务金额
//		2.如果有微信或支付宝金额
//		3.如果有代金券金额
        setBackButtonVisible(true);
        setTitleText("申请退款");
        freeMoneyText = (TextView) findViewById(R.id.tv_refund_freemoney);
        freeMoneyNameText = (TextView) findViewById(R.id.tv_refund_freemoney_name);
        freeMoneyLayout = (RelativeLayout) findViewById(R.id.rl_refund_freemoney);
        pathwayText = (TextView) findViewById(R.id.tv_refund_pathway);
        moneyText = (TextView) findViewById(R.id.tv_refund_money);
        quanText = (TextView) findViewById(R.id.tv_refund_quan);
        quanMoneyText = (TextView) findViewById(R.id.tv_refund_quanmoney);
        wayText = (TextView) findViewById(R.id.tv_refund_way);
        wayAltText = (TextView) findViewById(R.id.tv_refund_way);
        causeEdit = (EditText) findViewById(R.id.et_refund_cause);
        voiceButton = (Button) findViewById(R.id.btn_refund_voice);
        // The title bar's right button serves as the submit button and shares its id with the
        // onClick case below.
        submitButton = (Button) findViewById(R.id.btn_title_bar_right);

        realAmountLayout = (RelativeLayout) findViewById(R.id.rl_refund_realamount);
        couponLayout = (RelativeLayout) findViewById(R.id.rl_refund_counonamount);

        submitButton.setText("提交");
        submitButton.setVisibility(View.VISIBLE);

        submitButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
    }

    /**
     * 提交退款申请
     */
    private void submitRefund(){
        Map<String, Object> params = new HashMap<>();
        params.put("bizType", bizType);
        params.put("bizId", bizId);
        // The reason is sent as typed; an empty reason is not checked here.
        params.put("applyDesc", causeEdit.getText().toString());
        // Passing this routes the response to onParseHttpResponse below.
        sendLegacyRequestWithLoadingDialog("/api/refund/applyRefund", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refund_voice:
                // A new helper is created per tap, with this activity as both its context and its
                // result listener.
                new SpeechRecognizerHelper(this, this).requestPermissionAndStart();
                break;
            case R.id.btn_title_bar_right:
                submitRefund();
                break;
            default:
                break;
        }
    }

    @Override
    public void onParseHttpResponse(String result) {
        // Base handling runs first; success is then read from the inherited requestSucceeded flag.
        super.onParseHttpResponse(result);
        if (requestSucceeded) {
            ToastUtil.showToast("提交成功");
            // RESULT_OK tells a caller that started this screen for a result that the application
            // was accepted.
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        String result = SpeechJsonParser.parseWords(recognizerResult.getResultString());
        // Each result is appended to the current text, so consecutive chunks join in the order
        // they arrive.
        causeEdit.setText(String.format("%s%s", causeEdit.getText(), result));
    }

    @Override
    public void onError(SpeechError speechError) {
        // Two codes are logged to standard output and all others are ignored, so no error reaches
        // the user.
        switch (speechError.getErrorCode()) {
            case 10118:
                System.out.println("user don't speak anything");
                break;
            case 10204:
                System.out.println("can't connect to internet");
                break;
            default:
                break;
        }
    }
}
