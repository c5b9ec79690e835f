/*
 * Signs a user in against the backend with an email and password posted through a shared Volley
 * queue. The click handler validates the email, shows a progress dialog, and picks the outcome
 * from a status_code field in the JSON body: an error toast, the email-confirmation screen, or
 * success. On success the access token is saved to shared preferences before a second, authorised
 * request for the current user is queued. That request's parsing step copies id, name, surname and
 * email into the local user table, while the activity marks the session as logged in and closes
 * without waiting for it.
 */
package com.dorrotra.colombo.cartellaclinica.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.extra.UrlRichieste;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Button btn_login;
    Button btn_registrazione;
    TextInputEditText et_psw, et_usr;
    /**
     * The field has the same name as its type, so inside this class dbHelper refers to this
     * instance, which the profile request below writes through.
     */
    dbHelper dbHelper;
    /**
     * Kept so the lambdas and anonymous request classes below can reach the activity for toasts
     * and preference access.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout is inflated with the theme the user chose.
        setTheme(SupportClass.getThemeFromPreferences(this));
        setContentView(R.layout.activity_login);

        //mostriamo il tasto indietro nella action bar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        context = this;
        btn_login = findViewById(R.id.btn_login);
        //usiamo il btn_registrazione per andare alla schermata di registrazione dell'account
        btn_registrazione = findViewById(R.id.btn_registrazione);
        et_psw = findViewById(R.id.password);
        et_usr = findViewById(R.id.username);

        dbHelper = new dbHelper(this);

        btn_login.setOnClickListener(v -> {

            // Only the email format is checked here; the password is sent exactly as typed, even
            // if empty.
            if (validate()) {
                ProgressDialog progressDialog;
                // Each path through the two listeners below dismisses this dialog, including a
                // body that fails to parse as JSON.
                progressDialog = ProgressDialog.show(this,
                        "Caricamento", "un secondo...");
                Objects.requireNonNull(progressDialog.getWindow()).setGravity(Gravity.CENTER);

                RequestQueue queue = LaravelApiRequest.getRequestQueue(LoginActivity.this);

                // nella richiesta builder viene posto il body parameters
                StringRequest MyStringRequest = new StringRequest(Request.Method.POST,
                        LaravelApiRequest.url + "login",
                        response -> {
                            // response
                            try {
                                // Volley hands only successful HTTP responses to this listener, so
                                // the outcome is read from the body's status_code field; a value
                                // other than 500, 200 or 403 closes the dialog and leaves the
                                // screen open with no message.
                                JSONObject obj = new JSONObject(response);
                                progressDialog.dismiss();

                                if (obj.getInt("status_code") == 500) {
                                    Toast.makeText(context, "User e password errati o non registrati", Toast.LENGTH_LONG).show();
                                } else if (obj.getInt("status_code") == 200) {

                                    String token = "";
                                    try {
                                        token = obj.getString("access_token");
                                        //ad ogni nuova richiesta facciamo un update dell'access token precedentemente memorizzato
                                        SharedPreferencesManager.setInstance(context, "token", token);
                                        updateIdUtenteWithGetMe();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The profile request runs asynchronously, so the user is
                                    // marked logged in and the activity finishes before the local
                                    // user row is necessarily updated.
                                    MainNavDrActivity.setLoggato(LoginActivity.this, true);
                                    finish();

                                } else if (obj.getInt("status_code") == 403) {
                                    startActivity(new Intent(LoginActivity.this, ConfirmEmailActivity.class));
                                    finish();
                                }

                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        },
                        error -> {
                            // error
                            progressDialog.dismiss();
                            // Network and HTTP errors are only logged; the user sees the dialog
                            // close with no message.
                            Log.d("RESPONSE", error.toString());
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("email", Objects.requireNonNull(et_usr.getText()).toString());
                        params.put("password", Objects.requireNonNull(et_psw.getText()).toString());

                        return params;
                    }
                };
                queue.add(MyStringRequest);
            }

        });

        btn_registrazione.setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, RegistrazioneActivity.class));
            finish();
        });
    }

    /**
     * Fetches the signed-in user with a bearer-token GET; all useful work happens in
     * parseNetworkResponse on Volley's worker thread, and the listeners only log the result.
     */
    private void updateIdUtenteWithGetMe() {

        //eseguiamo la get me per poter prendere l'id utente e memorizzare
        //l'indirizzo email
        RequestQueue queue = LaravelApiRequest.getRequestQueue(this);

        StringRequest getMeRequest = new StringRequest(
                Request.Method.GET, UrlRichieste.getMe,
                response -> Log.i("LOG_RESPONSE", response),
                error -> Log.e("LOG_RESPONSE", error.toString())
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The status code becomes text, e.g. 200 gives "200"; any other successful code,
                // such as 204 giving "204", skips the database write and is simply logged.
                String tempResponse = "";
                if (response != null) {
                    tempResponse = String.valueOf(response.statusCode);
                }
                if (tempResponse.equals("200")) {
                    String stringUserDataResponse;
                    try {
                        // Decodes the body with the charset named in the response headers, or
                        // Volley's default when none is given.
                        stringUserDataResponse = new String(
                                response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        JSONObject userDataResponse = new JSONObject(stringUserDataResponse);
                        String id_utente, nome, cognome, email;

                        // getString throws on any missing key, so the update below runs only when
                        // all four values are present; otherwise nothing is written.
                        id_utente = userDataResponse.getString("id");
                        nome = userDataResponse.getString("name");
                        cognome = userDataResponse.getString("cognome");
                        email = userDataResponse.getString("email");
                        String[] valoriId = new String[]{id_utente, nome, cognome, email};
                        Log.e("LOG_id_utente", valoriId[0]);
                        String[] campiId = new String[]{"id_utente", "nome", "cognome", "email"};
                        // Column names and values are paired by array position, so both arrays
                        // must keep the same order.
                        dbHelper.update("user", campiId, valoriId, null, null);
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The listener receives only the status text, never the user data, which has
                // already been saved above.
                return Response.success(tempResponse,
                        HttpHeaderParser.parseCacheHeaders(Objects.requireNonNull(response)));
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The token is read each time headers are built, so it reflects the value stored
                // just before this request was queued.
                params.put("Authorization", "Bearer " + SharedPreferencesManager.getInstanceString(context, "token"));
                return params;
            }
        };
        queue.add(getMeRequest);
    }

    public boolean validate() {
        boolean valid = true;

        String email = Objects.requireNonNull(et_usr.getText()).toString();

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            et_usr.setError("specificare indirizzo valido");
            valid = false;
        } else {
            // Clears an error left by an earlier failed attempt once the email is valid.
            et_usr.setError(null);
        }
        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a declared parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
