/*
 * Shows the list of drug intakes read from the local database, with a banner ad and an
 * interstitial ad. onCreateView builds the interstitial and the view. onResume shows the
 * interstitial when one is loaded and the "acquistato" preference is false. Both methods call
 * setView, which re-reads the database into four shared lists and attaches a fresh
 * AdapterAssunzioni.
 */
package com.dorrotra.colombo.cartellaclinica.navdrawer.ui.farmaci;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

import java.util.ArrayList;
import java.util.Objects;

public class AssunzioniFragment extends Fragment {

    private ListView lst_assunzioni;
    /**
     * These four lists are handed by reference to each adapter that setView creates, so they must
     * stay aligned, with index i describing the same intake in all four.
     */
    private ArrayList<String> list_nome = new ArrayList<>();
    private ArrayList<String> list_scorta = new ArrayList<>();
    private ArrayList<String> list_periodicita = new ArrayList<>();
    private ArrayList<String> list_scadenza = new ArrayList<>();

    private dbHelper dbHelper;

    InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_assunzioni, container, false);

        // Annuncio interstiziale-----------------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(Objects.requireNonNull(getContext()));
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Carica il primo annuncio.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Reloading after each close keeps an ad ready for the next onResume; without it only the
        // first loaded ad could ever be shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // Fine annuncio interstiziale-----------------------------------------------------------------------------------



        lst_assunzioni = rootView.findViewById(R.id.lst_assunzioni);

        AdView adView = rootView.findViewById(R.id.adView);
        SupportClass.createAd(getContext(), adView);


        dbHelper = new dbHelper(getContext());

        setView();

        return rootView;
    }

    @Override
    public void onResume() {
        // Show the ad (if available) when the page gets resumed.

        if (mInterstitialAd.isLoaded()) {
            //Se l'utente non ha acquistato la versione premium, viene mostrata la pubblicità, altrimenti no
            if (!SharedPreferencesManager.getInstance(getContext(), "acquistato")) {
                mInterstitialAd.show();
            }
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        // Re-reading on every resume picks up database changes made while another screen was in
        // front.
        setView();

        super.onResume();
    }

    private void setView() {
        // Clearing first is needed because setView runs on both create and resume; without it each
        // resume would append a second copy of every row.
        list_nome.clear();
        list_scorta.clear();
        list_periodicita.clear();
        list_scadenza.clear();

        Cursor cursor = dbHelper.getAssunzioni();
        while (cursor.moveToNext()) {
            list_nome.add(cursor.getString(cursor.getColumnIndex("cod_farmaco")));
            list_scorta.add(cursor.getString(cursor.getColumnIndex("quantita_scorta")));
            list_periodicita.add(cursor.getString(cursor.getColumnIndex("periodicita")));
            list_scadenza.add(cursor.getString(cursor.getColumnIndex("scadenza")));
        }

        AdapterAssunzioni adapter = new AdapterAssunzioni(Objects.requireNonNull(getContext()), list_nome, list_scorta, list_periodicita, list_scadenza);
        // una riga per ogni assunzione
        for (int i = 0; i < cursor.getCount(); ++i) {
            adapter.addItem("Row Item #" + i);
        }

        // The cursor is closed only after the loop above, which still needs its getCount.
        cursor.close();

        //Collega l'adapter alla lista
        lst_assunzioni.setAdapter(adapter);

    }


}
