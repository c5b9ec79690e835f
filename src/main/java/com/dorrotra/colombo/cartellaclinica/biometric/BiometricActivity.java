/*
 * Works as a lock screen: on creation it shows only a biometric prompt and sets no layout of its
 * own. A successful scan just finishes this activity, so whatever was under it in the back stack
 * is shown again. Any error or cancellation, including the negative button, calls finishAffinity
 * and closes every activity of the task.
 */
package com.dorrotra.colombo.cartellaclinica.biometric;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

public class BiometricActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before the prompt is created, so the prompt's host uses the style
        // chosen in the "darktheme" preference.
        setTheme(SupportClass.getThemeFromPreferences(this));

        // The main-thread executor makes the callbacks run on the UI thread, where calling finish
        // or finishAffinity is allowed.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        //Sbloccata: si torna all'app
                        finish();
                    }

                    // The prompt reports a tap on the negative button through this callback too. A
                    // non-matching scan calls onAuthenticationFailed instead, which is not
                    // overridden, so the prompt stays open for another try.
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        //Errore o annullato: l'app resta chiusa
                        finishAffinity();
                    }
                });

        // The prompt builder requires negative button text when device credentials are not
        // allowed, and build() would fail without it.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getResources().getString(R.string.sblocco_biometrico_titolo))
                .setSubtitle(getResources().getString(R.string.sblocco_biometrico_sottotitolo))
                .setNegativeButtonText(getResources().getString(R.string.sblocco_biometrico_annulla))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }
}
