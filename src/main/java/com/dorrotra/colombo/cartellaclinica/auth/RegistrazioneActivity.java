/*
 * Creates a new account by sending name, surname, email and password as a JSON POST to the
 * backend's register endpoint. The button handler first rejects empty fields with a toast, then
 * registra runs a field-by-field validate and, if it passes, shows a progress dialog and queues
 * the request on the shared Volley queue. The body's status_code decides the outcome: 500 shows
 * the server's message, while 201 opens the email-confirmation screen and closes this one. Volley
 * errors are matched by type to a toast.
 */
package com.dorrotra.colombo.cartellaclinica.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrazioneActivity extends AppCompatActivity {

    EditText et_nome;
    EditText et_cognome;
    EditText et_email;
    EditText et_psw;
    EditText et_psw_conferma;
    Button btn_send;
    dbHelper dbHelper;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(this));
        setContentView(R.layout.activity_registrazione);

        //mostriamo il tasto indietro nella action bar
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Stored so the response and error lambdas can show toasts and finish this activity.
        context = this;
        et_nome = findViewById(R.id.et_nome);
        et_cognome = findViewById(R.id.et_cognome);
        et_email = findViewById(R.id.et_mail);
        et_psw = findViewById(R.id.et_psw);
        et_psw_conferma = findViewById(R.id.et_psw_conferma);
        btn_send = findViewById(R.id.btn_send);

        dbHelper = new dbHelper(this);

        btn_send.setOnClickListener(view -> {

            // The confirmation field is not checked for emptiness here; validate catches it
            // instead, since an empty confirmation never equals a non-empty password.
            if (et_nome.getText().toString().equals("") || et_cognome.getText().toString().equals("") ||
                    et_email.getText().toString().equals("") || et_psw.getText().toString().equals("")) {
                Toast.makeText(this, "Riempire tutti i campi", Toast.LENGTH_SHORT).show();
            } else
                registra(et_nome.getText().toString(), et_cognome.getText().toString(), et_email.getText().toString(), et_psw.getText().toString());
        });
    }

    /**
     * Values arrive as parameters, but validate rereads the same widgets, so both reflect the
     * field contents at click time.
     */
    public void registra(String nome, String cognome, String email, String psw) {

        if (validate()) {

            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle("Registrazione");
            dialog.setMessage("Registrazione in corso...");
            dialog.show();
            RequestQueue queue = LaravelApiRequest.getRequestQueue(this);

            String url = LaravelApiRequest.url + "register";
            // This object is what JsonObjectRequest sends as the request body, serialised as JSON.
            JSONObject postData = new JSONObject();
            try {
                postData.put("name", nome);
                postData.put("cognome", cognome);
                postData.put("email", email);
                postData.put("password", psw);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, postData,
                    response -> {
                        dialog.dismiss();
                        try {
                            // Only body codes 500 and 201 act; any other value just closes the
                            // dialog and logs the response.
                            if (response.getInt("status_code") == 500) {
                                Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                            } else if (response.getInt("status_code") == 201) {
                                startActivity(new Intent(RegistrazioneActivity.this, ConfirmEmailActivity.class));
                                ((Activity) context).finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("LOG_RESPONSE", response.toString());
                    }, error -> {
                dialog.dismiss();
                // In Volley, connection failures arrive as NetworkError, HTTP 401 and 403 as
                // AuthFailureError, and other error statuses as ServerError; any other error type
                // closes the dialog with no toast and is only logged.
                if (error instanceof NetworkError) {
                    Toast.makeText(context, "Errore connessione internet.", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(context, "Server non raggiungibile", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(context, "Timed out connessione. Verificare connessione internet", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(context, "Autenticazione fallita", Toast.LENGTH_LONG).show();
                }
                Log.e("LOG_RESPONSE", error.toString());
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", nome);
                    params.put("cognome", cognome);
                    params.put("email", email);
                    params.put("password", psw);

                    return params;
                }
            };

            queue.add(jsonObjectRequest);
        }
    }

    /**
     * Every check runs even after one fails, each setting or clearing its own field error, so all
     * invalid fields are flagged at once.
     */
    public boolean validate() {

        boolean valid = true;

        String nome = et_nome.getText().toString();
        String cognome = et_cognome.getText().toString();
        String email = et_email.getText().toString();
        String psw_conferma = et_psw_conferma.getText().toString();
        String psw = et_psw.getText().toString();

        // A length under 3 fails, so "Al" is rejected and "Ada" passes; the same rule applies to
        // the surname.
        if (nome.isEmpty() || nome.length() < 3) {
            et_nome.setError("almeno 3 caratteri");
            valid = false;
        } else
            et_nome.setError(null);

        if (cognome.isEmpty() || cognome.length() < 3) {
            et_cognome.setError("almeno 3 caratteri");
            valid = false;
        } else
            et_cognome.setError(null);

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            et_email.setError("specificare indirizzo valido");
            valid = false;
        } else
            et_email.setError(null);

        // Only lengths under 4 fail, so a 4-character password such as "abcd" is accepted.
        if (psw.isEmpty() || psw.length() < 4) {
            et_psw.setError("specificare più di 4 caratteri");
            valid = false;
        } else
            et_psw.setError(null);


        // The comparison is exact and case-sensitive, so "Abcd" and "abcd" do not match.
        if (!psw_conferma.equals(psw)) {
            et_psw_conferma.setError("le password non corrispondono");
            valid = false;
        } else
            et_psw_conferma.setError(null);

        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a declared parent activity.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
