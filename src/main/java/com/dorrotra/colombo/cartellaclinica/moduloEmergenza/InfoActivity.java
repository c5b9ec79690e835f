/*
 * Collects a patient's emergency data from a form and passes it on to LockScreenActivity. onCreate
 * binds eight text fields and one checkbox. The button's click listener then copies their current
 * contents into Intent extras, under fixed keys that LockScreenActivity reads back.
 */
package com.dorrotra.colombo.cartellaclinica.moduloEmergenza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

public class InfoActivity extends AppCompatActivity {

    CheckBox cb_donatore;
    EditText et_nome, et_cognome, et_data_n, et_cf, et_naz, et_peso, et_altezza, et_gruppo_s;
    Button btn_prosegui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme from preferences is applied before setContentView so that the inflated views
        // are built with it.
        setTheme(SupportClass.getThemeFromPreferences(this));
        setContentView(R.layout.activity_info);

        et_nome = findViewById(R.id.et_nome);
        et_cognome = findViewById(R.id.et_cognome);
        et_data_n = findViewById(R.id.et_data_n);
        et_cf = findViewById(R.id.et_cf);
        et_naz = findViewById(R.id.et_naz);
        et_peso = findViewById(R.id.et_peso);
        et_altezza = findViewById(R.id.et_altezza);
        et_gruppo_s = findViewById(R.id.et_gruppo_s);
        cb_donatore = findViewById(R.id.cb_donatore);
        btn_prosegui = findViewById(R.id.button4);



        btn_prosegui.setOnClickListener(v -> {

            Intent intent = new Intent(this, LockScreenActivity.class);
            // Each text field is sent as a string, which is empty when the field was left blank.
            // This lets the receiver test each key against "" rather than against a missing value.
            // DONATORE is the only boolean extra.
            intent.putExtra("NOME", et_nome.getText().toString())
                    .putExtra("COGNOME", et_cognome.getText().toString())
                    .putExtra("DATA_N", et_data_n.getText().toString())
                    .putExtra("CF", et_cf.getText().toString())
                    .putExtra("NAZ", et_naz.getText().toString())
                    .putExtra("PESO", et_peso.getText().toString())
                    .putExtra("ALTEZZA", et_altezza.getText().toString())
                    .putExtra("GRUPPO_S", et_gruppo_s.getText().toString())
                    .putExtra("DONATORE", cb_donatore.isChecked());

            startActivity(intent);

        });

    }
}
