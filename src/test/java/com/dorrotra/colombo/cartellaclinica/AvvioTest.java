/*
 * Checks a freshly started MainNavDrActivity: every drawer item, every boom-menu item, the drug
 * catalogue import and the upgrade of a version-2 database. @Before prepares the host and builds a
 * new activity for each test. Started activities are read from the Robolectric shadow's queue, and
 * each getNextStartedActivity call removes the oldest entry. That is why some reads only drain the
 * queue.
 */
package com.dorrotra.colombo.cartellaclinica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dorrotra.colombo.cartellaclinica.allerigie.AllerigaActivity;
import com.dorrotra.colombo.cartellaclinica.auth.LoginActivity;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.esami.EsameActivity;
import com.dorrotra.colombo.cartellaclinica.farmaco.FarmacoActivity;
import com.dorrotra.colombo.cartellaclinica.glicemia.GlicemiaActivity;
import com.dorrotra.colombo.cartellaclinica.interventi.InterventiActivity;
import com.dorrotra.colombo.cartellaclinica.moduloEmergenza.InfoActivity;
import com.dorrotra.colombo.cartellaclinica.monitoring.CollegamentoActivity;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;
import com.dorrotra.colombo.cartellaclinica.pressioni.PressioneActivity;
import com.dorrotra.colombo.cartellaclinica.vaccini.VacciniActivity;
import com.dorrotra.colombo.cartellaclinica.visite.VisitaActivity;
import com.google.android.material.navigation.NavigationView;
import com.nightonke.boommenu.BoomMenuButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

    private MainNavDrActivity activity;

    @Before
    public void avvia() {
        Avvio.preparaHost();
        activity = Robolectric.buildActivity(MainNavDrActivity.class).setup().get();
        // Lets the posted startup work finish before any test looks at the navigation state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuLateraleRaggiungeOgniDestinazione() {
        assertNotNull(activity.getSupportActionBar());
        // The first start is LoadingActivity. Reading it also removes it from the queue, so the
        // reads further down see only the drawer's own starts.
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        // nav_profilo is where navigation starts.
        assertEquals(R.id.nav_profilo, nav.getCurrentDestination().getId());

        NavigationView menu = activity.findViewById(R.id.nav_view);
        // These items change the fragment destination. nav_profilo is last, so the loop also shows
        // that returning to the start destination works and leaves the app there.
        for (int id : new int[]{R.id.nav_cartella, R.id.nav_scorta, R.id.nav_assunzioni, R.id.nav_calendario,
                R.id.nav_news, R.id.nav_setting, R.id.nav_profilo}) {
            menu.getMenu().performIdentifierAction(id, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(id, nav.getCurrentDestination().getId());
        }
        // These items start an activity instead of changing the destination. HashMap order does
        // not matter, because each item's start is read right after its own click.
        Map<Integer, Class<?>> attivita = new HashMap<>();
        attivita.put(R.id.nav_account, LoginActivity.class);
        attivita.put(R.id.nav_emergengyform, InfoActivity.class);
        attivita.put(R.id.nav_monitoring, CollegamentoActivity.class);
        for (Map.Entry<Integer, Class<?>> voce : attivita.entrySet()) {
            menu.getMenu().performIdentifierAction(voce.getKey(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(voce.getValue().getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void boomMenuApreOgniScheda() {
        // The index is the item's position in the boom menu. Slot 0 is null because item 0 opens
        // the emergency-contact dialog rather than an activity (see
        // CartellaTest.contattoEmergenza), so the loop starts at 1.
        Class<?>[] schede = {null, AllerigaActivity.class, EsameActivity.class, PressioneActivity.class,
                VisitaActivity.class, InterventiActivity.class, FarmacoActivity.class, VacciniActivity.class,
                GlicemiaActivity.class};
        BoomMenuButton bmb = activity.findViewById(R.id.bmb);
        // Drops the LoadingActivity start, so the first intent read in the loop belongs to a boom
        // item.
        shadowOf(activity).getNextStartedActivity();
        for (int i = 1; i < schede.length; i++) {
            // Each pass clicks the button again and takes the newest alert dialog as the list of
            // items just shown.
            bmb.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(i);
            Intent aperta = shadowOf(activity).getNextStartedActivity();
            assertEquals(schede[i].getName(), aperta.getComponent().getClassName());
        }
    }

    @Test
    public void importaIlCatalogoFarmaci() throws InterruptedException {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Idles the main looper for up to 10000 ms until LoadingActivity is finishing. The result
        // of attendi is not asserted, so a timeout only shows up as failed row checks below.
        Strumenti.attendi(loading::isFinishing, 10000);

        Cursor c = new dbHelper(activity).rawQuery("SELECT nome, forma_farmaceutica, modalita_somministrazione, quantita_unita FROM farmaco");
        Map<String, String> righe = new HashMap<>();
        while (c.moveToNext()) {
            // Rows are keyed by name, so a duplicate name would shrink the map below 12. A NULL
            // column is concatenated as the text "null", as the OKI and AULIN rows expect for the
            // quantity.
            righe.put(c.getString(0), c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        c.close();
        assertEquals(12, righe.size());
        assertEquals("Solida|Orale|20", righe.get("TACHIPIRINA 500 MG COMPRESSE"));
        assertEquals("Solida|Rettale|10", righe.get("TACHIPIRINA 1000 MG SUPPOSTE"));
        assertEquals("Granulato|Orale|null", righe.get("OKI 80 MG GRANULATO"));
        assertEquals("Polvere|Orale|null", righe.get("AULIN 100 MG POLVERE PER SOSPENSIONE ORALE"));
        assertEquals("Liquida|Oftalmico|null", righe.get("VISUMETAZONE 0,1% COLLIRIO"));
        assertEquals("Liquida|Parenterale|null", righe.get("BENTELAN 4 MG/2 ML SOLUZIONE INIETTABILE"));
        assertEquals("Semisolida|Dermatologico|null", righe.get("FOILLE UNGUENTO"));
        assertEquals("Gassosa|Respiratorio|null", righe.get("CLENIL 0,8 MG/2 ML SOSPENSIONE DA NEBULIZZARE"));
        assertEquals("Cerotti|Cerotti|null", righe.get("TRANSTEC 35 MCG/H CEROTTI"));
    }

    @Test
    public void aggiornaIlDatabaseDellaVersione2() {
        // installata la versione 2: esami e visite senza file, pressione senza bpm, scorta senza periodicità
        activity.deleteDatabase("cartella.db");
        // Builds the file as version 2 left it: each of the five tables with just one column, and
        // no vaccini or glicemia tables.
        SQLiteDatabase vecchio = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("cartella.db"), null);
        for (String tabella : new String[]{"esami (titolo TEXT)", "visite (titolo TEXT)", "pressione (minima TEXT)",
                "farmacoPosseduto (cod_farmaco TEXT)", "user (id_utente TEXT)"}) {
            vecchio.execSQL("CREATE TABLE " + tabella);
        }
        // A user row with id '0', so the test can check that the upgrade replaces it.
        vecchio.execSQL("INSERT INTO user VALUES ('0')");
        // Marking the file as version 2 lets the dbHelper opened below find an older schema than
        // the current one.
        vecchio.setVersion(2);
        vecchio.close();

        dbHelper db = new dbHelper(activity);
        // The cursors are only created and closed. SQLite refuses a query that names a missing
        // column or table, so running these proves that file, pdf, bpm and periodicita were added
        // and that vaccini and glicemia exist.
        db.rawQuery("SELECT e.file, e.pdf, v.file, v.pdf, p.bpm, f.periodicita FROM esami e, visite v, pressione p, farmacoPosseduto f").close();
        db.rawQuery("SELECT * FROM vaccini, glicemia").close();
        Cursor utente = db.rawQuery("SELECT id_utente FROM user");
        utente.moveToFirst();
        // The upgrade must have replaced the '0' placeholder with a different user id.
        assertNotEquals("0", utente.getString(0));
        utente.close();
    }
}
