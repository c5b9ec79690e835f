/*
 * Handles a link that asks the user to accept a monitoring request. onCreate reads the "id" and
 * "monitorato" query parameters from the Intent's data URI and logs them. The accept button is
 * enabled and tinted only when the user is logged in. A click POSTs to accettamonitoraggio/{id}
 * through LaravelApiRequest with an empty response callback. apiGetMe is a separate GET helper
 * that writes either the response or the error text into textView.
 */
package com.dorrotra.colombo.cartellaclinica.monitoring;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.util.HashMap;
import java.util.Map;

public class AccettaMonitoringActivity extends AppCompatActivity {

    TextView textView;
    Button btn_accetta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(this));
        setContentView(R.layout.activity_accetta_monitoring);

        textView = findViewById(R.id.text);
        btn_accetta = findViewById(R.id.button11);

        // String.valueOf turns an absent parameter into the text "null", so Log.d always receives
        // a non-null message. A missing data URI throws inside this block, and the catch absorbs
        // it.
        try {
            Uri uri = getIntent().getData();
            String id = String.valueOf(uri.getQueryParameter("id"));
            Log.d("EXTRA", id);
            String monitorato = String.valueOf(uri.getQueryParameter("monitorato"));
            Log.d("EXTRA", monitorato);

        } catch (Exception ie) {
            ie.printStackTrace();
        }

        // Only logged-in users get the primary tint and clickability here. Other users keep the
        // layout's appearance.
        if (MainNavDrActivity.isLoggato(this)) {
            btn_accetta.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
            btn_accetta.setClickable(true);
        }

        // The id is read again from the Intent at click time and URL-encoded, so it stays one path
        // segment. For example, "a/b" is sent as "a%2Fb". The response callback does nothing with
        // the result.
        btn_accetta.setOnClickListener(v -> LaravelApiRequest.request(response -> {
        }, AccettaMonitoringActivity.this, "accettamonitoraggio/" + Uri.encode(getIntent().getData().getQueryParameter("id")), null, Request.Method.POST));
        btn_accetta.setClickable(MainNavDrActivity.isLoggato(this)); // setOnClickListener lo rende sempre cliccabile


    }


    /**
     * Sends a GET with Authorization, Accept and Content-Type headers added through getHeaders.
     * The result is shown asynchronously in textView.
     */
    private void apiGetMe() {
        RequestQueue queue = LaravelApiRequest.getRequestQueue(this);
        String url = "https://laravel-server.example/api/me";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    // Math.min keeps substring inside the string's bounds. A 120-character
                    // response is shown whole, and a 900-character one is cut at 500.
                    @Override
                    public void onResponse(String response) {
                        // Display the first 500 characters of the response string.
                        textView.setText("Response is: " + response.substring(0, Math.min(500, response.length())));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error's toString is appended directly after the fixed message, with no
                // separator.
                textView.setText("That didn't work!".concat(error.toString()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer YOUR_API_TOKEN");
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
}
