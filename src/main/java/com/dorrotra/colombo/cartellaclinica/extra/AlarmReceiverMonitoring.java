/*
 * Alerts a monitoring user when a monitored person confirms or postpones a dose. On each
 * broadcast, getUserMonitorato runs only if checkMonitoring finds an active monitoring row. It
 * reads the local user id, asks the server for the monitoring links, and calls getNotifiche for
 * each person this user monitors. getNotifiche fetches that person's intake feedback and calls
 * createNotification once per matching entry. All parsing happens in the Volley requests'
 * parseNetworkResponse, and the success listeners only log the returned status code. The fields c,
 * dbHelper and id_utente are set on the receiver thread and read later inside those request
 * callbacks.
 */
package com.dorrotra.colombo.cartellaclinica.extra;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.biometric.BiometricActivity;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.monitoringTable;
import com.dorrotra.colombo.cartellaclinica.monitoring.NotificaMonitoranteActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiverMonitoring extends BroadcastReceiver {

    Context c;
    /**
     * Overwritten by each createNotification call before being attached to that call's
     * PendingIntent.
     */
    Bundle bundle;
    dbHelper dbHelper;
    /**
     * Local user id, read in getUserMonitorato and compared later inside the first request's
     * parser to pick the links where this user is the monitor.
     */
    String id_utente;

    @Override
    public void onReceive(Context context, Intent intent) {
         dbHelper = new dbHelper(context);
        c=context;
        // Returns after queuing the request; the notifications are posted later from the request's
        // parsing step.
        getUserMonitorato();
    }
    //RECUPERO L'UTENTE MONITORATO DALL'UTENTE LOGGATO
    @SuppressLint("Range")
    private void getUserMonitorato() {
        // Nothing is requested when monitoring is inactive or its table cannot be read.
        if(checkMonitoring()){

        Cursor cu = dbHelper.getUser();
        // Takes the first row returned by dbHelper.getUser as the logged-in user.
        cu.moveToFirst();

        id_utente=cu.getString(cu.getColumnIndex("id_utente"));
        cu.close();

        RequestQueue queue = LaravelApiRequest.getRequestQueue(c);
        // GET to the monitoring URL for this user; the lambdas below receive only what
        // parseNetworkResponse returns, so they just log.
        final StringRequest sR = new StringRequest(Request.Method.GET, UrlRichieste.getUrlMonitoring(id_utente),
                response -> {
                    Log.i("AlarmReceiverMonitoring",response);
                },
                error -> {
                    Log.e("AlarmReceiverMonitoring",error.toString());
                }

        ) {

            @Override
            public String getBodyContentType() {

                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization"
                        , "Bearer " + SharedPreferencesManager.getInstanceString(c, "token"));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String status;
                if (response != null) {
                    status = String.valueOf(response.statusCode);
                } else {
                    status = "";
                }
                // Any status other than 200 skips parsing but is still passed on as a successful
                // result below.
                if (status.equals("200")) {

                    try {

                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        JSONObject resultJSON = new JSONObject(jsonString);

                        // Expects an object with a "monitorati" array whose entries hold
                        // fk_monitorato and fk_monitorante ids compared as strings.
                        JSONArray array = resultJSON.getJSONArray("monitorati");
                        String id_utente_monitorato = null,id_utente_monitorante = null;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);


                            id_utente_monitorato = object.getString("fk_monitorato");
                            id_utente_monitorante = object.getString("fk_monitorante");
                            // Only links where the local user is the monitor trigger a request,
                            // one per monitored person, e.g. two matching entries queue two
                            // notification requests.
                            if(id_utente.equals(id_utente_monitorante)){
                                getNotifiche(id_utente_monitorato);
                            }
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                   }



                }

                // The result is the status code as text, e.g. "200", which is what the success
                // listener logs.
                return Response.success(status,
                        HttpHeaderParser.parseCacheHeaders(response));

            }
        };
        queue.add(sR);
        }
    }
    //ASCOLTO SE IMONITORATI HANNO SEGNALATO L'ASSUNZIONE
    private void getNotifiche(String id_utente_monitorato) {
        // Re-checks monitoring because this runs later than the first check, inside the first
        // request's parsing.
        if(checkMonitoring()) {
            RequestQueue queue = LaravelApiRequest.getRequestQueue(c);
            final StringRequest sR = new StringRequest(Request.Method.GET, UrlRichieste.getUrlNotifica(id_utente_monitorato),
                    response -> {
                        Log.i("AlarmReceiverMonitoring", response);
                    },
                    error -> {
                        Log.e("AlarmReceiverMonitoring", error.toString());
                    }

            ) {

                @Override
                public String getBodyContentType() {

                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    params.put("Authorization"
                            , "Bearer " + SharedPreferencesManager.getInstanceString(c, "token"));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String status;
                    if (response != null) {
                        status = String.valueOf(response.statusCode);
                    } else {
                        status = "";
                    }
                    if (status.equals("200")) {

                        try {

                            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                            // Unlike the monitoring endpoint, this one answers with a bare JSON
                            // array of feedback entries.
                            JSONArray array_JSON = new JSONArray(jsonString);
                            String fk_utente=null, fk_farmaco=null,data=null,feedback=null;
                            int id=0;
                            String delay_posticipa = null;
                            for (int i = 0; i < array_JSON.length(); i++) {
                                JSONObject object = array_JSON.getJSONObject(i);
                                 id = object.getInt("id");
                                 fk_utente = object.getString("fk_utente");
                                 fk_farmaco = object.getString("fk_farmaco");
                                 data = object.getString("data");
                                 feedback = object.getString("feedback");
                                 delay_posticipa = object.getString("delay_posticipa");
                                // Entries are posted only for the monitored person this request
                                // was made for; the last-seen values persist in the locals but
                                // only the matching ones are used.
                                if(id_utente_monitorato.equals(fk_utente)){
                                    createNotification(c,fk_farmaco,data,feedback,delay_posticipa,id);

                                }
                            }

                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    // requireNonNull makes a null response throw here instead of inside
                    // parseCacheHeaders.
                    return Response.success(status,
                            HttpHeaderParser.parseCacheHeaders(Objects.requireNonNull(response)));

                }
            };
            queue.add(sR);
        }
    }

    /**
     * The notification id is the server entry id, so the same entry fetched again replaces its
     * notification rather than adding another.
     */
    public void createNotification(Context context, String farmaco, String data,String feedback, String delay_posticipa,int id) {
        bundle = new Bundle();
        bundle.putInt("id_notifica",id);
        long when = System.currentTimeMillis();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent =  new Intent(context, NotificaMonitoranteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent.getActivity(context, 0, intent, 0);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("Your_channel_id", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Defaults to the confirmation wording; only the exact feedback "POSTICIPA" switches to
        // the postpone wording, which shows delay_posticipa as minutes.
        String messaggio = "La persona che stai monitorando ha confermato l'assunzione di "+farmaco+" alle "+data+"?";
        String titolo = "Assunzione confermata dal monitorato";
        if(feedback.equals("POSTICIPA")){
            titolo = "Assunzione posticipata dal monitorato";
            messaggio = "La persona che stai monitorando ha posticipato l'assunzione di "+farmaco+" aggiunngendo "+delay_posticipa+" minuti";
        }
        // Uses the same channel id as AlarmReceiver, so both receivers' notifications share one
        // channel.
        mNotificationManager.notify(id,new NotificationCompat
                .Builder(context,"Your_channel_id")
                .setSmallIcon(R.drawable.logocartella)
                .setContentTitle(titolo)
                .setContentText(messaggio)
                .setSound(soundUri)
                .setWhen(when)
                .setAutoCancel(true)
                .setWhen(when)
                .setContentIntent(getPendingIntent(bundle,id))
                .setVibrate(new long[]{1000,1000,1000})
                .build());

    }

    private PendingIntent getPendingIntent(Bundle bundle,int id) {
        Intent intent = new Intent(c,
                NotificaMonitoranteActivity.class);
        intent.putExtras(bundle);

        Intent intent_biometric = new Intent(c,
                BiometricActivity.class);
        // With getActivities the last intent ends up on top, so a tap shows BiometricActivity
        // first and leaves NotificaMonitoranteActivity, with the id extra, beneath it.
        return PendingIntent.getActivities(c, id, new Intent[]{intent,intent_biometric}, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //CONTROllo se sonoo in monitoring
    @SuppressLint("Range")
    public boolean checkMonitoring(){
        // Monitoring counts as active only if the first row of "monitoring" has a non-empty
        // cod_monitorato; an empty table gives false.
        boolean isMonitoring = false;
        try {

            Cursor cursor = dbHelper.get("monitoring", monitoringTable.COLUMNS,null, null );
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
               // A null cod_monitorato throws here, and the catch below turns that into false as
               // well.
               isMonitoring = !cursor.getString(cursor.getColumnIndex("cod_monitorato")).equals("");
            }
            cursor.close();
        }catch (Exception e){

        }
      // Also false when the query itself fails, because the empty catch leaves the initial value.
      return isMonitoring;
    }

}
