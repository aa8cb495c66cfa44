/*
 * Shown after the user submits a rating, driven by a UserRating passed in the intent under "data".
 * On create it may trigger EvaluateDialogActivity when the score is full, then fills the doctor
 * panel and decides which of the coupon panel, doctor panel and large success panel are visible.
 * From there the user can open the wallet, follow or unfollow the doctor, or close the page. The
 * follow button toggles between two server requests and updates the label and isAttended only when
 * the server confirms. Any touch that no child view consumes, and the close icon and back press,
 * all simply finish the page.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.myinfo.WalletActivity;
import com.rendaro.nethospital.data.UserRating;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class SuccessEvaluationActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Must be present in the intent, because bindDoctorInfo reads it without a null check.
     */
    private UserRating userRating;
    private LinearLayout littleSuccessLayout; // 成功评价小页面
    private LinearLayout bigSuccessLayout; // 成功评价大页面
    private LinearLayout couponLayout; // 优惠券这一栏
    private TextView couponMessage; // 优惠券内容描述
    private Button checkButton;//查看钱包按钮
    //医生信息这一栏
    private RelativeLayout doctorDetailLayout;
    private CircleImageView doctorImage;
    private TextView doctorNameView;
    private TextView doctorLevelView;
    private TextView doctorHospitalView;
    private TextView doctorSectionView;
    private TextView attentionView;
    /**
     * Mirrors the server's follow state. It is flipped only after a successful request and decides
     * which endpoint the follow button calls.
     */
    private boolean isAttended; // 是否关注医生
    // 显示优惠卷layout 还是 医生信息layout
    private boolean showCoupon; // 是否有优惠卷
    private boolean showDoctorInfo; // 是否有医生信息
    /**
     * Sent by both follow requests. It stays null when the rating carries no doctor info.
     */
    private String doctorId;
    private String doctorIcon;//头像的url地址
    private String doctorName;//姓名
    private String levelName;//医生等级
    private String hospitalName;//医院名称
    private String sectionName;//科室名称


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_success_evaluation);
        // bindDoctorInfo needs the views assigned in initViews, so it must run after this call.
        super.onCreate(savedInstanceState);
        userRating = (UserRating) getIntent().getSerializableExtra("data");
        float ratingMaxNum = getResources()
                .getInteger(R.integer.rating_max_num);
        // If the intent has no "ratingNum" extra, the value falls back to the maximum itself, so
        // the equality holds and a missing score is treated as a full one.
        float ratingNum = getIntent().getFloatExtra("ratingNum", ratingMaxNum);
        if (ratingNum == ratingMaxNum) {
            EvaluateDialogActivity.showIfNeeded(); // 评分为满分时触发
        }
        bindDoctorInfo();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view handled, so tapping outside the
        // interactive views closes the page.
        finish();
        return true;
    }

    //在onCreate方法里面调用，优惠券存在的话就显示，医生信息存在的话也显示，当两个都不存在的时候，显示大图
    private void bindDoctorInfo() {
        if (userRating.getDoctorInfo() != null) {
            doctorId = userRating.getDoctorInfo().getDoctorId();
            doctorIcon = userRating.getDoctorInfo().getDoctorIcon();
            doctorName = userRating.getDoctorInfo().getDoctorName();
            levelName = userRating.getDoctorInfo().getLevelName();
            hospitalName = userRating.getDoctorInfo().getHospitalName();
            sectionName = userRating.getDoctorInfo().getSectionName();

            // The empty listener consumes clicks on this area so they never fall through to
            // onTouchEvent and close the page. It is installed only when doctor info exists.
            findViewById(R.id.rl_success).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 用于阻断点击事件
                        }
                    });
            doctorNameView.setText(doctorName);
            doctorLevelView.setText(levelName);
            doctorHospitalView.setText(hospitalName);
            doctorSectionView.setText(sectionName);
            new BaseRequest().loadImage(this, doctorIcon, doctorImage,
                    R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);

            // Only the exact string "1" counts as followed, and any other value or null shows the
            // follow prompt.
            isAttended = "1".equals(userRating.getDoctorInfo().getIsAttended());
            if (isAttended) {
                attentionView.setText("已关注");
            } else {
                attentionView.setText("+关注");
            }
        }
        // The coupon text is set even when the coupon panel ends up hidden.
        couponMessage.setText(userRating.getCouponNoticeText());
        showCoupon = "1".equals(userRating.getShowCoupon());
        if (showCoupon) {
            couponLayout.setVisibility(View.VISIBLE);
        } else {
            couponLayout.setVisibility(View.GONE);
        }
        showDoctorInfo = "1".equals(userRating.getShowDoctorInfo());
        if (showDoctorInfo) {
            // The doctor views above are filled whenever doctor info exists, but they are shown
            // only when the "1" flag is set.
            doctorDetailLayout.setVisibility(View.VISIBLE);
        } else {
            doctorDetailLayout.setVisibility(View.GONE);
        }
        // For example, showCoupon "1" and showDoctorInfo "0" show the coupon panel inside the
        // small layout. When both flags are not "1", the small layout is hidden and the large
        // success layout is shown instead.
        if (!showCoupon && !showDoctorInfo) {
            littleSuccessLayout.setVisibility(View.GONE);
            bigSuccessLayout.setVisibility(View.VISIBLE);
        } else {
            littleSuccessLayout.setVisibility(View.VISIBLE);
            bigSuccessLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        setTitleText("评价成功");
        // The title bar's right icon is reused as a close button in place of the hidden back
        // button.
        setBackButtonVisible(false);
        ImageView ivRightBus = (ImageView) findViewById(R.id.iv_title_bar_right_bus);
        ivRightBus.setVisibility(View.VISIBLE);
        ivRightBus.setImageResource(R.drawable.ico_guanbi2);
        ivRightBus.setOnClickListener(this);

        littleSuccessLayout = (LinearLayout) findViewById(R.id.ll_little_success);
        bigSuccessLayout = (LinearLayout) findViewById(R.id.ll_big_success);
        couponLayout = (LinearLayout) findViewById(R.id.ll_coupon);
        couponMessage = (TextView) findViewById(R.id.tv_coupon_message);
        checkButton = (Button) findViewById(R.id.btn_check);
        doctorDetailLayout = (RelativeLayout) findViewById(R.id.rl_doctor_pingjia_detail);
        doctorImage = (CircleImageView) findViewById(R.id.iv_doctor_expert_img);
        doctorNameView = (TextView) findViewById(R.id.tv_doctor_expert_name);
        doctorLevelView = (TextView) findViewById(R.id.tv_doctor_expert_level);
        doctorHospitalView = (TextView) findViewById(R.id.tv_doctor_expert_hospital);
        doctorSectionView = (TextView) findViewById(R.id.tv_doctor_expert_section);
        attentionView = (TextView) findViewById(R.id.tv_attention);

        checkButton.setOnClickListener(this);
        attentionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:
                Intent intent = new Intent(SuccessEvaluationActivity.this, WalletActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_attention:
                if (isAttended) {
                    cancelAttention();
                } else {
                    attentionDoctor();
                }
                break;
            case R.id.iv_title_bar_right_bus:
                // Goes through onBackPressed, so closing by icon and by the back key behaves the
                // same.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Skips super and finishes directly, so any back handling in the base class does not run
        // here.
        finish();
    }

    //关注医生
    private void attentionDoctor() {
        String url = "/api/doctor/attentionDoctor";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("doctorId", doctorId);
        sendLegacyRequestWithLoading(url, param, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String response) {
                // The listener dismisses the loading indicator itself. On a failed result, the
                // label and isAttended keep their old values.
                dismissLoading();
                BaseRequest req = new BaseRequest();
                if (req.parseResponse(response).result) {
                    attentionView.setText("已关注");
                    isAttended = true;
                    Toast.makeText(SuccessEvaluationActivity.this, "关注成功", Toast.LENGTH_SHORT).show();

                }
            }
        }, false);
    }

    //取消关注
    private void cancelAttention() {

        String url = "/api/doctor/delPattodocRecord";

        Map<String, Object> param = new HashMap<String, Object>();
        // Sent along with the doctor id to the unfollow endpoint. It must stay as the server
        // expects it.
        param.put("type", "1");
        param.put("doctorId", doctorId);
        sendLegacyRequestWithLoading(url, param, new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String response) {
                        // As with following, the label and flag change only when the server
                        // reports success, so a failed call leaves the page showing "已关注".
                        dismissLoading();
                        BaseRequest req = new BaseRequest();
                        if (req.parseResponse(response).result) {
                            attentionView.setText("+关注");
                            isAttended = false;
                            Toast.makeText(SuccessEvaluationActivity.this, "已取消关注", Toast.LENGTH_SHORT).show();
                        }
                    }

                }, false);

    }


}
