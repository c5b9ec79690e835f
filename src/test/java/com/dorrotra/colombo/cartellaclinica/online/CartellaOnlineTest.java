/*
 * Covers the clinical record sections while the user is logged in online: each form sends its save
 * to the server, the record screen lists one card per saved entry, and edits reach the server
 * through the card's popup menu. Helpers open activities from a class or from an Intent, fill
 * fields given as id/text pairs, press the check menu item, and read the result dialog's message
 * before dismissing it. One test points the API URL at a closed port to check the error path.
 * Another follows a drug reminder from creation, through the calendar, to the actions on its
 * notification. The static vista carries the detail activity opened by the last modifica call into
 * the assertions that follow it.
 */
package com.dorrotra.colombo.cartellaclinica.online;

import static com.dorrotra.colombo.cartellaclinica.online.Online.scrivi;
import static com.dorrotra.colombo.cartellaclinica.Strumenti.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.allerigie.AllerigaActivity;
import com.dorrotra.colombo.cartellaclinica.esami.EsameActivity;
import com.dorrotra.colombo.cartellaclinica.extra.CustomDialogClass;
import com.dorrotra.colombo.cartellaclinica.farmaco.FarmacoActivity;
import com.dorrotra.colombo.cartellaclinica.farmaco.NotificationActivity;
import com.dorrotra.colombo.cartellaclinica.glicemia.GlicemiaActivity;
import com.dorrotra.colombo.cartellaclinica.interventi.InterventiActivity;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;
import com.dorrotra.colombo.cartellaclinica.pressioni.PressioneActivity;
import com.dorrotra.colombo.cartellaclinica.vaccini.VacciniActivity;
import com.dorrotra.colombo.cartellaclinica.visite.VisitaActivity;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CartellaOnlineTest {

    /**
     * Text of the result dialog after a successful save.
     */
    private static final String OK = "Inserimento effettuato";
    private static Activity vista;   // il dettaglio aperto dall'ultima modifica

    @SuppressWarnings("unchecked")
    private static Activity apri(Object cosa) throws Exception {
        // Accepts either an activity class or an Intent already started by the app, so detail and
        // edit screens keep their extras; the class to build is read back from the Intent's
        // component.
        Intent intent = cosa instanceof Intent ? (Intent) cosa : new Intent(RuntimeEnvironment.getApplication(), (Class<?>) cosa);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Apre la scheda e ne sceglie il tipo (voce dello spinner). */
    private static Activity conTipo(Class<?> scheda, int spinner, int voce) throws Exception {
        // The index counts from zero over the spinner's entries.
        Activity a = apri(scheda);
        ((Spinner) a.findViewById(spinner)).setSelection(voce);
        return a;
    }

    /** Compila i campi (id, testo, ...), preme la spunta; restituisce il messaggio di CustomDialogClass e preme OK. */
    private static String salva(Activity a, Object... campi) throws Exception {
        // Fields come as alternating id and text, so the argument count must be even.
        for (int i = 0; i < campi.length; i += 2)
            scrivi(a, (Integer) campi[i], (String) campi[i + 1]);
        // The dialog on screen before saving is remembered, so the wait below can tell the new
        // result dialog from an older one.
        Dialog prima = ShadowDialog.getLatestDialog();
        // Runs pending main-looper work first, so a spinner selection reaches its listener before
        // the save reads it.
        shadowOf(Looper.getMainLooper()).idle();   // il layout comunica la scelta degli spinner
        shadowOf(a).clickMenuItem(R.id.check);
        // Waits up to 5000 ms for a new CustomDialogClass, since the dialog appears only after the
        // server replies.
        assertTrue(Strumenti.attendi(() -> ShadowDialog.getLatestDialog() != prima
                && ShadowDialog.getLatestDialog() instanceof CustomDialogClass, 5000));
        Dialog esito = ShadowDialog.getLatestDialog();
        String messaggio = String.valueOf(((TextView) esito.findViewById(R.id.tvTEst)).getText());
        esito.findViewById(R.id.btn_ok).performClick();
        return messaggio;
    }

    /** Le card della cartella per titolo, tutte disposte (la lista alta quanto serve). */
    private static Map<String, View> card(RecyclerView lista) {
        // A 20000 px height lets RecyclerView lay out every card at once; at a normal height only
        // the visible cards would be children, and the seven-card count below would not be
        // reached.
        lista.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 20000);
        Map<String, View> card = new LinkedHashMap<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView titolo = lista.getChildAt(i).findViewById(R.id.tvItem);
            // Rows without a tvItem title are skipped; keys are titles, so two cards with the same
            // title keep only the later one, and LinkedHashMap keeps the on-screen order that the
            // test compares.
            if (titolo != null) card.put(titolo.getText().toString(), lista.getChildAt(i));
        }
        return card;
    }

    /** Dalla card: modifica (menu della card) e salva (PUT); poi il dettaglio (tocco sulla card) mostra il nuovo valore. */
    private static Activity modifica(MainNavDrActivity main, String voce, int campo, String nuovo, int campoDettaglio) throws Exception {
        // The card is clicked first only to capture the detail Intent; the detail is opened after
        // the save, so it loads the updated value.
        View card = card(main.findViewById(R.id.recyclerview)).get(voce);
        card.performClick();
        Intent dettaglio = shadowOf(main).getNextStartedActivity();
        card.findViewById(R.id.img_menu).performClick();
        // The popup item with this id is the one that starts the edit activity opened on the next
        // line.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_add_to_itinerary, 0);
        Activity modifica = apri(shadowOf(main).getNextStartedActivity());
        // Waits until the edit form has been filled with the current value loaded from the server.
        assertTrue(Strumenti.attendi(() -> testo(modifica, campo).equals(voce), 5000));
        assertEquals(OK, salva(modifica, campo, nuovo));
        vista = apri(dettaglio);
        assertTrue(Strumenti.attendi(() -> testo(vista, campoDettaglio).equals(nuovo), 5000));
        // Returns the edit activity so callers can check its other fields, such as the date.
        return modifica;
    }

    @Test
    public void inserisceElencaEModifica() throws Exception {
        Strumenti.avviaServer();
        Online.accedi("cartella@prova.it");
        // One entry for each of the seven sections, in this order, which the card list below must
        // keep; the spinner index chosen here reappears later as the type shown in the detail.
        assertEquals(OK, salva(conTipo(AllerigaActivity.class, R.id.txt_tipologia, 3), R.id.et_titolo, "Polline"));
        assertEquals(OK, salva(apri(EsameActivity.class), R.id.et_titolo, "Emocromo", R.id.et_data, "10/05/2024"));
        assertEquals(OK, salva(apri(VisitaActivity.class), R.id.et_titolo, "Controllo", R.id.et_data, "11/05/2024"));
        assertEquals(OK, salva(conTipo(InterventiActivity.class, R.id.txt_tipologia, 1), R.id.et_titolo, "Appendicectomia", R.id.et_data, "12/05/2024"));
        // The pressure card is titled maximum/minimum, so 120 and 80 give "120/80".
        assertEquals(OK, salva(apri(PressioneActivity.class), R.id.et_data, "13/05/2024", R.id.et_minima, "80", R.id.et_massima, "120"));
        assertEquals(OK, salva(apri(VacciniActivity.class), R.id.et_patologia, "Tetano", R.id.et_data, "14/05/2024"));
        assertEquals(OK, salva(conTipo(GlicemiaActivity.class, R.id.sp_tipo, 2), R.id.et_valore, "95", R.id.et_data, "15/05/2024"));

        MainNavDrActivity main = Online.schermata(R.id.nav_cartella);
        // Polls until all seven cards have been loaded from the server.
        assertTrue(Strumenti.attendi(() -> card(main.findViewById(R.id.recyclerview)).size() == 7, 5000));
        assertEquals(Arrays.asList("Polline", "Emocromo", "Controllo", "Appendicectomia", "120/80", "Tetano", "95"),
                Arrays.asList(card(main.findViewById(R.id.recyclerview)).keySet().toArray()));

        // la modifica riceve la data del server come la scrive DateDialog; il tipo resta, e il dettaglio lo mostra
        modifica(main, "Polline", R.id.et_titolo, "Polline di betulla", R.id.et_titolo);
        // The type chosen at insert survives the edit and is shown in the detail.
        assertEquals("Da contatto", testo(vista, R.id.et_tipologia));
        assertEquals("10/05/2024", testo(modifica(main, "Emocromo", R.id.et_titolo, "Emocromo completo", R.id.et_titolo), R.id.et_data));
        assertEquals("12/05/2024", testo(modifica(main, "Appendicectomia", R.id.et_titolo, "Appendicite", R.id.et_titolo), R.id.et_data));
        assertEquals("Ortopedico", testo(vista, R.id.txt_tipologia));
        // The glucose card is titled by its value, and its detail shows the value in tv_valore
        // rather than in the edited field.
        assertEquals("15/05/2024", testo(modifica(main, "95", R.id.et_valore, "110", R.id.tv_valore), R.id.et_data));
        assertEquals("Postprandiale", testo(vista, R.id.tv_tipo));
    }

    @Test
    public void serverNonRaggiungibile() throws Exception {
        // l'utente è loggato ma all'indirizzo del backend non risponde nessuno
        MainNavDrActivity.setLoggato(RuntimeEnvironment.getApplication(), true);
        String url = LaravelApiRequest.url;
        // Binding port 0 takes a free port, and closing the socket at the end of the try leaves
        // nobody listening there, so connections to it are refused.
        try (ServerSocket chiuso = new ServerSocket(0)) {
            LaravelApiRequest.url = "http://127.0.0.1:" + chiuso.getLocalPort() + "/api/";
        }
        // The finally block restores the shared static URL, so later tests reach the server again.
        try {
            Activity a = apri(PressioneActivity.class);
            // The failed save shows the generic error message, and the form is not finished.
            assertEquals("Ops, qualcosa è andato storto", salva(a, R.id.et_data, "13/05/2024", R.id.et_minima, "80", R.id.et_massima, "120"));
            assertFalse(a.isFinishing());
        } finally {
            LaravelApiRequest.url = url;
        }
    }

    /**
     * Reads the reminders with the stored token; a JSON failure is rethrown unchecked so this
     * method can be called inside the lambdas passed to attendi.
     */
    private static JSONArray promemoria() {
        try {
            return new JSONArray(Online.leggi(LaravelApiRequest.url + "promemoria"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** NotificationActivity con gli extra del promemoria, come li porta la notifica. */
    private static Activity notifica(JSONObject p) throws Exception {
        return apri(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("id_promemoria", p.getString("id")).putExtra("data_ora", p.getString("data_ora"))
                .putExtra("dose", p.getString("dose")).putExtra("nome_farmaco", p.getString("nome_farmaco")));
    }

    @Test
    public void promemoriaCalendarioENotifica() throws Exception {
        Strumenti.avviaServer();
        Online.accedi("promemoria@prova.it");

        // farmaco con promemoria ogni ora dalle 11 alle 13 (escluse): un POST a promemoria per assunzione, alle 11 e alle 12
        Activity f = apri(FarmacoActivity.class);
        scrivi(f, R.id.my_autocomplete, "TACHIPIRINA");
        scrivi(f, R.id.et_qtascorta, "20");
        f.findViewById(R.id.switch1).performClick();
        scrivi(f, R.id.et_dosaggio, "1 compressa");
        scrivi(f, R.id.et_data, "15/03/2030");
        scrivi(f, R.id.et_ora, "11:00");
        scrivi(f, R.id.et_data_fino, "15/03/2030");
        scrivi(f, R.id.et_ora_fino, "13:00");
        // Saving finishes the form at once while the reminders are posted afterwards, so their
        // count is polled.
        shadowOf(f).clickMenuItem(R.id.check);
        assertTrue(f.isFinishing());
        assertTrue(Strumenti.attendi(() -> promemoria().length() == 2, 5000));
        // The server stores each reminder time as year-month-day and hours:minutes:seconds.
        assertEquals("2030-03-15 11:00:00", promemoria().getJSONObject(0).getString("data_ora"));

        // il calendario li mostra in quel giorno, una volta ciascuno
        CompactCalendarView calendario = Online.schermata(R.id.nav_calendario).findViewById(R.id.compactcalendar_view);
        Date giorno = new SimpleDateFormat("dd/MM/yyyy").parse("15/03/2030");
        // The result of this wait is ignored: it only gives the calendar up to 3000 ms to add any
        // extra events, so the exact count of two below would catch duplicates.
        Strumenti.attendi(() -> calendario.getEvents(giorno).size() > 2, 3000);
        assertEquals(2, calendario.getEvents(giorno).size());
        assertEquals("TACHIPIRINA", calendario.getEvents(giorno).get(0).getData());
        // The event time, formatted in the default time zone, gives the hour the reminder was set
        // for.
        assertEquals("11:00", new SimpleDateFormat("HH:mm").format(new Date(calendario.getEvents(giorno).get(0).getTimeInMillis())));

        // notifica del primo: conferma (DELETE)
        JSONArray lista = promemoria();
        Activity n = notifica(lista.getJSONObject(0));
        assertEquals("TACHIPIRINA", testo(n, R.id.tv_nomefarmaco));
        n.findViewById(R.id.btn_conferma).performClick();
        // The confirmation toast uses the app's string resource, so the text is read from the
        // activity.
        assertTrue(Strumenti.attendi(() -> n.getString(R.string.assunzione_confermata).equals(ShadowToast.getTextOfLatestToast()), 5000));

        // notifica del secondo: posticipa di 30 minuti (PUT)
        Activity p = notifica(lista.getJSONObject(1));
        scrivi(p, R.id.et_minuti, "30");
        p.findViewById(R.id.btn_posticipa).performClick();
        // Postponing the 12:00 reminder by 30 minutes gives 12:30; only one reminder is left
        // because the first was deleted.
        assertTrue(Strumenti.attendi(() -> promemoria().toString().contains("2030-03-15 12:30:00"), 5000));
        assertEquals(1, promemoria().length());
    }
}
