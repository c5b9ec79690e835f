/*
 * Screen for adding or editing one intervention, with fields for type, title, place, date, time
 * and details. Extras on the intent switch it to edit mode. A logged-in user's record is loaded
 * from "intervento/{id}" on the server. Otherwise the local "interventi" row is found by type and
 * title, the TIPOLOGIA and TITOLO extras. The check item runs validate() and then saves to the
 * same store it loaded from: POST or PUT to the server, or delete-then-insert locally. The spinner
 * listener keeps str_spinner in step with the selected type, and that string is what gets stored.
 */
package com.dorrotra.colombo.cartellaclinica.interventi;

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
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.interventiTable;
import com.dorrotra.colombo.cartellaclinica.extra.CustomDialogClass;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class InterventiActivity extends AppCompatActivity {
    Bundle bundle;
    dbHelper dbHelper;

    Spinner spinner;
    EditText et_titolo;
    EditText et_luogo;
    EditText et_data;
    EditText et_ora;
    EditText et_dettagli;

    /**
     * Starts empty and is updated by the spinner listener. Both save paths store it as the
     * intervention type.
     */
    String str_spinner = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(InterventiActivity.this));
        setContentView(R.layout.activity_interventi);
        //Attiva l'actionBar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AdView mAdView = findViewById(R.id.adView);
        SupportClass.createAd(this, mAdView);

        spinner = findViewById(R.id.txt_tipologia);
        ArrayAdapter<CharSequence> adapter_tipologia = ArrayAdapter.createFromResource(this, R.array.interventi_array, android.R.layout.simple_spinner_item);
        adapter_tipologia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter_tipologia);
        // A TIPOLOGIA extra preselects the matching adapter entry by its text, before the listener
        // is attached.
        if (getIntent().getStringExtra("TIPOLOGIA") != null) {
            spinner.setSelection(adapter_tipologia.getPosition(getIntent().getStringExtra("TIPOLOGIA")));
        }
        spinner.requestFocus();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                str_spinner = spinner.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        et_titolo = findViewById(R.id.et_titolo);
        // The place field is bound to the view with id et_sintomi.
        et_luogo = findViewById(R.id.et_sintomi);
        et_data = findViewById(R.id.et_data);
        et_ora = findViewById(R.id.et_ora);
        et_dettagli = findViewById(R.id.et_dettagli);

        dbHelper = new dbHelper(this);
        bundle = getIntent().getExtras();

        // Extras mean an existing intervention is being edited. Without them the form starts blank
        // and a save creates a new record.
        if (bundle != null){
            if (MainNavDrActivity.isLoggato(this)) {
                LaravelApiRequest.request(response -> {
                    try {
                        // The server date is converted with date_to_et for the field, and
                        // et_to_date converts it back on save.
                        et_data.setText(LaravelApiRequest.date_to_et(response.getString("data")));
                        // The returned tipologia string is looked up in the adapter by text to
                        // find its position.
                        spinner.setSelection(adapter_tipologia.getPosition(response.getString("tipologia")));
                        // org.json turns a JSON null into the text "null", so each optional field
                        // is set only when real data came back.
                        if (!response.getString("ora").equals("null")) {
                            et_ora.setText(response.getString("ora"));
                        }
                        if (!response.getString("luogo").equals("null")) {
                            et_luogo.setText(response.getString("luogo"));
                        }
                        if (!response.getString("dettagli").equals("null")) {
                            et_dettagli.setText(response.getString("dettagli"));
                        }
                        if (!response.getString("luogo").equals("null")) {
                            et_luogo.setText(response.getString("luogo"));
                        }
                        if (!response.getString("nome").equals("null")) {
                            et_titolo.setText(response.getString("nome"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, this, "intervento/" + Integer.toString(bundle.getInt("id")), null, Request.Method.GET);
            } else {
                // Local rows are identified by type plus title. Both extras must be present to
                // load anything.
                if (bundle.getString("TIPOLOGIA") != null && bundle.getString("TITOLO") != null) {
                    //REQUEST AL DATABASE
                    Cursor cursor = dbHelper.get("interventi", interventiTable.COLUMNS, new String[]{"tipologia", "nome"}, new String[]{bundle.getString("TIPOLOGIA"), bundle.getString("TITOLO")});
                    cursor.moveToFirst();
                    //SETTA I VALORI AGGIORNATI
                    et_titolo.setText(cursor.getString(cursor.getColumnIndex("nome")));
                    et_luogo.setText(cursor.getString(cursor.getColumnIndex("luogo")));
                    et_data.setText(cursor.getString(cursor.getColumnIndex("data")));
                    et_ora.setText(cursor.getString(cursor.getColumnIndex("ora")));
                    et_dettagli.setText(cursor.getString(cursor.getColumnIndex("dettagli")));
                    cursor.close();
                }
            }
        }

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
                if(validate()) {
                    if (MainNavDrActivity.isLoggato(this)) {
                        JSONObject params = new JSONObject();
                        try {
                            // The body carries every field, with the date converted back for the
                            // server. For example, a record with id 12 is sent by PUT to
                            // "intervento/12".
                            params.put("data", LaravelApiRequest.et_to_date(et_data.getText().toString()));
                            params.put("ora", Objects.requireNonNull(et_ora.getText().toString()));
                            params.put("nome", Objects.requireNonNull(et_titolo.getText().toString()));
                            params.put("luogo", Objects.requireNonNull(et_luogo.getText().toString()));
                            params.put("tipologia", str_spinner);
                            params.put("dettagli", Objects.requireNonNull(et_dettagli.getText().toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String end_point = "intervento";
                        // POST = nuovo inserimento, PUT = modifica
                        int method = Request.Method.POST;
                        // PUT to the record's own path when editing, otherwise POST to the
                        // collection path "intervento".
                        if (bundle != null){
                            method = Request.Method.PUT;
                            end_point = "intervento/" + bundle.getInt("id");
                        }
                        // On a server response, a non-cancelable CustomDialogClass is shown
                        // instead of finishing here.
                        LaravelApiRequest.request(response -> {
                            CustomDialogClass cdc = new CustomDialogClass(InterventiActivity.this, true);
                            cdc.setCancelable(false);
                            cdc.show();
                        }, this, end_point, params, method);
                    } else {
                        // A local edit removes the old row by its original title and type from the
                        // extras, then inserts the edited values as a new row.
                        if (bundle != null){
                            dbHelper.deleteIntervento(bundle.getString("TITOLO"), bundle.getString("TIPOLOGIA"));
                        }
                        ContentValues values = new ContentValues();
                        values.put("tipologia", str_spinner);
                        values.put("nome", et_titolo.getText().toString());
                        values.put("luogo", et_luogo.getText().toString());
                        values.put("data", et_data.getText().toString());
                        values.put("ora", et_ora.getText().toString());
                        values.put("dettagli", et_dettagli.getText().toString());
                        dbHelper._insert("interventi",values);
                        // Only the local save closes the screen straight away.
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
     * Validates title and date. It returns false if the title contains an apostrophe or is empty,
     * or if the date is empty. Every check runs, so several errors can show at once.
     */
    public boolean validate(){
        String data = et_data.getText().toString();
        String titolo = et_titolo.getText().toString();

        boolean valid = true;

        // The apostrophe check runs first. Its error can only be replaced by the empty-title
        // message, never cleared, because the later else-branch clears the error only while valid
        // is still true.
        if (titolo.contains("'")){
            et_titolo.setError("' carattere non ammesso");
            valid = false;
        } else {
            et_titolo.setError(null);
        }

        // For example, the title "l'ago" sets the apostrophe error and makes valid false. It is
        // not empty, and the else-if is skipped, so that error stays.
        if (titolo.isEmpty()) {
            et_titolo.setError(getResources().getString(R.string.specificare_valore));
            valid = false;
        } else if (valid) {
            et_titolo.setError(null);
        }

        // The date check runs even if the title failed, so both fields can show errors together.
        if (data.isEmpty()){
            et_data.setError(getResources().getString(R.string.specificare_data));
            valid = false;
        } else {
            et_data.setError(null);
        }

        return valid;
    }

}
