/*
 * Read-only display of one allergy record, using the same source rule as the edit form. When
 * logged in the record comes from the remote API by the integer "id" extra; otherwise it comes
 * from the local "allergie" table by the "TIPOLOGIA" and "NOME" extras. Without extras every field
 * keeps its layout text. The only menu action handled is the up arrow, which closes the screen.
 */
package com.dorrotra.colombo.cartellaclinica.allerigie;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.allerigeTable;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.util.Objects;

import org.json.JSONException;

public class ViewAllergiaActivity extends AppCompatActivity {


    TextView et_nome, et_sintomi, et_trattamento, et_diagnosi, et_velocita, et_tipologia;
    dbHelper dbHelper;
    /**
     * Intent extras; null when the screen is opened without any, in which case nothing is loaded.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTheme(SupportClass.getThemeFromPreferences(this));

        setContentView(R.layout.activity_view_allergia);

        SupportClass.createAd(this, findViewById(R.id.adView));

        dbHelper = new dbHelper(this);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bundle = getIntent().getExtras();

        et_tipologia = findViewById(R.id.et_tipologia);
        et_nome = findViewById(R.id.et_titolo);
        et_sintomi = findViewById(R.id.et_sintomi);
        et_trattamento = findViewById(R.id.et_dettagli);
        et_diagnosi = findViewById(R.id.et_diagnosi);
        et_velocita = findViewById(R.id.et_velocita);

        if (bundle != null){

            // Utente Loggato
            if (MainNavDrActivity.isLoggato(this)) {
                // The record id comes from the integer extra, and getInt yields 0 when it is
                // missing.
                String endpoint = "allergia/" + bundle.getInt("id");
                // The response is delivered later on the main thread and fills the type and name
                // unconditionally, while the other fields are filled only when present.
                LaravelApiRequest.request(jsonObject -> {

                    try {
                        et_nome.setText(jsonObject.getString("nome"));
                        et_tipologia.setText(jsonObject.getString("tipologia"));

                        // getString returns the text "null" for a JSON null, so such fields keep
                        // their layout text.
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

                // Both the type and the name extras are required to find the local row; if either
                // is missing the screen stays empty.
                if(bundle.getString("TIPOLOGIA") != null) {

                    if (bundle.getString("NOME") != null) {

                        Cursor cursor = dbHelper.get("allergie", allerigeTable.COLUMNS,
                                new String[]{"tipologia", "nome"},
                                new String[]{bundle.getString("TIPOLOGIA"), bundle.getString("NOME")});
                        // Only the first row matching the type and name is shown, and the cursor
                        // is closed once every field is copied.
                        cursor.moveToFirst();
                        et_tipologia.setText(cursor.getString(cursor.getColumnIndex("tipologia")));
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

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes this screen and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
