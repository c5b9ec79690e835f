/*
 * Exercises the account flows end to end against the local server: registration form checks,
 * e-mail confirmation through the link the server prints, login with its error cases, the online
 * profile page and the localized health news list. Each test drives real activities under
 * Robolectric through the Online helpers, which fill fields and press buttons. Replies from the
 * server arrive asynchronously, so results are polled with Strumenti.attendi instead of being read
 * straight after a click. Every test works with its own e-mail address, and within a test
 * registration has to come before confirmation and login.
 */
package com.dorrotra.colombo.cartellaclinica.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.auth.ConfirmEmailActivity;
import com.dorrotra.colombo.cartellaclinica.auth.LoginActivity;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountOnlineTest {

    @Before
    public void avvia() throws Exception {
        // Runs before every test, so the helpers' network calls have a server listening at the API
        // URL.
        Strumenti.avviaServer();
    }

    /**
     * String.valueOf turns a field without an error into the text "null", so the assertions
     * compare strings without a null check.
     */
    private static String errore(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    /**
     * Reads from any view, such as a list row inflated by an adapter, rather than only from an
     * activity.
     */
    private static String campo(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    /**
     * Waits up to 5000 ms, because a toast caused by a server reply shows up after the click has
     * returned; returns false on timeout so the caller's assertTrue fails.
     */
    private static boolean toast(String testo) throws InterruptedException {
        return Strumenti.attendi(() -> testo.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void registrazione() throws Exception {
        // With every field empty, the form shows a single toast instead of an error on each field.
        Online.registra("", "", "", "", "");
        assertEquals("Riempire tutti i campi", ShadowToast.getTextOfLatestToast());
        // Each value breaks its own rule: two-letter names, an address with no @, a
        // three-character password and a confirmation that differs from it.
        Activity a = Online.registra("Al", "Bo", "mario.it", "abc", "abd");
        assertEquals("almeno 3 caratteri", errore(a, R.id.et_nome));
        assertEquals("almeno 3 caratteri", errore(a, R.id.et_cognome));
        assertEquals("specificare indirizzo valido", errore(a, R.id.et_mail));
        assertEquals("specificare più di 4 caratteri", errore(a, R.id.et_psw));
        assertEquals("le password non corrispondono", errore(a, R.id.et_psw_conferma));
        // An invalid form must not start any activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // 201: ConfirmEmailActivity; il link stampato dal server conferma l'account
        String link = Online.linkDiConferma("nuovo@prova.it");
        // Opening the printed link confirms the account, and the page body is checked for the
        // confirmation word.
        assertTrue(Online.leggi(link).contains("confermato"));

        // e-mail già registrata: il messaggio del server
        Activity doppia = Online.registra("Luigi", "Verdi", "nuovo@prova.it", "segreta", "segreta");
        // These fields pass the local checks, so the request reaches the server, whose rejection
        // is shown as a toast while the user stays on the form.
        assertTrue(toast("L'indirizzo email è già registrato"));
        assertNull(shadowOf(doppia).getNextStartedActivity());
    }

    @Test
    public void accesso() throws Exception {
        // il database locale, come lo crea l'avvio dell'app
        dbHelper db = new dbHelper(RuntimeEnvironment.getApplication());
        // Creating the writable database builds the local tables that a successful login later
        // updates.
        db.getWritableDatabase();
        Activity a = Online.login("mario.rossi", Online.PSW);
        // A username that is not an address is rejected locally, before any request is sent.
        assertEquals("specificare indirizzo valido", errore(a, R.id.username));

        String link = Online.linkDiConferma("accesso@prova.it");
        // Logging in before confirmation leads to ConfirmEmailActivity; the link is read only
        // afterwards, so the later logins succeed.
        assertEquals(ConfirmEmailActivity.class.getName(), Online.aperta(Online.login("accesso@prova.it", Online.PSW)));
        Online.leggi(link);

        Online.login("accesso@prova.it", "sbagliata");
        assertTrue(toast("User e password errati o non registrati"));
        // The first activity serves here only as a Context for reading the stored logged-in flag.
        assertFalse(MainNavDrActivity.isLoggato(a));

        // accesso: userloggato e token salvati (la GET me lo usa), l'utente locale prende l'id del server
        LoginActivity ok = Online.login("accesso@prova.it", Online.PSW);
        // A successful login finishes LoginActivity once the reply arrives, so the test waits for
        // isFinishing.
        assertTrue(Strumenti.attendi(ok::isFinishing, 5000));
        assertTrue(MainNavDrActivity.isLoggato(ok));
        // The "me" endpoint, read with the token the app saved, gives the server-side id to
        // compare with the local row.
        String id = new JSONObject(Online.leggi(LaravelApiRequest.url + "me")).getString("id");
        // Polls because the local user row is updated after the login reply; the cursor is closed
        // on every attempt.
        assertTrue(Strumenti.attendi(() -> {
            Cursor c = db.getUser();
            c.moveToFirst();
            String locale = c.getString(c.getColumnIndex("id_utente"));
            c.close();
            return id.equals(locale);
        }, 5000));
    }

    @Test
    public void profiloOnline() throws Exception {
        // Registers, confirms and logs in a new user before opening the profile page from the
        // drawer.
        Online.accedi("profilo@prova.it");
        MainNavDrActivity main = Online.schermata(R.id.nav_profilo);
        // The account type label holds the kind of account and the e-mail on two lines.
        assertTrue(Strumenti.attendi(() -> "Account online\nprofilo@prova.it".equals(Strumenti.testo(main, R.id.tv_tipoaccount)), 5000));
        // accedi always registers with the same first name, which the profile shows in this field.
        assertEquals("Mario", Strumenti.testo(main, R.id.et_titolo));
    }

    @Test
    @Config(qualifiers = "it-rIT")
    public void notizieSaluteDelPaese() throws Exception {
        MainNavDrActivity main = Online.schermata(R.id.nav_news);
        ListView lista = main.findViewById(R.id.lst_news);
        // The adapter is attached only after the news reply arrives.
        assertTrue(Strumenti.attendi(() -> lista.getAdapter() != null, 5000));
        assertEquals(4, lista.getAdapter().getCount());   // le notizie di salute per l'Italia
        View notizia = lista.getAdapter().getView(0, null, lista);
        assertEquals("Influenza stagionale, al via la campagna vaccinale nelle farmacie", campo(notizia, R.id.textView81));
        assertEquals("01 ott 2024", campo(notizia, R.id.textView108));
        assertEquals("Salute Quotidiana", campo(notizia, R.id.textView109));
        assertEquals("Da ottobre il vaccino antinfluenzale sarà disponibile anche in farmacia per over 60 e pazienti fragili.",
                campo(notizia, R.id.textView86));
        // The row's button starts an ACTION_VIEW intent on the article's address.
        notizia.findViewById(R.id.btn_naviga).performClick();
        Intent articolo = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, articolo.getAction());
        assertEquals("https://salute-quotidiana.example/influenza-campagna-vaccinale", articolo.getDataString());
    }
}
