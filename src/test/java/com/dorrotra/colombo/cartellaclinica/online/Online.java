/*
 * Helpers that act as a user in the online tests: they fill and submit the registration and login
 * forms, report which activity was started, and fetch URLs from the server with the token the app
 * saved. linkDiConferma captures standard output during a registration to extract the confirmation
 * link the server prints. accedi chains registration, confirmation and login to give a ready
 * account. schermata opens the main activity and moves to a drawer entry.
 */
package com.dorrotra.colombo.cartellaclinica.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dorrotra.colombo.cartellaclinica.Avvio;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.auth.ConfirmEmailActivity;
import com.dorrotra.colombo.cartellaclinica.auth.LoginActivity;
import com.dorrotra.colombo.cartellaclinica.auth.RegistrazioneActivity;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Aiuti dei test online: quello che l'utente fa per avere un account, contro il backend stand-in. */
final class Online {

    /**
     * Password for every account created through these helpers.
     */
    static final String PSW = "segreta";

    /**
     * Sets the text directly, without a keyboard; it works for any TextView, EditText included.
     */
    static void scrivi(Activity a, int id, String testo) {
        ((TextView) a.findViewById(id)).setText(testo);
    }

    static RegistrazioneActivity registra(String nome, String cognome, String email, String psw, String conferma) {
        // setup drives the activity to resumed, so its views exist before they are filled.
        RegistrazioneActivity a = Robolectric.buildActivity(RegistrazioneActivity.class).setup().get();
        scrivi(a, R.id.et_nome, nome);
        scrivi(a, R.id.et_cognome, cognome);
        scrivi(a, R.id.et_mail, email);
        scrivi(a, R.id.et_psw, psw);
        scrivi(a, R.id.et_psw_conferma, conferma);
        a.findViewById(R.id.btn_send).performClick();
        return a;
    }

    static LoginActivity login(String email, String psw) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        scrivi(a, R.id.username, email);
        scrivi(a, R.id.password, psw);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    /** Attende che l'Activity ne apra un'altra e ne restituisce il nome. */
    static String aperta(Activity a) throws InterruptedException {
        // peek does not consume the started Intent, so getNext on the next line returns that same
        // Intent and removes it.
        assertTrue(Strumenti.attendi(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Registra un utente (201: ConfirmEmailActivity) e restituisce il link di conferma stampato dal server. */
    static String linkDiConferma(String email) throws Exception {
        // Standard output is replaced only during the registration, with autoflush on, and the
        // finally block restores it even when the assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream stampato = new ByteArrayOutputStream();
        System.setOut(new PrintStream(stampato, true));
        try {
            assertEquals(ConfirmEmailActivity.class.getName(), aperta(registra("Mario", "Rossi", email, PSW, PSW)));
        } finally {
            System.setOut(out);
        }
        // Echoes the captured text to the real output, so it still appears in the test log.
        out.print(stampato);
        // Takes the first run of non-blank characters that starts with http and contains
        // /verifica/.
        Matcher link = Pattern.compile("http\\S+/verifica/\\S+").matcher(stampato.toString());
        assertTrue(link.find());
        return link.group();
    }

    /** Un utente nuovo: registrato, confermato dal link e loggato. */
    static void accedi(String email) throws Exception {
        // Reading the link confirms the account; the login then waits until LoginActivity
        // finishes.
        leggi(linkDiConferma(email));
        LoginActivity a = login(email, PSW);
        assertTrue(Strumenti.attendi(a::isFinishing, 5000));
    }

    /** MainNavDrActivity con la voce del drawer scelta. */
    static MainNavDrActivity schermata(int voce) throws Exception {
        Avvio.preparaHost();
        MainNavDrActivity main = Robolectric.buildActivity(MainNavDrActivity.class).setup().get();
        Strumenti.apriDalMenu(main, voce);
        return main;
    }

    /** GET (link della mail o API) con il token salvato dall'app: per leggere quello che il server ha registrato. */
    static String leggi(String indirizzo) {
        try {
            URLConnection c = new URL(indirizzo).openConnection();
            // Sends the token the app saved, so the same call reads both the mail's link and
            // authenticated API endpoints.
            c.setRequestProperty("Authorization", "Bearer "
                    + SharedPreferencesManager.getInstanceString(RuntimeEnvironment.getApplication(), "token"));
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                // The \A delimiter makes the whole body a single token; an empty body would make
                // next() throw NoSuchElementException.
                return s.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            // Rethrown unchecked, so the method can be used inside lambdas.
            throw new UncheckedIOException(e);
        }
    }
}
