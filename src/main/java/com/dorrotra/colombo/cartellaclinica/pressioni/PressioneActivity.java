/*
 * Records one blood-pressure reading from a form and saves it either through the remote API or
 * into the local SQLite table. onCreate applies the stored theme, binds the five fields and opens
 * a picker dialog when the date or time field is tapped. Choosing the check item in the toolbar
 * runs validate and then saves. MainNavDrActivity.isLoggato picks where the reading goes: when it
 * is true the values go as JSON in a POST to the "pressione" endpoint. Otherwise they become a
 * ContentValues row in the "pressione" table and the activity closes at once.
 */
package com.dorrotra.colombo.cartellaclinica.pressioni;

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

public class PressioneActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used only by the local branch of the save.
     */
    dbHelper dbHelper;

    EditText et_data;
    EditText et_ora;
    EditText et_minima;
    EditText et_massima;
    EditText et_bpm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout is inflated with the theme chosen
        // in the preferences.
        setTheme(SupportClass.getThemeFromPreferences(PressioneActivity.this));
        setContentView(R.layout.activity_pressione);
        //Attiva l'actionBar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AdView mAdView = findViewById(R.id.adView);
        SupportClass.createAd(this, mAdView);

        dbHelper = new dbHelper(this);

        et_data = findViewById(R.id.et_data);
        et_ora = findViewById(R.id.et_ora);
        et_minima = findViewById(R.id.et_minima);
        et_massima = findViewById(R.id.et_massima);
        et_bpm = findViewById(R.id.et_bpm);

        // The picker receives the tapped view, so the chosen value is written back into that same
        // field. The time field below works the same way.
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
                // When validation fails, the method still returns true without saving anything,
                // and the error messages set by validate stay on the fields.
                if(validate()) {
                    //FA L'INSERIMENTO SUL DATABASE
                    if (MainNavDrActivity.isLoggato(this)) {
                        JSONObject params = new JSONObject();
                        try {
                            // Only the date goes through et_to_date. The time and bpm are sent as
                            // the typed strings, while minima and massima are parsed to integers.
                            params.put("data", LaravelApiRequest.et_to_date(et_data.getText().toString()));
                            params.put("ora", Objects.requireNonNull(et_ora.getText().toString()));
                            params.put("minima", Integer.parseInt(et_minima.getText().toString()));
                            params.put("massima", Integer.parseInt(et_massima.getText().toString()));
                            params.put("bpm", Objects.requireNonNull(et_bpm.getText().toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // POST = nuovo inserimento
                        LaravelApiRequest.request(response -> {
                            // This dialog is shown from the response callback. This branch does
                            // not call finish, so the activity stays open beneath a dialog that
                            // cannot be cancelled.
                            CustomDialogClass cdc = new CustomDialogClass(PressioneActivity.this, true);
                            cdc.setCancelable(false);
                            cdc.show();
                        }, this, "pressione", params, Request.Method.POST);
                    } else {
                        // Every value, the numbers included, is stored as the typed text. An empty
                        // bpm field is put as an empty string.
                        ContentValues values = new ContentValues();
                        values.put("data", et_data.getText().toString());
                        values.put("ora", et_ora.getText().toString());
                        values.put("minima", et_minima.getText().toString());
                        values.put("massima", et_massima.getText().toString());
                        values.put("bpm", et_bpm.getText().toString());
                        dbHelper._insert("pressione", values);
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
     * Checks only that the date, the minimum and the maximum are not empty; bpm and the time are
     * optional. Every field is checked even after one fails, so all the missing values get an
     * error at once. Fields that are now filled have any earlier error cleared with null.
     */
    public boolean validate(){
        String data = et_data.getText().toString();
        String minima = et_minima.getText().toString();
        String massima = et_massima.getText().toString();

        boolean valid = true;

        if (data.isEmpty()){
            et_data.setError(getResources().getString(R.string.specificare_data));
            valid = false;
        } else {
            et_data.setError(null);
        }

        if (minima.isEmpty()) {
            et_minima.setError(getResources().getString(R.string.specificare_valore));
            valid = false;
        } else {
            et_minima.setError(null);
        }

        if (massima.isEmpty()) {
            et_massima.setError(getResources().getString(R.string.specificare_valore));
            valid = false;
        } else {
            et_massima.setError(null);
        }

        return valid;
    }

}
