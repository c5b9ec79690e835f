/*
 * Manages the logged-in user's monitoring links: it lists the people being monitored, sends a new
 * link request by e-mail, deletes a link on long press, and logs out. State lives in static
 * fields. theList holds display names and id_monitorati the matching monitoring ids, both backing
 * adapter and listView. id_utente is read from the local user row in onCreate and goes into every
 * request URL. Each request is queued on LaravelApiRequest's queue with a bearer token from
 * SharedPreferencesManager. Each one interprets its response in parseNetworkResponse on a worker
 * thread and posts list or dialog changes to the UI thread.
 */
package com.dorrotra.colombo.cartellaclinica.monitoring;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.extra.UrlRichieste;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollegamentoActivity extends AppCompatActivity {

    EditText et_mail_monitorato;
    Button btn_logout, btn_conferma;
    dbHelper dbHelper;
    /**
     * The static view, adapter and context fields are shared across instances. Each onCreate
     * overwrites them with the newest activity's objects.
     */
    @SuppressLint("StaticFieldLeak")
    static ListView listView;
    @SuppressLint("StaticFieldLeak")
    static ArrayAdapter adapter;
    /**
     * theList and id_monitorati are parallel lists, so row i of the ListView is the monitoring
     * whose id is id_monitorati.get(i). Every add and remove below touches both lists to keep the
     * positions aligned.
     */
    static ArrayList<String> theList;
    static ArrayList<String> id_monitorati;

    @SuppressLint("StaticFieldLeak")
    static Context context;

    /**
     * Taken from the first row of the local user table. Logout writes "" back into that column.
     */
    static String id_utente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(this));
        setContentView(R.layout.activity_collegamento);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        context = this;

        dbHelper = new dbHelper(this);
        // Fresh lists on each onCreate mean that reopening the screen discards earlier entries
        // before the server list is reloaded.
        theList = new ArrayList<>();
        id_monitorati = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, theList);
        listView = findViewById(R.id.lst_collegamenti);

        Cursor cursor = dbHelper.getUser();
        cursor.moveToFirst();

        id_utente = cursor.getString(cursor.getColumnIndex("id_utente"));

        cursor.close();

        btn_logout = findViewById(R.id.btn_logout);
        btn_conferma = findViewById(R.id.btn_conferma);
        et_mail_monitorato = findViewById(R.id.et_mail_monitorato);

        // The task only enqueues the request, and Volley answers it asynchronously. So setAdapter
        // below runs on empty lists, and the parse step sets the adapter again once the rows
        // arrive.
        new getUtentiMonitoratiTask().execute();

        // Assign adapter to ListView
        listView.setAdapter(adapter);

        // Logout clears the stored token, the logged-in flag and the local id_utente, then opens
        // the main activity. finishAffinity closes this task's activities so Back cannot return
        // here.
        btn_logout.setOnClickListener(v -> {

            SharedPreferencesManager.setInstance(context, "token", "");
            MainNavDrActivity.setLoggato(this, false);
            dbHelper.update("user", new String[]{"id_utente"}, new String[]{""}, null, null);
            startActivity(new Intent(this, MainNavDrActivity.class));
            finishAffinity();
        });

        btn_conferma.setOnClickListener(v ->
                sendRequest());

        // The long-pressed position is mapped to its monitoring id through the parallel list. The
        // row disappears only after a response reaches parseNetworkResponse in deleteAssociazione.
        listView.setOnItemLongClickListener((AdapterView<?> parent, View view, int pos, long id) -> {

            Log.v("long clicked", "pos: " + pos);
            deleteAssociazione(id_monitorati.get(pos));
            return true;
        });

    }

    /**
     * Sends a DELETE for the link between id_utente and the given monitoring id. The success
     * listener only logs the status string returned by parseNetworkResponse.
     */
    private void deleteAssociazione(String id) {
        // REQUEST


        RequestQueue queue = LaravelApiRequest.getRequestQueue(this);


        StringRequest sr = new StringRequest(Request.Method.DELETE, UrlRichieste.monitoringDelete(id_utente, id), response -> {
            Log.i("LOG_RESPONSE", response);
        }, error -> {
            Log.e("LOG_RESPONSE", error.toString());
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + SharedPreferencesManager.getInstanceString(context, "token"));
                return params;
            }


            // Runs on a Volley worker thread, so the list changes are posted to the UI thread. The
            // name is removed by the id's index before the id itself is removed. After the id is
            // gone, indexOf would return -1. With duplicate ids, both calls act on the first
            // occurrence.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String status_code = "";
                if (response != null) {
                    status_code = String.valueOf(response.statusCode);
                    runOnUiThread(() -> {
                        theList.remove(id_monitorati.indexOf(id));
                        id_monitorati.remove(id);
                        listView.setAdapter(adapter);
                    });


                }


                // The status code becomes the parsed result, so the listener logs, for example,
                // "200" rather than the body.
                return Response.success(status_code, HttpHeaderParser.parseCacheHeaders(response));
            }


        };
        queue.add(sr);


    }

    /**
     * Runs getUtentiMonitorati off the main thread. execute() is called with no arguments.
     */
    private class getUtentiMonitoratiTask extends AsyncTask<byte[], Void, Void> {

        @Override
        protected Void doInBackground(byte[]... bytes) {
            getUtentiMonitorati();
            return null;
        }

    }

    private void getUtentiMonitorati() {
        // REQUEST


        RequestQueue queue = LaravelApiRequest.getRequestQueue(context);


        // Fetches the monitorings created by id_utente. The success listener only logs the status
        // code produced by parseNetworkResponse.
        StringRequest sr = new StringRequest(Request.Method.GET, UrlRichieste.getMyMonitorings(id_utente), response -> {
            Log.i("LOG_RESPONSE", response);
        }, error -> {
            // NetworkError, ServerError, ParseError and TimeoutError each get their own toast. Any
            // other error type is only logged.
            if (error instanceof NetworkError) {
                Toast.makeText(context, "Can't connect to Internet. Please check your connection.", Toast.LENGTH_LONG).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(context, "Unable to login. Either the username or password is incorrect.", Toast.LENGTH_LONG).show();
            } else if (error instanceof ParseError) {
                Toast.makeText(context, "Parsing error. Please try again.", Toast.LENGTH_LONG).show();
            } else if (error instanceof TimeoutError) {
                Toast.makeText(context, "Connection timed out. Please check your internet connection.", Toast.LENGTH_LONG).show();
            }
            Log.e("LOG_RESPONSE", error.toString());
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + SharedPreferencesManager.getInstanceString(context, "token"));
                return params;
            }


            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String status_code = "";
                if (response != null) {
                    status_code = String.valueOf(response.statusCode);


                }

                // Only a 200 status leads to parsing. The body is expected as
                // {"response":[{"nome_monitorato","cognome_monitorato","id_monitoraggio"},...]}.
                // For example, the name "A" with the surname "B" becomes the row "A B".
                if (status_code.equals("200")) {

                    try {
                        String jsonResponseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        JSONObject r = new JSONObject(jsonResponseString);
                        JSONArray array = r.getJSONArray("response");
                        JSONObject o;

                        for (int i = 0; i < array.length(); i++) {
                            o = array.getJSONObject(i);

                            String nome = o.getString("nome_monitorato");
                            String cognome = o.getString("cognome_monitorato");
                            String id_monitoraggio = o.getString("id_monitoraggio");

                            // The posts run on the UI thread in the order they were made. Each
                            // name and its id are added in the same step, and the setAdapter
                            // posted after the loop runs after every add.
                            runOnUiThread(() -> {
                                theList.add(nome + " " + cognome);
                                id_monitorati.add(id_monitoraggio);
                            });
                        }
                        runOnUiThread(() -> listView.setAdapter(adapter));

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }


                }


                return Response.success(status_code, HttpHeaderParser.parseCacheHeaders(response));
            }


        };
        queue.add(sr);


    }

    /**
     * Nothing is sent unless validate passes. The progress dialog shown here is dismissed only by
     * the error listener or by the 201 branch.
     */
    private void sendRequest() {
        if (validate()) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle("Richiesta");
            progress.setMessage("Invio richiesta in corso...");
            progress.show();

            try {

                RequestQueue queue = LaravelApiRequest.getRequestQueue(this);


                // The body sent is {"fk_monitorato": the typed e-mail, "tipo": "NOTIFICA"}.
                JSONObject postData = new JSONObject();
                postData.put("fk_monitorato", et_mail_monitorato.getText().toString());
                postData.put("tipo", "NOTIFICA");

                // The body is serialized once. getBody encodes it as UTF-8, which matches the
                // charset declared in getBodyContentType.
                final String mRequestBody = postData.toString();


                StringRequest sr = new StringRequest(Request.Method.POST, UrlRichieste.getUrlMonitoring(id_utente), response -> {
                    Log.i("LOG_RESPONSE", response);
                }, error -> {
                    // The progress dialog is dismissed on the UI thread before the error toast for
                    // the failure type is shown.
                    new Thread(() -> runOnUiThread(progress::dismiss)).start();
                    if (error instanceof NetworkError) {
                        Toast.makeText(context, "Can't connect to Internet. Please check your connection.", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(context, "Unable to login. Either the username or password is incorrect.", Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(context, "Parsing error. Please try again.", Toast.LENGTH_LONG).show();
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(context, "Connection timed out. Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                    Log.e("LOG_RESPONSE", error.toString());
                }) {


                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Authorization", "Bearer " + SharedPreferencesManager.getInstanceString(context, "token"));
                        return params;
                    }


                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody() {
                        return mRequestBody.getBytes(StandardCharsets.UTF_8);
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        String status_code = "";
                        if (response != null) {
                            status_code = String.valueOf(response.statusCode);

                        }

                        // Only 201 counts as a created request. In that case a local monitoring
                        // row is stored with the fk_monitorato returned by the server, the current
                        // id_utente and the type "notifica" in lower case.
                        if (status_code.equals("201")) {

                            try {
                                String jsonResponseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));


                                JSONObject r = new JSONObject(jsonResponseString);

                                ContentValues cv = new ContentValues();
                                cv.put("cod_monitorato", r.getString("fk_monitorato"));
                                cv.put("cod_monitorante", id_utente);
                                cv.put("tipo", "notifica");
                                // The insert runs on the Volley worker thread that parses the
                                // response.
                                dbHelper._insert("monitoring", cv);

                            } catch (UnsupportedEncodingException | JSONException e) {
                                e.printStackTrace();
                            }
                            // This runs after the try, so the progress dialog is dismissed and the
                            // confirmation is shown even if parsing or the insert failed.
                            new Thread(() -> runOnUiThread(() -> {
                                progress.dismiss();

                                new AlertDialog.Builder(context)
                                        .setTitle("Richiesta inviata")
                                        .setMessage("L'utente monitorato dovrà confermare il collegamento" +
                                                "cliccando sul link di conferma arrivato alla mail specificata")
                                        // A null listener allows the button to dismiss the dialog and take no further action.
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();

                            })).start();
                        }


                        // Returns the status code as the result string for the success listener,
                        // which logs it.
                        return Response.success(status_code,
                                HttpHeaderParser.parseCacheHeaders(response));
                    }


                };


                queue.add(sr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty text, or text that does not match Patterns.EMAIL_ADDRESS, sets an error on the
     * field and returns false. For example, "name@" fails. A valid address clears any earlier
     * error.
     */
    public boolean validate() {

        boolean valid = true;

        String email = et_mail_monitorato.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            et_mail_monitorato.setError("specificare indirizzo valido");
            valid = false;
        } else {
            et_mail_monitorato.setError(null);
        }


        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button reopens the main activity and clears this task's activities rather than
        // finishing this screen only.
        if (id == android.R.id.home) {
            startActivity(new Intent(this, MainNavDrActivity.class));
            finishAffinity();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
