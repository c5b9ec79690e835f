/*
 * Shows the email-confirmation screen using the theme saved in preferences, and its button returns
 * the user to the login screen and closes this one.
 */
package com.dorrotra.colombo.cartellaclinica.auth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

public class ConfirmEmailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, or the layout would inflate without the
        // dark or light style.
        setTheme(SupportClass.getThemeFromPreferences(this));
        setContentView(R.layout.activity_confirm_email);

        //torna alla schermata di login, dove accedere dopo aver confermato l'indirizzo
        Button btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(v -> {
            startActivity(new Intent(ConfirmEmailActivity.this, LoginActivity.class));
            // Finishing removes this screen from the back stack, so pressing Back on the login
            // screen does not come back here.
            finish();
        });
    }
}
