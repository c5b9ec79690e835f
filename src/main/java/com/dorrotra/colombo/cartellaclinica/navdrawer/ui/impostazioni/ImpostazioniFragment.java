package com.dorrotra.colombo.cartellaclinica.navdrawer.ui.impostazioni;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.dorrotra.colombo.cartellaclinica.R;

/**
 * Fragment delle impostazioni (res/xml/impostazioni.xml), salvate nelle SharedPreferences
 * di default lette da SharedPreferencesManager: tema scuro, sblocco biometrico,
 * ordinamento delle liste e acquisto della rimozione degli annunci.
 */
public class ImpostazioniFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.impostazioni, rootKey);
    }

    /**
     * The listener is registered only while the screen is in the foreground. onPause removes it,
     * so changes made elsewhere never recreate an Activity that is not showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregister before super.onPause, mirroring onResume, which registers after
        // super.onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Il tema viene letto in onCreate: ricrea l'Activity per applicarlo subito
        if ("darktheme".equals(key)) {
            // Only the dark-theme key needs the Activity rebuilt. Other keys are just saved.
            requireActivity().recreate();
        }
    }
}
