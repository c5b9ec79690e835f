/*
 * Shows the details of one monitoring notification and lets the user delete it. The notification
 * id arrives as the "id_notifica" intent extra, either in onCreate or in onNewIntent. The
 * logged-in user's id is read once from the local database, and both ids build the URL used by
 * getDetail (GET) and deleteNotifica (DELETE). Both requests send the stored bearer token and
 * parse the reply on Volley's worker thread. View updates, cancelling the notification and closing
 * the screen are then posted back to the UI thread.
 */
package com.dorrotra.colombo.cartellaclinica.monitoring;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.extra.UrlRichieste;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificaMonitoranteActivity extends AppCompatActivity {

    Context context;
    /**
     * Used both to load the notification and to cancel the matching status-bar notification; it is
     * 0 when the extra is absent.
     */
    int notificationID;

    TextView tv_nome_monitorato, tv_nome_farmaco, tv_data_ora, tv_feedback;
    Button btn_delete;

    String json = null;
    /**
     * The GET reply fills these on the worker thread, and the UI-thread lambda that follows reads
     * them; id_utente is set once in onCreate.
     */
    String cod_farmaco = null, data_ora = null, delay_posticipa = null, feedback = null, fk_utente_nome = null, fk_utente_cognome = null, id_utente, fk_utente_monitorato;

    dbHelper dbHelper;

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused activity receives the new notification here, so the id is replaced before
        // reloading; id_utente keeps its value from onCreate.
        notificationID = intent.getIntExtra("id_notifica", 0);
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);
        getDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifica_monitorante);

        context = this;
        dbHelper = new dbHelper(this);

        notificationID  = getIntent().getIntExtra("id_notifica", 0 );

        btn_delete = findViewById(R.id.btn_delete);
        tv_nome_monitorato = findViewById(R.id.tv_nome_monitorato);
        tv_feedback = findViewById(R.id.tv_feedback);
        tv_nome_farmaco = findViewById(R.id.tv_nome_farmaco);
        tv_data_ora = findViewById(R.id.tv_data_ora);

        // Expects the local user table to hold at least one row; only the first row's id_utente is
        // used.
        Cursor cursorUser = dbHelper.getUser();
        cursorUser.moveToFirst();
        id_utente = cursorUser.getString(cursorUser.getColumnIndex("id_utente"));
        cursorUser.close();

        // Must run after id_utente and notificationID are set, because both go into the request
        // URL.
        getDetail();

        btn_delete.setOnClickListener(v -> deleteNotifica());
    }

    private void deleteNotifica() {
        RequestQueue volleyQueue = LaravelApiRequest.getRequestQueue(context);

        // Uses the same URL as getDetail, so the server removes exactly the notification currently
        // displayed.
        final StringRequest stringRequest = new StringRequest(Request.Method.DELETE , UrlRichieste.getIdNotifica(id_utente,notificationID),

                response ->
                {
                    // The response holds only the status-code string built in
                    // parseNetworkResponse; the cancel and finish happen there.
                    Log.i("LOG_RESPONSE", response);
                }, error -> {
            Log.e("LOG_RESPONSE", error.toString());
        }

        ){

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                // The token is read from shared preferences each time a request is sent, so a
                // newly stored token applies to the next request.
                params.put("Authorization", "Bearer " + SharedPreferencesManager.getInstanceString(context,"token"));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed ="";
                if (response != null) {
                    parsed = String.valueOf(response.statusCode);


                    // parseNetworkResponse runs off the main thread, so cancelling the status-bar
                    // notification and closing the screen are posted to the UI thread.
                    runOnUiThread(() -> {

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                        Objects.requireNonNull(notificationManager).cancel(notificationID);

                        finish();
                    });


                }

                // The status code as a string, e.g. "200", becomes the delivered response;
                // requireNonNull throws if response was null.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(Objects.requireNonNull(response)));
            }

            @Override
            public String getBodyContentType() {
                return("application/json; charset=utf-8" );
            }
        };

        volleyQueue.add(stringRequest);
    }

    private void getDetail() {
        RequestQueue volleyQueue = LaravelApiRequest.getRequestQueue(context);

        final StringRequest stringRequest = new StringRequest(Request.Method.GET , UrlRichieste.getIdNotifica(id_utente,notificationID),

                response ->
                {
                    Log.i("LOG_RESPONSE", response);
                }, error -> {
            Log.e("LOG_RESPONSE", error.toString());
        }

        ) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + SharedPreferencesManager.getInstanceString(context,"token"));
                return params;
            }



            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed ="";
                if (response != null) {
                    parsed = String.valueOf(response.statusCode);
                }


                // Fields and labels change only on a 200 reply; any other status still produces a
                // successful Volley response whose string is that code.
                if (parsed.equals("200")) {

                    try {

                        // Decodes the body with the charset taken from the Content-Type header.
                        json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        JSONObject jsonObject = new JSONObject(json);


                        // getString throws JSONException when a key is missing, which skips every
                        // later assignment and the UI update; fields assigned before that keep
                        // their new values.
                        fk_utente_nome = jsonObject.getString("fk_utente_nome");
                        fk_utente_cognome = jsonObject.getString("fk_utente_cognome");
                        cod_farmaco = jsonObject.getString("fk_farmaco");
                        data_ora = jsonObject.getString("data");
                        delay_posticipa = jsonObject.getString("delay_posticipa");
                        feedback = jsonObject.getString("feedback");
                        fk_utente_monitorato = jsonObject.getString("fk_utente");


                        // Labels may only be changed on the UI thread; the lambda reads the fields
                        // assigned just above.
                        runOnUiThread(() -> {


                            tv_nome_monitorato.setText(fk_utente_nome.concat(" ").concat(fk_utente_cognome));
                            tv_nome_farmaco.setText(cod_farmaco);
                            tv_data_ora.setText(data_ora);

                            // The match ignores case. For example, "Posticipa" with
                            // delay_posticipa "15" shows the ha_posticipato text, then "15", a
                            // space and the minuti text; any other feedback value is shown as
                            // confirmed.
                            if(feedback.toLowerCase().equals("posticipa")){
                                tv_feedback.setText(getResources().getString(R.string.ha_posticipato).concat(delay_posticipa).concat(" ").concat(getResources().getString(R.string.minuti)));
                                tv_feedback.setTextColor(Color.parseColor("#1565c0"));
                            }else{
                                tv_feedback.setText(getResources().getString(R.string.ha_confermato));
                                tv_feedback.setTextColor(Color.parseColor("#2e7d32"));
                            }

                        });

                    } catch (UnsupportedEncodingException | JSONException e) {
                        // On an unknown charset or malformed JSON the stack trace is printed and
                        // the screen keeps its previous text.
                        e.printStackTrace();
                    }

                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(Objects.requireNonNull(response)));
            }

            @Override
            public String getBodyContentType() {
                return("application/json; charset=utf-8" );
            }
        };

        volleyQueue.add(stringRequest);
    }
}
