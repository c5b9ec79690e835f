/*
 * Shows a reminder's drug name, time and dose, and offers a single button that confirms the
 * intake. When logged in, the data comes from the intent extras. Offline, it comes from the
 * promemoria row whose ROWID equals the notification id. Confirming sends a DELETE for
 * "promemoria/<id>" online, or decrements the local stock and cancels the notification offline.
 * Either way it then calls finishAffinity.
 */
package com.dorrotra.colombo.cartellaclinica.farmaco;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.promemoriaTable;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

public class NotificationYesActivity extends AppCompatActivity {
    TextView tv_nome_farmaco, tv_quando, tv_dosaggio;
    int notificationID;
    dbHelper dbHelper;
    String nome_farmaco = "", data_ora = "", dosaggio = "", id_promemoria = "";

    @Override
    protected void onNewIntent(Intent intent) {
        // Only notificationID is refreshed here. The shown texts and id_promemoria are filled in
        // onCreate, while the offline confirm uses this new id.
        notificationID = intent.getIntExtra("id_notifica", 0);
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new extras instead of
        // the launching ones.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(this));

        setContentView(R.layout.activity_notification_yes);

        Bundle bundle = getIntent().getExtras();
        notificationID = getIntent().getIntExtra("id_notifica", 0);

        dbHelper = new dbHelper(this);
        tv_nome_farmaco = findViewById(R.id.tv_nomefarmaco);
        tv_quando = findViewById(R.id.tv_quando);
        tv_dosaggio = findViewById(R.id.tv_dosaggio);
        if (MainNavDrActivity.isLoggato(this)) {
            id_promemoria = bundle.getString("id_promemoria");
            data_ora = bundle.getString("data_ora");
            dosaggio = bundle.getString("dose");
            nome_farmaco = bundle.getString("nome_farmaco");
        } else {
            Cursor cursor = dbHelper.get("promemoria", promemoriaTable.COLUMNS, new String[]{"ROWID"}, new String[]{String.valueOf(notificationID)});
            // With no matching row, moveToFirst returns false and the three fields keep their
            // empty-string defaults.
            if (cursor.moveToFirst()) {
                nome_farmaco = cursor.getString(cursor.getColumnIndex("cod_farmaco_posseduto"));
                dosaggio = cursor.getString(cursor.getColumnIndex("dose"));
                data_ora = cursor.getString(cursor.getColumnIndex("data_ora"));
            }
            cursor.close();
        }
        tv_nome_farmaco.setText(nome_farmaco);
        tv_quando.setText(data_ora);
        tv_dosaggio.setText(dosaggio);
        SupportClass.createAd(this, findViewById(R.id.adView));
        findViewById(R.id.btn_conferma).setOnClickListener(view -> {
            if (MainNavDrActivity.isLoggato(this)) {
                LaravelApiRequest.request(response -> {
                    Log.d("Result", response.toString());
                    SupportClass.showToast(this, getResources().getString(R.string.assunzione_confermata));
                }, this, "promemoria/" + id_promemoria, null, Request.Method.DELETE);
            } else {
                SupportClass.decrementaqta(nome_farmaco, dbHelper, this);
                SupportClass.cancellaNotifica(notificationID, this, dbHelper);
            }
            // Called without waiting for the DELETE response, so the toast in the callback fires
            // after the screen has closed.
            finishAffinity();
        });
    }
}
