/*
 * Postpones a reminder notification by a whole number of minutes entered by the user. It always
 * goes through the local SupportClass.posticipaNotifica, whatever the login state, using the
 * "id_notifica" extra (default 0). It then closes the activity stack.
 */
package com.dorrotra.colombo.cartellaclinica.farmaco;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

public class NotificationPosticipaActivity extends AppCompatActivity {
    EditText et_minuti;
    dbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(this));

        setContentView(R.layout.activity_notification_posticipa);
        final int notificationID = getIntent().getIntExtra("id_notifica", 0);
        et_minuti = findViewById(R.id.et_minuti);
        dbHelper = new dbHelper(this);
        SupportClass.createAd(this, findViewById(R.id.adView));
        findViewById(R.id.btn_conferma).setOnClickListener(view -> {
            // isDigitsOnly returns true for empty text, hence the separate empty check. Input "0"
            // passes here but is ignored by the > 0 test, leaving the screen open with no message.
            if (!TextUtils.isDigitsOnly(et_minuti.getText()) || et_minuti.getText().toString().isEmpty()) {
                Toast.makeText(NotificationPosticipaActivity.this, "Specificare valore intero positivo", Toast.LENGTH_SHORT).show();
            } else {
                if (Integer.valueOf(et_minuti.getText().toString()) > 0) {
                    SupportClass.posticipaNotifica(notificationID, NotificationPosticipaActivity.this, et_minuti.getText().toString(), dbHelper);
                    finishAffinity();
                }
            }

        });


    }

}
