/*
 * Shows health headlines for the device's country. It builds a query URL from the locale's country
 * code and sends a GET through the shared queue from LaravelApiRequest. On reply it parses the
 * "articles" array into six parallel lists, which feed an AdapterNews bound to the list view. An
 * ad banner is set up next to the list, and request or parse failures are only logged.
 */
package com.dorrotra.colombo.cartellaclinica.navdrawer.ui.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.adapters.AdapterNews;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class newsFragment extends Fragment {

AdapterNews adapterNews;
    private static ListView lst_news;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // Two-letter region code of the current locale, for example "IT" on a device set to Italy.
        String country =getResources().getConfiguration().locale.getCountry();


        AdView mAdView = view.findViewById(R.id.adView);
        SupportClass.createAd(getContext(), mAdView);
        RequestQueue requestQueue;
        requestQueue = LaravelApiRequest.getRequestQueue(getContext());
        // The base address can be overridden with the system property news.url; with the locale
        // above the query asks for top headlines with country=IT and category=health.
        String url =System.getProperty("news.url", "https://newsapi.org/v2/")+"top-headlines?country="+country+"&category=health&apiKey=YOUR_NEWSAPI_KEY";
        lst_news=view.findViewById(R.id.lst_news);
        // The six lists are filled in step, so index i in every list describes the same article.
        ArrayList<String> arr_titles= new ArrayList<>();
        ArrayList<String> arr_images =new ArrayList<>();
        ArrayList<String> arr_auts =new ArrayList<>();
        ArrayList<String> arr_desc =new ArrayList<>();
        ArrayList<String> arr_dates =new ArrayList<>();
        ArrayList<String> arr_urls =new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley delivers this callback on the main thread, so the list view
                            // can be touched directly here.
                            JSONArray jArray=new JSONObject(response).getJSONArray("articles");
                            // getString throws when an article lacks any of these keys; the catch
                            // below then skips the remaining articles, and no adapter is set from
                            // this response.
                            for (int i=0;i<jArray.length();i++){
                                JSONObject jO = jArray.getJSONObject(i);
                                JSONObject s =jO.getJSONObject("source");
                                arr_titles.add(jO.getString("title"));
                                arr_images.add(jO.getString("urlToImage"));
                                arr_auts.add(s.getString("name"));
                                arr_desc.add(jO.getString("description"));
                                arr_dates.add(jO.getString("publishedAt"));
                                arr_urls.add(jO.getString("url"));
                            }
                            // A new adapter is built from the filled lists. The lists are created
                            // anew in each onCreateView, so a recreated view starts empty.
                            adapterNews = new AdapterNews(getContext(),arr_titles,arr_images,arr_auts,arr_desc,arr_dates,arr_urls);
                            lst_news.setAdapter(adapterNews);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The raw body is logged whether or not parsing succeeded.
                        Log.d("TAG", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures only reach the log, and the list is left as it was.
                Log.d("TAG",error.toString());
            }
        });

        // The request is queued asynchronously, so the view is returned at once and the list fills
        // in when the reply arrives.
        requestQueue.add(stringRequest);
        return view;
    }
}
