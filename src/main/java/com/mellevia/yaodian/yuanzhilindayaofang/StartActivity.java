/*
 * Splash screen that gates entry to MainActivity on privacy consent. If consent is refused, the
 * screen closes. If it is given, guide pages show on first launch, or SDK setup runs straight
 * away, and both paths then start a four-second countdown. Tapping the countdown label, or letting
 * the timer finish, opens MainActivity and closes this screen.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevia.yaoqi.xzzt.R;

import common.GuideDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView countdownView;
    /**
     * Ticks every second for four seconds. With 3400 ms left, onTick shows 3400/1000 = 3 as
     * "3s跳过".
     */
    private CountDownTimer countdownTimer = new CountDownTimer(4000L, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            String text = String.valueOf((int) (millisUntilFinished / 1000));
            countdownView.setText(text + "s跳过");
        }

        @Override
        public void onFinish() {
            enterMain();
        }
    };

    private void requestPrivacyConsent() {
        AppHelper.showPrivacyDialog(this, this::onPermissionResult);
    }

    private void startCountdown() {
        countdownView.setOnClickListener(this);
        countdownTimer.start();
    }

    private void onGuideFinished(View v) {
        MyApplication.getInstance().initSdks();
        startCountdown();
    }

    private void onPermissionResult(boolean result) {
        if (!result) {
            finish();
        } else if (isFirstLaunch()) {
            showGuides(this::onGuideFinished);
        } else {
            MyApplication.getInstance().initSdks();
            startCountdown();
        }
    }

    /**
     * Cancelling stops the timer, so after a skip tap onFinish cannot open MainActivity a second
     * time.
     */
    private void enterMain() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * First launch means no version string is stored under the guide dialog's version key. A
     * missing or empty value counts as first launch.
     */
    protected boolean isFirstLaunch() {
        String lastAppVer = AppHelper.getStringPref(GuideDialog.getVersionKey(), this);
        return TextUtils.isEmpty(lastAppVer);
    }

    /**
     * If there are no guide assets, or listing them fails, the listener is called at once with a
     * null view so SDK setup and the countdown still run.
     */
    protected void showGuides(View.OnClickListener listener) {
        List<String> ls = new ArrayList<>();
        try {
            String[] assetList = getAssets().list("guides");
            if (assetList == null || assetList.length == 0) {
                listener.onClick(null);
                return;
            }
            for (String s : assetList) {
                ls.add("guides/" + s);
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onClick(null);
            return;
        }
        GuideDialog guideDialog = new GuideDialog(this, ls);
        guideDialog.setOnFinishListener(listener);
        guideDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_countdown) {
            enterMain();
        }
    }

    @Override
    protected void onDestroy() {
        countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_start);
        countdownView = findViewById(R.id.tv_countdown);
        requestPrivacyConsent();
    }
}
