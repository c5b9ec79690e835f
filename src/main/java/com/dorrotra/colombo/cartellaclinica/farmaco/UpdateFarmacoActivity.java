/*
 * Edits the stock quantity, warning threshold and expiry date of an owned drug. The drug is named
 * by the "nome_farmaco" extra and matched against farmacoPosseduto.cod_farmaco. The current values
 * are loaded into the fields on creation. The toolbar check item validates both numeric fields and
 * writes all three columns back, then closes. Without extras, the fields start empty and saving
 * writes nothing.
 */
package com.dorrotra.colombo.cartellaclinica.farmaco;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrotra.colombo.cartellaclinica.Dialog.DateDialog;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.farmacoPossedutoTable;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

import java.util.Objects;

public class UpdateFarmacoActivity extends AppCompatActivity {

    EditText et_data, et_scorta, et_sogliaavviso;
    TextView tv_nome_farmaco;
    Bundle bundle;
    dbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(this));

        setContentView(R.layout.activity_update_farmaco);
        // requireNonNull throws if the current theme provides no action bar, so the up arrow setup
        // below can rely on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        tv_nome_farmaco = findViewById(R.id.tv_nome_farmaco);
        et_data = findViewById(R.id.et_data);
        et_scorta = findViewById(R.id.et_scorta);
        et_sogliaavviso = findViewById(R.id.et_sogliaavviso);
        dbHelper = new dbHelper(UpdateFarmacoActivity.this);


        bundle = getIntent().getExtras();
        if (bundle != null) {
            Cursor cursor = dbHelper.get("farmacoPosseduto", farmacoPossedutoTable.COLUMNS, new String[]{"cod_farmaco"}, new String[]{bundle.getString("nome_farmaco")});
            // A matching row is expected, since the first row is read directly without testing
            // moveToFirst.
            cursor.moveToFirst();
            et_data.setText(cursor.getString(cursor.getColumnIndex("scadenza")));
            tv_nome_farmaco.setText(bundle.getString("nome_farmaco"));
            et_scorta.setText(cursor.getString(cursor.getColumnIndex("quantita_scorta")));
            et_sogliaavviso.setText(cursor.getString(cursor.getColumnIndex("soglia_avviso")));
            cursor.close();
        }
        // Tapping the date field opens a DateDialog tied to the tapped view, shown through the
        // platform fragment manager under the "DatePicker" tag.
        et_data.setOnClickListener(view -> {
            DateDialog newFragment = new DateDialog(view);
            newFragment.show(getFragmentManager().beginTransaction(), "DatePicker");
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The check_toolbar menu supplies the R.id.check item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.check_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.check:
                // validate() runs first, because of the && short-circuit, so its field errors
                // appear even when there is no bundle to save against.
                if (validate() && bundle != null) {
                    // Columns and values are paired by position, so both arrays must keep the same
                    // order.
                    String[] colonne = {"quantita_scorta", "soglia_avviso", "scadenza"};
                    String[] valori = {et_scorta.getText().toString(), et_sogliaavviso.getText().toString(), et_data.getText().toString()};
                    // scadenza is written as the raw text of the date field and is not validated.
                    dbHelper.update("farmacoPosseduto", colonne, valori, new String[]{"cod_farmaco"}, new String[]{bundle.getString("nome_farmaco")});
                    finish();
                }
                // The item is consumed even when validation fails, so the screen stays open with
                // the error hints visible.
                return true;
        }
        // The home case breaks out of the switch and also reaches super after finish().
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks both fields independently so both error hints can show at once, and clears each hint
     * once its field is valid. For example, scorta "0" with soglia "3" marks scorta only and
     * returns false. Both fields must be non-empty, all digits, and greater than 0.
     */
    private boolean validate() {
        String scortaAdd = et_scorta.getText().toString();
        String sogliaAdd = et_sogliaavviso.getText().toString();
        boolean valid = true;
        if (!scortaAdd.isEmpty() && TextUtils.isDigitsOnly(et_scorta.getText()) && Integer.valueOf(scortaAdd) > 0) {
            valid = true;
            et_scorta.setError(null);
        } else {
            valid = false;
            et_scorta.setError("specificare intero positivo");
        }

        // The empty and digit tests come before Integer.valueOf, and || short-circuits, so parsing
        // is only reached with non-empty digit text.
        if (sogliaAdd.isEmpty() || !TextUtils.isDigitsOnly(et_sogliaavviso.getText()) || Integer.valueOf(sogliaAdd) <= 0) {
            valid = false;
            et_sogliaavviso.setError("specificare intero positivo");
        } else {
            et_sogliaavviso.setError(null);
        }
        return valid;
    }
}
