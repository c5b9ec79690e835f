/*
 * Drives the settings page of the main activity: dark theme, sort order of measurements, biometric
 * unlock and the purchase that removes ads. Before each test the main activity is built, the
 * settings entry is opened from the drawer, and activities already recorded as started are
 * cleared, so each test sees only the ones it triggers. A Robolectric shadow on InterstitialAd
 * reports an ad as always loaded and counts show calls. Helpers find a preference by its title,
 * scrolling as needed, and pick an option in a list dialog by position.
 */
package com.dorrotra.colombo.cartellaclinica.profilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.dorrotra.colombo.cartellaclinica.Avvio;
import com.dorrotra.colombo.cartellaclinica.PurchaseActivity;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.biometric.BiometricActivity;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.moduloEmergenza.InfoActivity;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImpostazioniTest.InterstizialePronto.class)
public class ImpostazioniTest {

    /** Offline l'SDK non carica annunci: qui un interstiziale è sempre pronto e si contano quelli mostrati. */
    @Implements(InterstitialAd.class)
    public static class InterstizialePronto {
        /**
         * Static, so it keeps its value across tests; the test that counts resets it first.
         */
        static int mostrati;

        @Implementation
        protected boolean isLoaded() {
            // Always true, so the app's path that shows an ad runs without any network.
            return true;
        }

        @Implementation
        protected void show() {
            mostrati++;
        }
    }

    /**
     * Kept as a controller so tests reach the same activity that the setup opened.
     */
    private ActivityController<MainNavDrActivity> app;

    private static void idle() {
        // Runs the tasks queued on the main looper, such as work posted by a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void apriImpostazioni() {
        Avvio.preparaHost();
        app = Robolectric.buildActivity(MainNavDrActivity.class).setup();
        Strumenti.apriDalMenu(app.get(), R.id.nav_setting);
        shadowOf(app.get()).clearNextStartedActivities();
    }

    /** Scorre la lista delle impostazioni fino alla voce con quel titolo e la tocca. */
    private void tocca(int titolo) {
        RecyclerView lista = app.get().findViewById(R.id.recycler_view);
        String testo = app.get().getString(titolo);
        // Up to five passes, each scrolling half the list height; only children that are laid out
        // are searched, so entries further down show up after scrolling, and an AssertionError
        // naming the title is thrown if none matches.
        for (int giro = 0; giro < 5; giro++) {
            for (int i = 0; i < lista.getChildCount(); i++) {
                View voce = lista.getChildAt(i);
                TextView t = voce.findViewById(android.R.id.title);
                // contentEquals compares against any CharSequence, so styled text matches too.
                if (t != null && testo.contentEquals(t.getText())) {
                    voce.performClick();
                    idle();
                    return;
                }
            }
            lista.scrollBy(0, lista.getHeight() / 2);
        }
        throw new AssertionError("voce non trovata: " + testo);
    }

    private void scegli(int titolo, int posizione) {
        tocca(titolo);
        ListView scelte = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position is also used as a child index, so the option must be laid out on screen.
        scelte.performItemClick(scelte.getChildAt(posizione), posizione, scelte.getItemIdAtPosition(posizione));
        idle();
    }

    @Test
    public void temaScuro() {
        // The light theme is the default; toggling the option changes the current activity's theme
        // and that of activities opened later.
        assertEquals(R.style.AppThemeLightNoBar, app.get().getThemeResId());
        tocca(R.string.impostazioni_darktheme);
        assertEquals(R.style.AppThemeDarkNoBar, app.get().getThemeResId());
        assertEquals(R.style.AppThemeDark, Robolectric.buildActivity(InfoActivity.class).setup().get().getThemeResId());
    }

    @Test
    public void ordinamentoDelleMisure() {
        dbHelper db = new dbHelper(app.get());
        // Rows are inserted out of date order; with the second option chosen in both dialogs, they
        // come back newest date first, as the assertion shows.
        for (String data : new String[]{"01/03/2021", "15/03/2021", "07/03/2021"}) {
            ContentValues riga = new ContentValues();
            riga.put("data", data);
            db._insert("pressione", riga);
        }
        scegli(R.string.impostazioni_ordina_per, 1);
        scegli(R.string.impostazioni_ordina_in, 1);
        Cursor c = db.getAllPressioni();
        StringBuilder ordine = new StringBuilder();
        while (c.moveToNext()) ordine.append(c.getString(c.getColumnIndex("data"))).append(' ');
        c.close();
        assertEquals("15/03/2021 07/03/2021 01/03/2021 ", ordine.toString());
    }

    @Test
    public void sbloccoBiometrico() {
        tocca(R.string.impostazioni_sbloccobiometrico);

        // riaprendo l'app compare la richiesta dell'impronta
        MainNavDrActivity riaperta = Robolectric.buildActivity(MainNavDrActivity.class).setup().get();
        // Once the option is on, a freshly built main activity starts BiometricActivity straight
        // away.
        Intent blocco = shadowOf(riaperta).getNextStartedActivity();
        assertEquals(BiometricActivity.class.getName(), blocco.getComponent().getClassName());
        BiometricActivity sblocco = Robolectric.buildActivity(BiometricActivity.class, blocco).setup().get();
        idle();
        assertEquals("Sblocco biometrico", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // A successful authentication finishes the lock screen.
        assertTrue(sblocco.isFinishing());

        // annullata: l'app si chiude
        BiometricActivity annullato = Robolectric.buildActivity(BiometricActivity.class, blocco).setup().get();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Annulla");
        idle();
        assertTrue(annullato.isFinishing());
    }

    @Test
    public void acquistoRimuoveLaPubblicita() {
        // Reset because the counter is static and shared with other tests.
        InterstizialePronto.mostrati = 0;
        tocca(R.string.impostazioni_acquista);
        Intent apri = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), apri.getComponent().getClassName());

        // prima dell'acquisto: banner caricato dall'SDK e interstiziale mostrato
        Strumenti.apriDalMenu(app.get(), R.id.nav_assunzioni);
        AdView banner = app.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Offline the banner stays loading; it is still visible, which shows ads are on.
        assertTrue(banner.isLoading());
        // Opening this page showed one interstitial.
        assertEquals(1, InterstizialePronto.mostrati);

        PurchaseActivity negozio = Robolectric.buildActivity(PurchaseActivity.class, apri).setup().get();
        idle();
        Button compra = negozio.findViewById(R.id.mBuyButton);
        compra.performClick();
        idle();
        // Without a simulated purchase, a tap changes nothing: the button stays enabled and the
        // flag stays false.
        assertTrue(compra.isEnabled());
        assertFalse(SharedPreferencesManager.getInstance(negozio, "acquistato"));

        // After this call, the next tap completes the purchase, as the assertions below show.
        BillingClient.simulaAcquistoPerTest("removeads");
        compra.performClick();
        idle();
        assertTrue(SharedPreferencesManager.getInstance(negozio, "acquistato"));
        assertFalse(compra.isEnabled());
        assertEquals("Già acquistato", compra.getText().toString());
        assertTrue(negozio.isFinishing());
        // The shop starts the main activity again after the purchase.
        Intent riaperta = shadowOf(negozio).getNextStartedActivity();
        assertEquals(MainNavDrActivity.class.getName(), riaperta.getComponent().getClassName());

        MainNavDrActivity dopo = Robolectric.buildActivity(MainNavDrActivity.class, riaperta).setup().get();
        idle();
        // Ads stay hidden after the restart and after navigating, and the count stays at one, so
        // no new interstitial was shown.
        assertEquals(View.GONE, dopo.findViewById(R.id.adView).getVisibility());
        Strumenti.apriDalMenu(dopo, R.id.nav_assunzioni);
        assertEquals(View.GONE, dopo.findViewById(R.id.adView).getVisibility());
        assertEquals(1, InterstizialePronto.mostrati);
    }
}
