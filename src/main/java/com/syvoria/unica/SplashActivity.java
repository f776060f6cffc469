package com.syvoria.unica;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The splash MainActivity shows first for one white-label package: after a second it starts
 * MainActivity again with "skipsplash", so the splash is not shown twice.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // After 1000 ms on the main thread. finish takes the splash off the back stack, so Back
        // never returns to it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent it = new Intent(this, MainActivity.class);
            it.putExtra("skipsplash", true);
            startActivity(it);
            finish();
        }, 1000);
    }
}
