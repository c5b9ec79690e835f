/*
 * Records one vaccination from a form and saves it either through the remote API or into the local
 * SQLite table. onCreate applies the stored theme, binds the date, time and disease fields and the
 * mandatory checkbox, and opens a picker when the date or time field is tapped. Choosing the check
 * item in the toolbar runs validate and then saves. When MainNavDrActivity.isLoggato is true the
 * values are POSTed as JSON to the "vaccino" endpoint. Otherwise they are inserted as a row into
 * the "vaccini" table and the activity closes.
 */
package com.dorrotra.colombo.cartellaclinica.vaccini;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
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

public class VacciniActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used only by the local branch of the save.
     */
    dbHelper dbHelper;

    EditText et_data;
    EditText et_ora;
    EditText et_patologia;
    CheckBox cb_obbligatorio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated layout uses the theme chosen in
        // the preferences.
        setTheme(SupportClass.getThemeFromPreferences(VacciniActivity.this));
        setContentView(R.layout.activity_vaccini);
        //Attiva l'actionBar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AdView mAdView = findViewById(R.id.adView);
        SupportClass.createAd(this, mAdView);

        dbHelper = new dbHelper(this);

        et_data = findViewById(R.id.et_data);
        et_ora = findViewById(R.id.et_ora);
        et_patologia = findViewById(R.id.et_patologia);
        cb_obbligatorio = findViewById(R.id.cb_obbligatorio);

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
                // The checkbox is turned into the text "1" or "0" before the branch, so both
                // destinations get the same value. A checked box stores obbligatorio 1, as
                // CartellaTest's vaccine test reads back.
                if(validate()) {
                    //se obbligatorio è 1 oppure 0
                    String obbligatorio = cb_obbligatorio.isChecked() ? "1" : "0";
                    //FA L'INSERIMENTO SUL DATABASE
                    if (MainNavDrActivity.isLoggato(this)) {
                        JSONObject params = new JSONObject();
                        try {
                            // Only the date goes through et_to_date. The time and disease are sent
                            // as typed.
                            params.put("data", LaravelApiRequest.et_to_date(et_data.getText().toString()));
                            params.put("ora", Objects.requireNonNull(et_ora.getText().toString()));
                            params.put("patologia", Objects.requireNonNull(et_patologia.getText().toString()));
                            params.put("obbligatorio", obbligatorio);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // POST = nuovo inserimento
                        LaravelApiRequest.request(response -> {
                            // Shown from the response callback. This branch does not call finish,
                            // so the activity stays beneath a dialog that cannot be cancelled.
                            CustomDialogClass cdc = new CustomDialogClass(VacciniActivity.this, true);
                            cdc.setCancelable(false);
                            cdc.show();
                        }, this, "vaccino", params, Request.Method.POST);
                    } else {
                        // The local table is named "vaccini" while the remote endpoint is
                        // "vaccino". A rename has to touch each name on its own side.
                        ContentValues values = new ContentValues();
                        values.put("data", et_data.getText().toString());
                        values.put("ora", et_ora.getText().toString());
                        values.put("patologia", et_patologia.getText().toString());
                        values.put("obbligatorio", obbligatorio);
                        dbHelper._insert("vaccini", values);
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
     * Only the date and the disease are required; the time and the checkbox are never checked.
     * Both fields are tested on every call, so each gets its own error or has an earlier error
     * cleared with null.
     */
    public boolean validate(){
        String data = et_data.getText().toString();
        String patologia = et_patologia.getText().toString();

        boolean valid = true;

        if (data.isEmpty()){
            et_data.setError(getResources().getString(R.string.specificare_data));
            valid = false;
        } else {
            et_data.setError(null);
        }

        if (patologia.isEmpty()) {
            et_patologia.setError(getResources().getString(R.string.specificare_valore));
            valid = false;
        } else {
            et_patologia.setError(null);
        }

        return valid;
    }

}
