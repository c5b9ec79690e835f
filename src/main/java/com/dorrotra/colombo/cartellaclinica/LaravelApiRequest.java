/*
 * Sends JSON calls to a REST backend through one shared Volley queue, and converts dates between
 * day-first text and the year-first form. request and requestArr build an object or array request
 * on the base url plus an endpoint, add a bearer token from shared preferences, and pass only
 * successful replies to the caller's callback. A failure only shows a dialog on the calling
 * activity.
 */
package com.dorrotra.colombo.cartellaclinica;

import android.app.Activity;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorrotra.colombo.cartellaclinica.extra.CustomDialogClass;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LaravelApiRequest {
    /**
     * Read once, when the class loads, from the api.url system property; endpoints are appended
     * with no separator added.
     */
    public static String url = System.getProperty("api.url", "https://backend.example/api/");
    private static RequestQueue requestQueue;

    //Una sola coda di richieste (e i suoi thread) per tutta l'app
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The error listener casts context to Activity, so callers must pass an Activity; errors never
     * reach the callback.
     */
    public static void request(VolleyCallback callback, Context context, String endpoint, JSONObject jsonBody,int method) {
        JsonObjectRequest request = new JsonObjectRequest(
                method,
                url + endpoint,
                jsonBody,
                callback::onSuccess,
                error -> new CustomDialogClass((Activity) context, false).show()) {
            // Volley asks for headers when it sends the request, so the token is read at that
            // point rather than when the request is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + SharedPreferencesManager.getInstanceString(context, "token"));
                return params;
            }
        };

        getRequestQueue(context).add(request);
    }
    /**
     * Same flow as request, for endpoints whose body and reply are JSON arrays.
     */
    public static void requestArr(VolleyCallbackArray callback, Context context, String endpoint, JSONArray jsonBody, int method) {
        JsonArrayRequest request = new JsonArrayRequest(
                method,
                url + endpoint,
                jsonBody,
                callback::onSuccess,
                error -> new CustomDialogClass((Activity) context, false).show()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + SharedPreferencesManager.getInstanceString(context, "token"));
                return params;
            }
        };

        getRequestQueue(context).add(request);
    }

    public interface VolleyCallback {
        void onSuccess(JSONObject result);
    }
    public interface VolleyCallbackArray {
        void onSuccess(JSONArray result);
    }


    /**
     * Turns dd/MM/yyyy into yyyy-MM-dd; unparseable text is printed, then requireNonNull throws
     * NullPointerException.
     */
    public static String et_to_date(String date){
        SimpleDateFormat input;
        input = new SimpleDateFormat("dd/MM/yyyy",Locale.ITALIAN);
        Date start_date=null;
        try{
            start_date = input.parse(date);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return  new SimpleDateFormat("yyyy-MM-dd").format(Objects.requireNonNull(start_date));
    }

    /**
     * Reverse of et_to_date, with the same behaviour on unparseable input.
     */
    public static String date_to_et(String date){
        SimpleDateFormat input;
        input = new SimpleDateFormat("yyyy-MM-dd",Locale.ITALIAN);
        Date start_date=null;
        try{
            start_date = input.parse(date);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return  new SimpleDateFormat("dd/MM/yyyy").format(Objects.requireNonNull(start_date));
    }
}
