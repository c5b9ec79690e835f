/*
 * Shows a due medication reminder and lets the user either confirm the dose or postpone it by a
 * number of minutes. When the user is logged in, the reminder data comes from the intent extras.
 * Otherwise it comes from the local promemoria row whose ROWID is the notification id. Before
 * either button is used, the local stock of the drug is checked. An empty stock opens a dialog
 * that cannot be dismissed and sends the user to UpdateFarmacoActivity. Confirming and postponing
 * each go to the server when logged in and to SupportClass otherwise, and both then close the
 * activity stack with finishAffinity.
 */
package com.dorrotra.colombo.cartellaclinica.farmaco;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.promemoriaTable;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Read from the "id_notifica" extra, defaulting to 0. Offline it selects the promemoria row,
     * and it is passed to the cancel and postpone helpers.
     */
    int notificationID;
    String nome_farmaco = "";
    dbHelper dbHelper;
    String dosaggio = "";
    /**
     * Set only when logged in. It forms the "promemoria/<id>" path used by both the DELETE and the
     * PUT requests.
     */
    String id_promemoria = "";
    /**
     * Must be in "yyyy-MM-dd HH:mm" form when logged in, because the postpone branch parses it
     * with that exact pattern.
     */
    String data_ora = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout is inflated with the
        // user's chosen theme.
        setTheme(SupportClass.getThemeFromPreferences(this));

        setContentView(R.layout.activity_notification);
        notificationID = getIntent().getIntExtra("id_notifica", 0);
        dbHelper = new dbHelper(this);
        SupportClass.createAd(this, findViewById(R.id.adView));
        EditText et_minuti = findViewById(R.id.et_minuti);
        TextView tv_nomefarmaco = findViewById(R.id.tv_nomefarmaco);
        TextView tv_ora = findViewById(R.id.tv_ora);
        TextView tv_dosaggio = findViewById(R.id.tv_dosaggio);
        if (MainNavDrActivity.isLoggato(this)) {
            Bundle bundle = getIntent().getExtras();
            id_promemoria = bundle.getString("id_promemoria");
            data_ora = bundle.getString("data_ora");
            dosaggio = bundle.getString("dose");
            nome_farmaco = bundle.getString("nome_farmaco");
        } else {
            // offline the reminder row is looked up by the notification id
            Cursor cursor = dbHelper.get("promemoria", promemoriaTable.COLUMNS, new String[]{"ROWID"}, new String[]{String.valueOf(notificationID)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                nome_farmaco = cursor.getString(cursor.getColumnIndex("cod_farmaco_posseduto"));
                dosaggio = cursor.getString(cursor.getColumnIndex("dose"));
                data_ora = cursor.getString(cursor.getColumnIndex("data_ora"));
            }
            cursor.close();
        }
        // The dose view is only overwritten when a dose exists, so a null or empty dose leaves the
        // view's layout text in place.
        if (dosaggio != null && !dosaggio.isEmpty())
            tv_dosaggio.setText(dosaggio);
        tv_nomefarmaco.setText(nome_farmaco);
        tv_ora.setText(data_ora);

        // A stock of 0 or less triggers the dialog. A drug with no local row gets
        // Integer.MAX_VALUE, so it never triggers it.
        if (getQtaScortaFarmacoPosseduto(nome_farmaco) <= 0) {
            new AlertDialog.Builder(NotificationActivity.this)
                    .setTitle("Farmaco terminato")
                    .setMessage("Hai terminato la scorta del farmaco, prima di confermare o posticipare l'assunzione è necessario aggiornare la quantità del fermaco in scorta.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        startActivity(new Intent(NotificationActivity.this, UpdateFarmacoActivity.class).putExtra("nome_farmaco", nome_farmaco));
                        // This activity is closed without confirming or postponing, so the
                        // reminder stays pending until it is handled again.
                        finish();
                    })
                    .setCancelable(false)
                    .show();
        }

        findViewById(R.id.btn_conferma).setOnClickListener(v -> {
            if (MainNavDrActivity.isLoggato(this)) {
                LaravelApiRequest.request(response -> {
                    Log.d("Result", response.toString());
                    SupportClass.showToast(NotificationActivity.this, getResources().getString(R.string.assunzione_confermata));
                }, this, "promemoria/" + id_promemoria, null, Request.Method.DELETE);
            } else {
                SupportClass.decrementaqta(nome_farmaco, dbHelper, this);
                SupportClass.cancellaNotifica(notificationID, this, dbHelper);
            }
            // Runs right after the request is issued, not inside its callback, so the screen
            // closes without waiting for the server reply.
            finishAffinity();
        });
        findViewById(R.id.btn_posticipa).setOnClickListener(v -> {
            // The empty check is needed because isDigitsOnly accepts an empty string. Signs and
            // decimals such as "-5" or "2.5" fail here and show the toast. "0" passes this check
            // but fails the > 0 test below, so nothing happens and the screen stays open.
            if (!TextUtils.isDigitsOnly(et_minuti.getText()) || et_minuti.getText().toString().isEmpty()) {
                Toast.makeText(this, "Specificare valore intero positivo", Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(et_minuti.getText().toString()) > 0) {
                if (MainNavDrActivity.isLoggato(this)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ITALY);

                    JSONObject jsonBody = new JSONObject();
                    try {
                        // Calendar.add rolls over the hour and the day, so 23:50 plus 20 minutes
                        // becomes 00:10 of the following day, formatted back in the same pattern.
                        Date date = formatter.parse(data_ora);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.MINUTE, Integer.parseInt(et_minuti.getText().toString()));
                        jsonBody.put("data_ora", formatter.format(calendar.getTime()));
                    } catch (JSONException | ParseException e) {
                        // On a parse or JSON error the body has no data_ora key, and the PUT below
                        // is still sent.
                        e.printStackTrace();
                    }
                    LaravelApiRequest.request(response -> Log.d("Result", response.toString()), this, "promemoria/" + id_promemoria, jsonBody, Request.Method.PUT);

                } else {
                    // Offline, the raw minute text is passed through unparsed, and the
                    // notification is rescheduled locally by its id.
                    SupportClass.posticipaNotifica(notificationID, this, et_minuti.getText().toString(), dbHelper);
                }
                finishAffinity();
            }
        });
    }

    /**
     * Looks up farmacoPosseduto where cod_farmaco equals the displayed drug name and reads
     * quantita_scorta from the first matching row only.
     */
    private int getQtaScortaFarmacoPosseduto(String nome_farmaco) {
        Cursor cursor = dbHelper.get("farmacoPosseduto", new String[]{"quantita_scorta"}, new String[]{"cod_farmaco"}, new String[]{nome_farmaco});
        // senza il farmaco in scorta (es. solo sul server) non c'è una scorta da aggiornare
        int qta = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("quantita_scorta")) : Integer.MAX_VALUE;
        cursor.close();
        return qta;
    }
}
