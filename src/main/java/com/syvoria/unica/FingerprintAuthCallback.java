/*
 * Runs a fingerprint check for LoginActivity and turns the results into actions. Success starts
 * the main activity, while failure, help and error results show snackbars. startAuthentication
 * clears the cancelled flag and makes a fresh CancellationSignal. cancelAuthentication uses that
 * signal and sets the flag that hides the error raised by the cancel.
 */
package com.syvoria.unica;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;

import com.syvoria.common.SnackbarToast;

public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    private LoginActivity activity;
    private CancellationSignal cancellationSignal;
    private boolean cancelled;

    /**
     * The signal is created before the permission check, so cancelAuthentication still has one to
     * cancel. Without USE_FINGERPRINT permission it returns without authenticating, and no
     * callback follows.
     */
    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {

        cancelled = false;
        cancellationSignal = new CancellationSignal();
        if (ContextCompat.checkSelfPermission(activity,
                "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void cancelAuthentication() {
        // The flag is set before cancel() so that the resulting onAuthenticationError sees it. The
        // null check covers a cancel that comes before any start.
        cancelled = true;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
    public FingerprintAuthCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        new StringBuilder().append("onAuthenticationError errString=").append((Object) errString);
        // errors caused by our own cancellation are not shown
        if (!cancelled) {
            SnackbarToast.makeSnackbar(activity, activity.getString(R.string.fingAuthError) + " " + errString, 1).show();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        SnackbarToast.makeSnackbar(activity, activity.getString(R.string.fingAuthFailed), 1).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // The help text is appended straight after the label with no space.
        SnackbarToast.makeSnackbar(activity, activity.getString(R.string.fingAuthHelp) + helpString, 1).show();

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        // Only a successful match leaves the login screen.
        activity.startMainActivity();
    }

}
