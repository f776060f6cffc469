package com.syvoria.unica;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The PIN screen MainActivity.openLoginPage opens when auto login is off. The extra "loginpin"
 * is the app's PIN (decrypted from the "token" of device_data_, "12345" when none is stored).
 * The right PIN, or a recognised fingerprint (when the setting key_fingerprint is on), starts MainActivity
 * with "loginok".
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Kept so that onDestroy can cancel the fingerprint scan.
     */
    private FingerprintAuthCallback fingerprintCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.titLogin);
        final String pin = getIntent().getStringExtra("loginpin");
        final EditText pinText = (EditText) findViewById(R.id.pinText);
        findViewById(R.id.loginButton).setOnClickListener(v -> {
            // A missing "loginpin" extra rejects every entry. The comparison is exact, with no
            // trimming.
            if (pin != null && pin.equals(pinText.getText().toString())) {
                startMainActivity();
            } else {
                // A wrong PIN clears the field before the message is shown.
                pinText.setText("");
                Toast.makeText(this, R.string.pin_error, Toast.LENGTH_SHORT).show();
            }
        });
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        boolean fingerprintOn = getSharedPreferences("device_data_", MODE_PRIVATE).getBoolean("key_fingerprint", false);
        // The fingerprint is offered only when the setting is on and the device has the hardware
        // with at least one fingerprint enrolled. Otherwise only the PIN works.
        if (fingerprintOn && fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
            fingerprintCallback = new FingerprintAuthCallback(this);
            fingerprintCallback.startAuthentication(fingerprintManager, null);
        }
    }

    @Override
    protected void onDestroy() {
        if (fingerprintCallback != null) {
            // Cancelled so the scan stops once this screen is gone.
            fingerprintCallback.cancelAuthentication();
        }
        super.onDestroy();
    }

    public void startMainActivity() {
        Intent it = new Intent(this, MainActivity.class);
        it.putExtra("loginok", true);
        startActivity(it);
        // finish removes this screen, so Back from MainActivity does not return to it.
        finish();
    }
}
