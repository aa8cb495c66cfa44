/*
 * Shows a full-screen advert image decoded from the file path in the "picPath" extra, with a skip
 * label counting down from three seconds. There are three ways out: tapping the skip label,
 * tapping the image, or letting the countdown end. Each one starts MainDrawerActivity and finishes
 * this screen. The jumped flag is shared by the two tap handlers and the timer, so the timer does
 * not launch a second main screen after a tap. An image tap with a non-empty "detailUrl" extra
 * also forwards a "web2" NextIntent for that URL.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.NextIntent;

public class AdvertisementActivity extends BaseActivity {

    private TextView skipButton;
    /**
     * Set by both tap handlers before finish, and checked in onFinish, so the main screen is
     * started once even if the timer ends before onDestroy cancels it.
     */
    private Boolean jumped = false;

    private SkipCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_advertisement);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from firing after the screen has been left another way.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        skipButton = (TextView) findViewById(R.id.tv_advertisement_time);
        // An alpha of 100 out of 255 makes the skip label's background partly transparent.
        skipButton.getBackground().setAlpha(100);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdvertisementActivity.this, MainDrawerActivity.class);
                startActivity(intent);
                jumped = true;
                finish();
            }
        });
        // Total of 3000 ms with a tick every 1000 ms; the constructor sets the label to "跳过(3)"
        // before the first tick.
        countDownTimer = new SkipCountDownTimer(3000, 1000);
        countDownTimer.start();

        ImageView imageView = (ImageView) findViewById(R.id.iv_advertisement);
        Bitmap image = BitmapFactory.decodeFile(getIntent().getStringExtra("picPath"));
        imageView.setImageBitmap(image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumped = true;
                Intent intent = new Intent(AdvertisementActivity.this, MainDrawerActivity.class);
                String detailUrl = getIntent().getStringExtra("detailUrl");
                //如果URL不为空
                if (!TextUtils.isEmpty(detailUrl)) {
                    // The forwarded intent is marked as not needing login, and "from" is set to
                    // 100, only when a detail URL is present. Without one, the image tap opens the
                    // main screen plainly.
                    NextIntent nextIntent = new NextIntent("web2", detailUrl);
                    nextIntent.setNeedLogin(false);
                    intent.putExtra("from", 100);
                    intent.putExtra("nextIntent", nextIntent);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    private class SkipCountDownTimer extends CountDownTimer {

        SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            skipButton.setText(String.format("跳过(%d)", millisInFuture / 1000));
        }

        @Override
        public void onFinish() {
            skipButton.setText("跳过(0)");
            if (!jumped) {
                Intent intent = new Intent(AdvertisementActivity.this, MainDrawerActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2400 ms remaining shows as "跳过(2)". onFinish then
            // writes the final 0.
            skipButton.setText(String.format("跳过(%d)", millisUntilFinished / 1000));
        }
    }

}
