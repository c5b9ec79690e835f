/*
 * Form for creating or editing an allergy record, saved through the remote API when the user is
 * logged in or in the local "allergie" table otherwise. The extras decide the mode: with extras
 * the screen edits, loading the record by the numeric "id" from the API or by the
 * "TIPOLOGIA"/"NOME" pair from the database, and without extras it creates a new one. The type
 * comes from a spinner whose selection is mirrored into str_spinner, and the check menu item
 * validates the name before saving. Remote saves use PUT for edits and POST for new records and
 * then show a dialog, while local saves delete the old row and insert a new one.
 */
package com.dorrotra.colombo.cartellaclinica.allerigie;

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
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.allerigeTable;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.CustomDialogClass;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AllerigaActivity extends AppCompatActivity {

    EditText et_nome, et_sintomi, et_trattamento, et_diagnosi, et_velocita;
    Spinner spinner;
    dbHelper dbHelper;
    Bundle bundle;
    /**
     * Text of the current spinner choice, set by the selection listener, which the spinner also
     * fires for its initial selection once it is laid out.
     */
    String str_spinner = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(SupportClass.getThemeFromPreferences(this));

        setContentView(R.layout.activity_allergia);

        SupportClass.createAd(this, findViewById(R.id.adView));

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        et_nome = findViewById(R.id.et_titolo);
        et_sintomi = findViewById(R.id.et_sintomi);
        et_trattamento = findViewById(R.id.et_dettagli);
        et_diagnosi = findViewById(R.id.et_diagnosi);
        et_velocita = findViewById(R.id.et_velocita);

        dbHelper = new dbHelper(this);

        bundle = getIntent().getExtras();

        if (bundle != null){

            // Utente Loggato
            if (MainNavDrActivity.isLoggato(this)) {
                // Remote records are addressed by the integer "id" extra; getInt yields 0 when it
                // is absent.
                String endpoint = "allergia/" + bundle.getInt("id");
                // The response is delivered later on the main thread, after onCreate has set up
                // the spinner below, and it selects the type by matching the returned text against
                // the adapter's entries.
                LaravelApiRequest.request(jsonObject -> {

                        try {
                            et_nome.setText(jsonObject.getString("nome"));
                            spinner.setSelection(((ArrayAdapter<CharSequence>) spinner.getAdapter()).getPosition(jsonObject.getString("tipologia")));

                            // A JSON null comes back from getString as the text "null", so such
                            // fields are left empty instead of showing that word.
                            if(!jsonObject.getString("sintomi").equals("null")){
                                et_sintomi.setText(jsonObject.getString("sintomi"));
                            }
                            if(!jsonObject.getString("trattamento").equals("null")){
                                et_trattamento.setText(jsonObject.getString("trattamento"));
                            }
                            if(!jsonObject.getString("diagnosi").equals("null")){
                                et_diagnosi.setText(jsonObject.getString("diagnosi"));
                            }
                            if(!jsonObject.getString("velocita").equals("null")){
                                et_velocita.setText(jsonObject.getString("velocita"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                }, this, endpoint, null, Request.Method.GET);


            }else{
                // A local lookup needs both the type and the name, which together select the row.
                if(bundle.getString("TIPOLOGIA") != null) {
                    if (bundle.getString("NOME") != null) {

                        Cursor cursor = dbHelper.get("allergie", allerigeTable.COLUMNS,
                                new String[]{"tipologia", "nome"},
                                new String[]{bundle.getString("TIPOLOGIA"), bundle.getString("NOME")});
                        // Only the first matching row is read.
                        cursor.moveToFirst();
                        et_nome.setText(cursor.getString(cursor.getColumnIndex("nome")));
                        et_sintomi.setText(cursor.getString(cursor.getColumnIndex("sintomi")));
                        et_trattamento.setText(cursor.getString(cursor.getColumnIndex("trattamento")));
                        et_diagnosi.setText(cursor.getString(cursor.getColumnIndex("diagnosi")));
                        et_velocita.setText(cursor.getString(cursor.getColumnIndex("velocita")));
                        cursor.close();

                    }

                }
            }
        }

        spinner = findViewById(R.id.txt_tipologia);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.planets_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // For local edits the spinner starts at the saved type; the remote path sets it later in
        // the response callback instead.
        if (bundle != null && bundle.getString("TIPOLOGIA") != null) {
            spinner.setSelection(adapter.getPosition(bundle.getString("TIPOLOGIA")));
        }
        spinner.requestFocus();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                str_spinner = spinner.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home){

            this.finish();

        }else if (id == R.id.check) {

            // Saving happens only when validate passes, and the item returns true in either case
            // so the menu event is consumed.
            if (validate()) {

                // Utente Loggato
                if (MainNavDrActivity.isLoggato(this)) {


                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("nome", Objects.requireNonNull(et_nome.getText().toString()));
                        jsonObject.put("tipologia", Objects.requireNonNull(str_spinner));
                        jsonObject.put("sintomi", Objects.requireNonNull(et_sintomi.getText().toString()));
                        jsonObject.put("trattamento", Objects.requireNonNull(et_trattamento.getText().toString()));
                        jsonObject.put("diagnosi", Objects.requireNonNull(et_diagnosi.getText().toString()));
                        jsonObject.put("velocita", Objects.requireNonNull(et_velocita.getText().toString()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    int method;
                    String endpoint;

                    // Any extras make this an update of the record whose "id" was passed, and no
                    // extras means a new record.
                    if (bundle != null){
                        method = Request.Method.PUT;
                        endpoint = "allergia/" + bundle.getInt("id");
                    } else {
                        method = Request.Method.POST;
                        endpoint = "allergia";
                    }

                    // The dialog is shown only from the success callback and cannot be dismissed
                    // by cancelling; this activity is not finished here.
                    LaravelApiRequest.request(response -> {
                        CustomDialogClass cdd = new CustomDialogClass(AllerigaActivity.this, true);
                        cdd.setCancelable(false);
                        cdd.show();
                    }, this, endpoint, jsonObject, method);

                } else {
                    // A local edit replaces the row: the old one, keyed by the original type and
                    // name, is removed before the new values are inserted. Changing the type or
                    // the name therefore still leaves a single record.
                    if (bundle != null) {
                        dbHelper.deleteAllergia(bundle.getString("TIPOLOGIA"), bundle.getString("NOME"));
                    }

                    ContentValues values = new ContentValues();
                    values.put("tipologia", str_spinner);
                    values.put("nome", et_nome.getText().toString());
                    values.put("sintomi", et_sintomi.getText().toString());
                    values.put("trattamento", et_trattamento.getText().toString());
                    values.put("diagnosi", et_diagnosi.getText().toString());
                    values.put("velocita", et_velocita.getText().toString());

                    dbHelper._insert("allergie", values);

                    // Only the local path closes the screen immediately after saving.
                    this.finish();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks only the name. An apostrophe is rejected, an empty name is rejected with its own
     * message, and the error is cleared only when both checks pass. For example, "a'b" gives the
     * apostrophe error, "" gives "specificare allergia", and "Pollen" is valid.
     */
    public boolean validate(){

        boolean valid = true;
        String nome = et_nome.getText().toString();

        if(nome.contains("'")) {
            et_nome.setError("' carattere non ammesso");
            valid = false;
        } else {
            et_nome.setError(null);
        }

        // The empty check runs second so its message wins, and the valid guard keeps it from
        // clearing the apostrophe error.
        if (nome.isEmpty()){
            et_nome.setError("specificare allergia");
            valid = false;
        }
        else if (valid)
            et_nome.setError(null);

        return valid;
    }
}
