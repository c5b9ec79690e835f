/*
 * Read-only view of one blood-glucose reading, with its date, time, value and type shown in
 * TextViews. The data comes from the server ("glicemia/{id}") when the user is logged in.
 * Otherwise it comes from the local "glicemia" table, matched on the DATA, VALORE and TIPO extras.
 * Without extras the screen shows nothing. The only action is the home arrow, which closes it.
 */
package com.dorrotra.colombo.cartellaclinica.glicemia;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.GlicemiaTable;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.util.Objects;

import org.json.JSONException;

public class ViewGlicemiaActivity extends AppCompatActivity {
    Bundle bundle;
    dbHelper dbHelper;

    TextView tv_data;
    TextView tv_ora;
    TextView tv_valore;
    TextView tv_tipo;
    /**
     * Holds the local lookup keys. It is filled only on the local path and only read by the query
     * below.
     */
    String[] where;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(ViewGlicemiaActivity.this));
        setContentView(R.layout.activity_view_glicemia);
        //Attiva l'actionBar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AdView mAdView = findViewById(R.id.adView);
        SupportClass.createAd(this, mAdView);

        dbHelper = new dbHelper(this);
        bundle = getIntent().getExtras();

        tv_data = findViewById(R.id.tv_data);
        tv_ora = findViewById(R.id.tv_ora);
        tv_valore = findViewById(R.id.tv_valore);
        tv_tipo = findViewById(R.id.tv_tipo);

        // A null bundle skips both loading paths, so the text views keep their layout defaults.
        if (bundle != null){
            if (MainNavDrActivity.isLoggato(this)) {
                LaravelApiRequest.request(response -> {
                    try {
                        // Unlike the edit screen, the server date is shown as received, without
                        // date_to_et.
                        tv_data.setText(response.getString("data"));
                        tv_tipo.setText(response.getString("tipo"));
                        // A JSON null reaches this code as the string "null", so that case leaves
                        // the text view unchanged.
                        if (!response.getString("ora").equals("null")) {
                            tv_ora.setText(response.getString("ora"));
                        }
                        if (!response.getString("valore").equals("null")) {
                            tv_valore.setText(response.getString("valore"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, this, "glicemia/" + Integer.toString(bundle.getInt("id")), null, Request.Method.GET);
            } else {
                // All three extras must be present. The query's values follow the order data,
                // valore, tipo, not the order checked here.
                if (bundle.getString("DATA") != null && bundle.getString("TIPO") != null && bundle.getString("VALORE") != null) {
                    where = new String[]{bundle.getString("DATA"), bundle.getString("VALORE"), bundle.getString("TIPO")};
                    Cursor cursor = dbHelper.get("glicemia", GlicemiaTable.COLUMNS, new String[]{"data", "valore", "tipo"}, where);
                    cursor.moveToFirst();
                    //SETTA I VALORI AGGIORNATI
                    tv_data.setText(cursor.getString(cursor.getColumnIndex("data")));
                    tv_ora.setText(cursor.getString(cursor.getColumnIndex("ora")));
                    tv_valore.setText(cursor.getString(cursor.getColumnIndex("valore")));
                    tv_tipo.setText(cursor.getString(cursor.getColumnIndex("tipo")));
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The home arrow finishes the activity and then still passes the item to the superclass
        // handler.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
