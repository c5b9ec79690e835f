/*
 * Screen for adding or editing one blood-glucose reading, with fields for date, time, value and a
 * type chosen from a spinner. If the launching intent carries extras, the screen is in edit mode.
 * It pre-fills the fields either from the server ("glicemia/{id}") when the user is logged in, or
 * from the local "glicemia" table matched on DATA, VALORE and TIPO. The toolbar check item runs
 * validate() and then saves the reading the same way it was loaded. A logged-in save sends POST or
 * PUT to the server. A local save deletes the old row and inserts a new one.
 */
package com.dorrotra.colombo.cartellaclinica.glicemia;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.Dialog.ClockDialog;
import com.dorrotra.colombo.cartellaclinica.Dialog.DateDialog;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.GlicemiaTable;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.CustomDialogClass;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GlicemiaActivity extends AppCompatActivity {
    Bundle bundle;
    dbHelper dbHelper;

    EditText et_data;
    EditText et_ora;
    EditText et_valore;
    Spinner sp_tipo;

    String str_tipo;
    /**
     * Original date, value and type of the row being edited, set in onCreate only on the local
     * path. Saving later passes it to dbHelper.delete to remove that row before inserting the new
     * one.
     */
    String[] where;
    /**
     * Maps each type string stored locally or returned by the server to its spinner position.
     * Positions 0–2 must follow the order of R.array.tipo_glicemia, or setSelection lands on the
     * wrong entry.
     */
    HashMap<String, Integer> map_tipo = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(SupportClass.getThemeFromPreferences(GlicemiaActivity.this));
        setContentView(R.layout.activity_glicemia);
        //Attiva l'actionBar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AdView mAdView = findViewById(R.id.adView);
        SupportClass.createAd(this, mAdView);

        dbHelper = new dbHelper(this);
        bundle = getIntent().getExtras();

        et_data = findViewById(R.id.et_data);
        et_ora = findViewById(R.id.et_ora);
        sp_tipo = findViewById(R.id.sp_tipo);
        et_valore = findViewById(R.id.et_valore);

        map_tipo.put("Casuale", 0);
        map_tipo.put("Digiuno", 1);
        map_tipo.put("Postprandiale", 2);

        // Tapping the date or time field opens a picker dialog that is given the tapped view.
        et_data.setOnClickListener(v -> {
            new DateDialog(v).show(getFragmentManager().beginTransaction(), "DatePicker");
        });

        et_ora.setOnClickListener(v -> {
            new ClockDialog(v).show(getFragmentManager().beginTransaction(), "TimePicker");
        });

        //Inizializza lo spinner del tipo
        initializeSpinners();

        // Extras mean an existing reading is being edited. Without them every field starts empty
        // and a save creates a new record.
        if (bundle != null) {
            if (MainNavDrActivity.isLoggato(this)) {
                LaravelApiRequest.request(response -> {
                    try {
                        // The server's date is converted with LaravelApiRequest.date_to_et before
                        // it is shown. On save, et_to_date converts it back.
                        et_data.setText(LaravelApiRequest.date_to_et(response.getString("data")));
                        sp_tipo.setSelection(map_tipo.get(response.getString("tipo")));
                        // org.json's getString returns the text "null" for a JSON null, so this
                        // comparison keeps missing values out of the field.
                        if (!response.getString("ora").equals("null")) {
                            et_ora.setText(response.getString("ora"));
                        }
                        if (!response.getString("valore").equals("null")) {
                            et_valore.setText(response.getString("valore"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, this, "glicemia/" + Integer.toString(bundle.getInt("id")), null, Request.Method.GET);
            } else {
                // The local lookup needs all three keys. If any one is missing, the form stays
                // empty and where stays null.
                if (bundle.getString("DATA") != null && bundle.getString("VALORE") != null && bundle.getString("TIPO") != null) {
                    //REQUEST AL DATABASE
                    where = new String[]{bundle.getString("DATA"), bundle.getString("VALORE"), bundle.getString("TIPO")};
                    // Column names and values are passed in matching order: data with DATA, valore
                    // with VALORE, tipo with TIPO.
                    Cursor cursor = dbHelper.get("glicemia", GlicemiaTable.COLUMNS, new String[]{"data", "valore", "tipo"}, where);
                    cursor.moveToFirst();
                    //SETTA I VALORI AGGIORNATI
                    et_data.setText(cursor.getString(cursor.getColumnIndex("data")));
                    et_ora.setText(cursor.getString(cursor.getColumnIndex("ora")));
                    et_valore.setText(cursor.getString(cursor.getColumnIndex("valore")));
                    sp_tipo.setSelection(map_tipo.get(cursor.getString(cursor.getColumnIndex("tipo"))));
                    cursor.close();
                }
            }
        }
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
                if(validate()) {
                    //FA L'INSERIMENTO SUL DATABASE
                    if (MainNavDrActivity.isLoggato(this)) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("data", LaravelApiRequest.et_to_date(et_data.getText().toString()));
                            params.put("ora", Objects.requireNonNull(et_ora.getText().toString()));
                            // valore is sent as a JSON number through Integer.parseInt, while the
                            // local path stores the field's raw text.
                            params.put("valore", Integer.parseInt(et_valore.getText().toString()));
                            params.put("tipo", Objects.requireNonNull(str_tipo));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String end_point = "glicemia";
                        // POST = nuovo inserimento, PUT = modifica
                        int method = Request.Method.POST;
                        // In edit mode the record id from the extras goes into the path and the
                        // method becomes PUT. For example, id 7 gives "glicemia/7".
                        if (bundle != null){
                            end_point = "glicemia/" + bundle.getInt("id");
                            method = Request.Method.PUT;
                        }
                        // After the server responds, a non-cancelable CustomDialogClass is shown.
                        // This branch does not call finish itself.
                        LaravelApiRequest.request(response -> {
                            CustomDialogClass cdc = new CustomDialogClass(GlicemiaActivity.this, true);
                            cdc.setCancelable(false);
                            cdc.show();
                        }, this, end_point, params, method);
                    } else {
                        // A local edit deletes the old row by its original data/valore/tipo and
                        // then inserts a new one, which acts as an update.
                        if (bundle != null){
                            dbHelper.delete("glicemia", new String[]{"data", "valore", "tipo"}, where);
                        }
                        ContentValues values = new ContentValues();
                        values.put("data", et_data.getText().toString());
                        values.put("ora", et_ora.getText().toString());
                        values.put("valore", et_valore.getText().toString());
                        values.put("tipo", str_tipo);
                        dbHelper._insert("glicemia",values);
                        finish();
                    }
                }
                return true;
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks date and value for emptiness. Every check runs, even after one fails, so each empty
     * field shows its own error at once. A field that is filled has its old error cleared.
     */
    public boolean validate(){
        String data = et_data.getText().toString();
        String valore = et_valore.getText().toString();

        boolean valid = true;

        if (data.isEmpty()){
            et_data.setError(getResources().getString(R.string.specificare_data));
            valid = false;
        } else {
            et_data.setError(null);
        }

        if (valore.isEmpty()) {
            et_valore.setError(getResources().getString(R.string.specificare_valore));
            valid = false;
        } else {
            et_valore.setError(null);
        }

        return valid;
    }

    //Inizializza lo spinner del tipo
    private void initializeSpinners() {
        ArrayAdapter<CharSequence> adapter_tipo = ArrayAdapter.createFromResource(this, R.array.tipo_glicemia, android.R.layout.simple_spinner_item);
        adapter_tipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_tipo.setAdapter(adapter_tipo);
        // The listener keeps str_tipo equal to the visible selection. That string is what gets
        // saved, in both the JSON body and the ContentValues.
        sp_tipo.requestFocus();
        sp_tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                str_tipo = sp_tipo.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

}
