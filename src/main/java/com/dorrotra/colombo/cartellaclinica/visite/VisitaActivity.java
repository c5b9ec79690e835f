/*
 * Records one medical visit from a seven-field form and saves it either through the remote API or
 * into the local SQLite table. onCreate applies the stored theme, binds the fields and opens a
 * picker when the date or time field is tapped. Choosing the check item in the toolbar runs
 * validate and then saves. When MainNavDrActivity.isLoggato is true every field is POSTed as JSON
 * to the "visita" endpoint. Otherwise the same fields are inserted as a row into the "visite"
 * table and the activity closes.
 */
package com.dorrotra.colombo.cartellaclinica.visite;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.Dialog.ClockDialog;
import com.dorrotra.colombo.cartellaclinica.Dialog.DateDialog;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.CustomDialogClass;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitaActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used only by the local branch of the save.
     */
    dbHelper dbHelper;

    EditText et_data;
    EditText et_ora;
    EditText et_titolo;
    EditText et_sintomi;
    EditText et_diagnosi;
    EditText et_luogo;
    EditText et_descrizione;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated layout uses the theme chosen in
        // the preferences.
        setTheme(SupportClass.getThemeFromPreferences(VisitaActivity.this));
        setContentView(R.layout.activity_visita);
        //Attiva l'actionBar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AdView mAdView = findViewById(R.id.adView);
        SupportClass.createAd(this, mAdView);

        dbHelper = new dbHelper(this);

        et_data = findViewById(R.id.et_data);
        et_ora = findViewById(R.id.et_ora);
        et_titolo = findViewById(R.id.et_titolo);
        et_sintomi = findViewById(R.id.et_sintomi);
        et_diagnosi = findViewById(R.id.et_diagnosi);
        et_luogo = findViewById(R.id.et_luogo);
        et_descrizione = findViewById(R.id.et_descrizione);

        // The picker receives the tapped view and writes the chosen value back into it. The time
        // field below works the same way.
        et_data.setOnClickListener(v -> {
            new DateDialog(v).show(getFragmentManager().beginTransaction(), "DatePicker");
        });

        et_ora.setOnClickListener(v -> {
            new ClockDialog(v).show(getFragmentManager().beginTransaction(), "TimePicker");
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.check:
                // When validation fails the method still returns true without saving anything, and
                // the errors stay on the title and date fields.
                if(validate()) {
                    //FA L'INSERIMENTO SUL DATABASE
                    if (MainNavDrActivity.isLoggato(this)) {
                        JSONObject params = new JSONObject();
                        try {
                            // Only the date goes through et_to_date. The other six values are sent
                            // as typed, and empty optional fields go as empty strings.
                            params.put("data", LaravelApiRequest.et_to_date(et_data.getText().toString()));
                            params.put("ora", Objects.requireNonNull(et_ora.getText().toString()));
                            params.put("titolo", Objects.requireNonNull(et_titolo.getText().toString()));
                            params.put("sintomi", Objects.requireNonNull(et_sintomi.getText().toString()));
                            params.put("diagnosi", Objects.requireNonNull(et_diagnosi.getText().toString()));
                            params.put("luogo", Objects.requireNonNull(et_luogo.getText().toString()));
                            params.put("descrizione", Objects.requireNonNull(et_descrizione.getText().toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // POST = nuovo inserimento
                        LaravelApiRequest.request(response -> {
                            // Shown from the response callback. This branch does not call finish,
                            // so the activity stays beneath a dialog that cannot be cancelled.
                            CustomDialogClass cdc = new CustomDialogClass(VisitaActivity.this, true);
                            cdc.setCancelable(false);
                            cdc.show();
                        }, this, "visita", params, Request.Method.POST);
                    } else {
                        // The column names match the JSON keys above, so adding a field means
                        // updating both branches.
                        ContentValues values = new ContentValues();
                        values.put("data", et_data.getText().toString());
                        values.put("ora", et_ora.getText().toString());
                        values.put("titolo", et_titolo.getText().toString());
                        values.put("sintomi", et_sintomi.getText().toString());
                        values.put("diagnosi", et_diagnosi.getText().toString());
                        values.put("luogo", et_luogo.getText().toString());
                        values.put("descrizione", et_descrizione.getText().toString());
                        // The local table is named "visite" while the remote endpoint is "visita".
                        dbHelper._insert("visite", values);
                        finish();
                    }
                }
                return true;
            case android.R.id.home:
                // There is no return after finish, so control leaves the switch and also reaches
                // the superclass handler.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the date and the title are required; symptoms, diagnosis, place, time and description
     * may be empty. Both required fields are tested on every call, so saving an empty form flags
     * both at once, as CartellaTest's visit test checks.
     */
    public boolean validate(){
        String data = et_data.getText().toString();
        String titolo = et_titolo.getText().toString();

        boolean valid = true;

        if (data.isEmpty()){
            et_data.setError(getResources().getString(R.string.specificare_data));
            valid = false;
        } else {
            et_data.setError(null);
        }

        if (titolo.isEmpty()) {
            et_titolo.setError(getResources().getString(R.string.specificare_valore));
            valid = false;
        } else {
            et_titolo.setError(null);
        }

        return valid;
    }

}
