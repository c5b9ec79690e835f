/*
 * Read-only view of one intervention, showing its type, title, place, date, time and details in
 * TextViews. When the user is logged in, the record is fetched from "intervento/{id}" on the
 * server. Otherwise the local "interventi" row is read, matched on the TIPOLOGIA and TITOLO
 * extras. With no extras nothing is loaded. The home arrow closes the screen.
 */
package com.dorrotra.colombo.cartellaclinica.interventi;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.interventiTable;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.util.Objects;

import org.json.JSONException;

public class ViewInterventoActivity extends AppCompatActivity {
    Bundle bundle;
    dbHelper dbHelper;

    TextView txt_tipologia;
    /**
     * These are TextViews, even though some names begin with et_.
     */
    TextView et_titolo;
    TextView et_luogo;
    TextView et_data;
    TextView et_ora;
    TextView et_dettagli;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(ViewInterventoActivity.this));
        setContentView(R.layout.activity_view_intervento);
        //Attiva l'actionBar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AdView mAdView = findViewById(R.id.adView);
        SupportClass.createAd(this, mAdView);

        txt_tipologia = findViewById(R.id.txt_tipologia);
        et_titolo = findViewById(R.id.et_titolo);
        // The place text is bound to the view with id et_sintomi.
        et_luogo = findViewById(R.id.et_sintomi);
        et_data = findViewById(R.id.et_data);
        et_ora = findViewById(R.id.et_ora);
        et_dettagli = findViewById(R.id.et_dettagli);

        dbHelper = new dbHelper(this);
        bundle = getIntent().getExtras();

        // Without extras, no load runs and the text views keep their layout defaults.
        if (bundle != null){
            if (MainNavDrActivity.isLoggato(this)) {
                LaravelApiRequest.request(response -> {
                    try {
                        // The server's date and type are shown as received, with no date_to_et
                        // conversion.
                        et_data.setText(response.getString("data"));
                        txt_tipologia.setText(response.getString("tipologia"));
                        // A JSON null arrives as the string "null" from getString. In that case
                        // the optional field is left as it was.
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
                // Both type and title must be present, because together they select the local row.
                if (bundle.getString("TIPOLOGIA") != null && bundle.getString("TITOLO") != null) {
                    //REQUEST AL DATABASE
                    Cursor cursor = dbHelper.get("interventi", interventiTable.COLUMNS, new String[]{"tipologia", "nome"}, new String[]{bundle.getString("TIPOLOGIA"), bundle.getString("TITOLO")});
                    cursor.moveToFirst();
                    //SETTA I VALORI AGGIORNATI
                    txt_tipologia.setText(cursor.getString(cursor.getColumnIndex("tipologia")));
                    et_titolo.setText(cursor.getString(cursor.getColumnIndex("nome")));
                    et_luogo.setText(cursor.getString(cursor.getColumnIndex("luogo")));
                    et_data.setText(cursor.getString(cursor.getColumnIndex("data")));
                    et_ora.setText(cursor.getString(cursor.getColumnIndex("ora")));
                    et_dettagli.setText(cursor.getString(cursor.getColumnIndex("dettagli")));
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The home arrow calls finish and then falls through to the superclass handler.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
