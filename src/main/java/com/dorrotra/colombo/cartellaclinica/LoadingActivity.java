/*
 * Fills the local farmaco table from a bundled semicolon-separated resource, then closes itself.
 * onCreate creates the database helper and starts a background task. That task reads the resource
 * line by line, classifies each row's form and route by keyword, and inserts one row per data line
 * inside a single transaction. onPostExecute then finishes the activity on the main thread.
 */
package com.dorrotra.colombo.cartellaclinica;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrotra.colombo.cartellaclinica.db.dbHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class LoadingActivity extends AppCompatActivity {

    dbHelper dbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        dbHelper = new dbHelper(this);
        // The import runs off the main thread; the loading layout stays visible until
        // onPostExecute calls finish.
        new importCSV(dbHelper).execute();
    }

    private class importCSV extends AsyncTask<byte[], Void, Void> {
        dbHelper dbHelper;

        public importCSV(dbHelper dbHelper) {
            this.dbHelper = dbHelper;
        }

        @Override
        protected Void doInBackground(byte[]... params) {
            InputStream inputStream = getResources().openRawResource(R.raw.farmaci_puliti);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            String line;
            // One transaction covers the whole loop and is marked successful only after the last
            // line, so all rows are written together.
            dbHelper.beginTransaction();
            try {
                // skip the header row
                bufferedReader.readLine();
                while ((line = bufferedReader.readLine()) != null) {
                    // String.split drops trailing empty fields, so a row ending in blank columns
                    // can come back with fewer elements.
                    final String[] args = line.split(";");
                    ContentValues values = new ContentValues();
                    // Rows with fewer than three fields are skipped, because args[2] is read
                    // below.
                    if (args.length <= 2) {
                        continue;
                    }
                    // Matching is lowercase and the first branch that matches wins. A description
                    // containing both "compresse" and "flacone" becomes Solida, because the solid
                    // test runs first. If nothing matches, forma_farmaceutica is left out of
                    // values.
                    if (args[2].toLowerCase().contains("compresse".toLowerCase()) || args[2].toLowerCase().contains("capsule".toLowerCase()) || args[2].toLowerCase().contains("compressa".toLowerCase()) || args[2].toLowerCase().contains("supposte".toLowerCase()) || args[2].toLowerCase().contains("rettale".toLowerCase())) {
                        values.put("forma_farmaceutica", "Solida");
                    } else if (args[2].toLowerCase().contains("polvere".toLowerCase())) {
                        values.put("forma_farmaceutica", "Polvere");
                    } else if (args[2].toLowerCase().contains("collirio".toLowerCase()) || args[2].toLowerCase().contains("flacone".toLowerCase()) || args[2].toLowerCase().contains("fiala".toLowerCase()) || args[2].toLowerCase().contains("fiale".toLowerCase()) || args[2].toLowerCase().contains("gocce".toLowerCase()) || args[2].toLowerCase().contains("ML SOLUZIONE ORALE".toLowerCase()) || args[2].toLowerCase().contains("siringhe".toLowerCase()) || args[2].toLowerCase().contains("siringa".toLowerCase()) || args[2].toLowerCase().contains("ML SOLUZIONE INIETTABILE".toLowerCase())) {
                        values.put("forma_farmaceutica", "Liquida");
                    } else if (args[2].toLowerCase().contains("UNGUENTO".toLowerCase()) || args[2].toLowerCase().contains("CREMA".toLowerCase())) {
                        values.put("forma_farmaceutica", "Semisolida");
                    } else if (args[2].toLowerCase().contains("Granulato".toLowerCase())) {
                        values.put("forma_farmaceutica", "Granulato");
                    } else if (args[2].toLowerCase().contains("Nebulizzare".toLowerCase())) {
                        values.put("forma_farmaceutica", "Gassosa");
                    } else if (args[2].toLowerCase().contains("Cerotti".toLowerCase())) {
                        values.put("forma_farmaceutica", "Cerotti");
                    }
                    // The route is taken from the composition column, and again the first match
                    // wins: text containing both "orale" and "rettale" is classed Orale.
                    if (args[0].toLowerCase().contains("orale".toLowerCase())) {
                        values.put("modalita_somministrazione", "Orale");
                    } else if (args[0].toLowerCase().contains("OFTALMICO".toLowerCase())) {
                        values.put("modalita_somministrazione", "Oftalmico");
                    } else if (args[0].toLowerCase().contains("PARENTERALE".toLowerCase())) {
                        values.put("modalita_somministrazione", "Parenterale");
                    } else if (args[0].toLowerCase().contains("CEROTTI".toLowerCase())) {
                        values.put("modalita_somministrazione", "Cerotti");
                    } else if (args[0].toLowerCase().contains("RESPIRATORIO".toLowerCase())) {
                        values.put("modalita_somministrazione", "Respiratorio");
                    } else if (args[0].toLowerCase().contains("DERMATOLOGICO".toLowerCase())) {
                        values.put("modalita_somministrazione", "Dermatologico");
                    } else if (args[0].toLowerCase().contains("OFTALMICO".toLowerCase())) {
                        values.put("modalita_somministrazione", "Oftalmico");
                    } else if (args[0].toLowerCase().contains("RETTALE".toLowerCase())) {
                        values.put("modalita_somministrazione", "Rettale");
                    }
                    // The quantity is the first space-separated token of the composition. For
                    // "1000 UNITA' ORALE", quantita_unita becomes "1000" and the route becomes
                    // Orale.
                    if (args[0].toLowerCase().contains("UNITA'".toLowerCase())) {
                        String[] parts = args[0].split(" ");
                        values.put("quantita_unita", parts[0]);
                    }
                    // Columns 1 and 2 joined with a space form the name; the full composition text
                    // is stored too.
                    values.put("nome", args[1] + " " + args[2]);
                    values.put("composizione_quantitativa", args[0]);
                    Log.d("FARMACAO INSERITO", "FARMACO INSERITO");
                    dbHelper._insert("farmaco", values);
                }
                dbHelper.setTransactionSuccessful();
                dbHelper.endTransaction();
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finish();
        }
    }
}
