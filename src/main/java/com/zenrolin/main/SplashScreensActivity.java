package com.zenrolin.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * First-run splash. Shows for a moment, records the status "SplashScreensActivity" (MainActivity
 * then sends later starts to the intro) and hands on to the intro.
 */
public class SplashScreensActivity extends AppCompatActivity {

    static final long SPLASH_MILLIS = 2000;

    private final Handler handler = new Handler();
    private final Runnable openIntro = new Runnable() {
        @Override
        public void run() {
            getSharedPreferences("account_id_pref", MODE_PRIVATE).edit()
                    .putString("status", "SplashScreensActivity").commit();
            startActivity(new Intent(SplashScreensActivity.this, ZoomAnimationActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        handler.postDelayed(openIntro, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openIntro);
        super.onDestroy();
    }
}
