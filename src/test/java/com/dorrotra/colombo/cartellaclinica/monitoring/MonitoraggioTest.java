/*
 * Robolectric tests for monitoring, where one account follows another through the app's HTTP
 * backend started by Strumenti.avviaServer. Setup tees System.out into stampato so the
 * confirmation and acceptance links the server prints can be read back. It then registers two
 * fresh users through the raw http helper and logs the monitoring user in on the device. Switching
 * which account the app acts as is done with entra, which only rewrites the saved token and the
 * logged flag. The app's requests finish asynchronously, so tests poll the server or the views
 * with Strumenti.attendi. The notification path runs from a reminder confirmed or postponed by the
 * monitored user, through AlarmReceiverMonitoring, to the notification and its detail screen.
 */
package com.dorrotra.colombo.cartellaclinica.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorrotra.colombo.cartellaclinica.Strumenti.testo;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.monitoringTable;
import com.dorrotra.colombo.cartellaclinica.extra.AlarmReceiverMonitoring;
import com.dorrotra.colombo.cartellaclinica.extra.CustomDialogClass;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.farmaco.NotificationActivity;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/**
 * Monitoraggio con due account sul backend stand-in: Anna (monitorante, l'utente del telefono)
 * segue Marco (monitorato). Cambiare utente = cambiare il token salvato, come fa LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoraggioTest {

    /**
     * Base address of the backend; every endpoint path is appended directly to it.
     */
    static final String API = LaravelApiRequest.url;

    Context context;
    dbHelper dbHelper;
    /**
     * The ids are the server's user ids, read back from the "me" endpoint.
     */
    String mailMonitorato, tokenMonitorato, tokenMonitorante, idMonitorato, idMonitorante;
    // quello che il server stampa (link di conferma e di accettazione, "inviati per email")
    final ByteArrayOutputStream stampato = new ByteArrayOutputStream();
    /**
     * The real System.out, kept so output still reaches it and so it can be restored after each
     * test.
     */
    PrintStream console;

    @Before
    public void prepara() throws Exception {
        Strumenti.avviaServer();
        console = System.out;
        // Every byte written to stdout goes both to the console and into stampato; autoflush is
        // on.
        System.setOut(new PrintStream(new FilterOutputStream(console) {
            @Override
            public void write(int b) throws IOException {
                super.write(b);
                stampato.write(b);
            }
        }, true));
        context = RuntimeEnvironment.getApplication();
        dbHelper = new dbHelper(context);
        // A nanosecond suffix gives each test new email addresses on the server.
        String n = String.valueOf(System.nanoTime());
        mailMonitorato = "marco" + n + "@esempio.it";
        // Both users must be registered, confirmed and logged in before their ids can be read with
        // their tokens.
        tokenMonitorato = nuovoUtente("Marco", "Bianchi", mailMonitorato);
        tokenMonitorante = nuovoUtente("Anna", "Rossi", "anna" + n + "@esempio.it");
        idMonitorato = new JSONObject(http("GET", API + "me", tokenMonitorato, null)).getString("id");
        idMonitorante = new JSONObject(http("GET", API + "me", tokenMonitorante, null)).getString("id");
        // Anna entra come fa LoginActivity: token, userloggato e l'id del server nell'utente locale
        entra(tokenMonitorante);
        dbHelper.update("user", new String[]{"id_utente"}, new String[]{idMonitorante}, null, null);
    }

    @After
    public void ripristina() {
        // Without this, later tests would keep writing into this test's buffer.
        System.setOut(console);
    }

    @Test
    public void chiedeDiSeguireUnUtente() throws Exception {
        CollegamentoActivity activity = Robolectric.buildActivity(CollegamentoActivity.class).setup().get();
        EditText et_mail = activity.findViewById(R.id.et_mail_monitorato);
        // An address with no domain part is rejected locally: the field shows an error and no
        // dialog appears, so no request went out.
        et_mail.setText("marco.bianchi");
        activity.findViewById(R.id.btn_conferma).performClick();
        assertEquals("specificare indirizzo valido", String.valueOf(et_mail.getError()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        chiediDiSeguire(mailMonitorato);
        // A successful request also stores a local monitoring row linking the two server ids.
        Cursor cursor = dbHelper.get("monitoring", monitoringTable.COLUMNS, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(idMonitorato, cursor.getString(cursor.getColumnIndex("cod_monitorato")));
        assertEquals(idMonitorante, cursor.getString(cursor.getColumnIndex("cod_monitorante")));
        cursor.close();
    }

    @Test
    public void elencaERimuoveConPressioneLunga() throws Exception {
        chiediDiSeguire(mailMonitorato);
        CollegamentoActivity activity = Robolectric.buildActivity(CollegamentoActivity.class).setup().get();
        ListView lista = activity.findViewById(R.id.lst_collegamenti);
        // The list fills only after a server reply, so the count is polled for up to 10000 ms.
        assertTrue(Strumenti.attendi(() -> lista.getAdapter().getCount() == 1, 10000));
        assertEquals("Marco Bianchi", lista.getAdapter().getItem(0));

        // Long-pressing entry 0 deletes the link on the server, seen as an empty response list,
        // and the adapter then empties too.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        assertTrue(Strumenti.attendi(() ->
                http("GET", API + "monitoraggi/" + idMonitorante, tokenMonitorante, null).contains("\"response\":[]"), 10000));
        assertTrue(Strumenti.attendi(() -> lista.getAdapter().getCount() == 0, 10000));
    }

    @Test
    public void logoutTornaAllaHome() {
        CollegamentoActivity activity = Robolectric.buildActivity(CollegamentoActivity.class).setup().get();
        // Logout empties the token, drops the logged flag, blanks the local user id, returns to
        // MainNavDrActivity and finishes.
        activity.findViewById(R.id.btn_logout).performClick();

        assertEquals("", SharedPreferencesManager.getInstanceString(context, "token"));
        assertFalse(MainNavDrActivity.isLoggato(context));
        Cursor utente = dbHelper.getUser();
        utente.moveToFirst();
        assertEquals("", utente.getString(utente.getColumnIndex("id_utente")));
        utente.close();
        assertEquals(MainNavDrActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accettaDalLink() throws Exception {
        chiediDiSeguire(mailMonitorato);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(linkAccetta()));
        // The printed acceptance link must resolve to AccettaMonitoringActivity through the
        // manifest's intent filters.
        assertEquals(AccettaMonitoringActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // senza accesso la richiesta viene rifiutata
        entra("");
        // With an empty token the accept press fails and the app shows its custom dialog; the link
        // stays unaccepted.
        Robolectric.buildActivity(AccettaMonitoringActivity.class, link).setup().get()
                .findViewById(R.id.button11).performClick();
        assertTrue(Strumenti.attendi(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogClass, 10000));
        assertFalse(accettato());

        // The same link works once the monitored user's token is saved.
        entra(tokenMonitorato);
        Robolectric.buildActivity(AccettaMonitoringActivity.class, link).setup().get()
                .findViewById(R.id.button11).performClick();
        assertTrue(Strumenti.attendi(this::accettato, 10000));
    }

    @Test
    public void notificaAlMonitorante() throws Exception {
        chiediDiSeguire(mailMonitorato);
        entra(tokenMonitorato);
        Robolectric.buildActivity(AccettaMonitoringActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(linkAccetta())))
                .setup().get().findViewById(R.id.button11).performClick();
        // The monitored user accepts first, so the server has someone to notify.
        assertTrue(Strumenti.attendi(this::accettato, 10000));

        // Marco ha un promemoria online e dalla sua notifica lo posticipa di 15 minuti
        String idPromemoria = new JSONObject(http("POST", API + "promemoria", tokenMonitorato, new JSONObject()
                .put("nome_farmaco", "TACHIPIRINA").put("data_ora", "2030-05-10 08:00").put("dose", "1").toString())).getString("id");
        // A local stock row for the medicine is inserted before the reminder screen opens.
        ContentValues scorta = new ContentValues();
        scorta.put("cod_farmaco", "TACHIPIRINA");
        scorta.put("quantita_scorta", 10);
        dbHelper._insert("farmacoPosseduto", scorta);
        NotificationActivity promemoria = apriPromemoria(idPromemoria);
        ((EditText) promemoria.findViewById(R.id.et_minuti)).setText("15");
        // Postponing by 15 minutes moves the server reminder from 08:00 to 08:15:00.
        promemoria.findViewById(R.id.btn_posticipa).performClick();
        assertTrue(Strumenti.attendi(() ->
                http("GET", API + "promemoria/" + idPromemoria, tokenMonitorato, null).contains("08:15:00"), 10000));

        entra(tokenMonitorante);
        // Run on the monitoring account, the receiver turns the server's pending notice into a
        // device notification.
        Notification notifica = notificaRicevuta();
        assertEquals("Assunzione posticipata dal monitorato", shadowOf(notifica).getContentTitle());
        assertEquals("La persona che stai monitorando ha posticipato l'assunzione di TACHIPIRINA aggiunngendo 15 minuti",
                shadowOf(notifica).getContentText());

        // The first Intent wrapped by the content PendingIntent is what a tap starts.
        Intent tocco = shadowOf(notifica.contentIntent).getSavedIntents()[0];
        NotificaMonitoranteActivity dettaglio = Robolectric.buildActivity(NotificaMonitoranteActivity.class, tocco).setup().get();
        TextView tv_feedback = dettaglio.findViewById(R.id.tv_feedback);
        // The feedback text arrives asynchronously; the expected value joins two string resources
        // around the minutes.
        assertTrue(Strumenti.attendi(() -> tv_feedback.length() > 0, 10000));
        assertEquals(context.getString(R.string.ha_posticipato) + "15 " + context.getString(R.string.minuti), tv_feedback.getText().toString());
        assertEquals("Marco Bianchi", testo(dettaglio, R.id.tv_nome_monitorato));
        assertEquals("TACHIPIRINA", testo(dettaglio, R.id.tv_nome_farmaco));
        assertEquals("2030-05-10 08:00:00", testo(dettaglio, R.id.tv_data_ora));

        // Deleting removes the notification from the device and from the server's list for that
        // monitored user.
        dettaglio.findViewById(R.id.btn_delete).performClick();
        assertTrue(Strumenti.attendi(dettaglio::isFinishing, 10000));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertEquals("[]", http("GET", API + "notifiche/" + idMonitorato, tokenMonitorante, null));

        // poi Marco conferma l'assunzione
        entra(tokenMonitorato);
        // Confirming deletes the online reminder; the GET then answers with a body containing "Non
        // trovato".
        apriPromemoria(idPromemoria).findViewById(R.id.btn_conferma).performClick();
        assertTrue(Strumenti.attendi(() ->
                http("GET", API + "promemoria/" + idPromemoria, tokenMonitorato, null).contains("Non trovato"), 10000));
        entra(tokenMonitorante);
        assertEquals("Assunzione confermata dal monitorato", shadowOf(notificaRicevuta()).getContentTitle());
    }

    @Test
    public void notificheDiPiuMonitoratiEDettaglioRiaperto() throws Exception {
        // Anna segue Marco e Luca, che accettano; Marco conferma due assunzioni, Luca una
        String mailLuca = "luca" + System.nanoTime() + "@esempio.it";
        String tokenLuca = nuovoUtente("Luca", "Verdi", mailLuca);
        String idLuca = new JSONObject(http("GET", API + "me", tokenLuca, null)).getString("id");
        chiediDiSeguire(mailMonitorato);
        chiediDiSeguire(mailLuca);
        accetta(mailMonitorato, tokenMonitorato);
        accetta(mailLuca, tokenLuca);
        assume(tokenMonitorato, "TACHIPIRINA");
        assume(tokenMonitorato, "OKI");
        assume(tokenLuca, "AULIN");

        // One receiver run turns the three confirmed intakes into three notifications.
        new AlarmReceiverMonitoring().onReceive(context, new Intent(context, AlarmReceiverMonitoring.class));
        assertTrue(Strumenti.attendi(() -> shadowOf(notificationManager()).size() == 3, 10000));

        // il dettaglio aperto da una notifica riceve quella di Luca: mostra e cancella quest'ultima
        List<Notification> notifiche = shadowOf(notificationManager()).getAllNotifications();
        ActivityController<NotificaMonitoranteActivity> dettaglio =
                Robolectric.buildActivity(NotificaMonitoranteActivity.class, tocco(notifiche, "TACHIPIRINA")).setup();
        assertTrue(Strumenti.attendi(() -> testo(dettaglio.get(), R.id.tv_nome_monitorato).equals("Marco Bianchi"), 10000));
        // The open detail screen receives the other monitored user's notification as a new intent
        // and switches to it.
        dettaglio.newIntent(tocco(notifiche, "AULIN"));
        assertTrue(Strumenti.attendi(() -> testo(dettaglio.get(), R.id.tv_nome_monitorato).equals("Luca Verdi"), 10000));
        dettaglio.get().findViewById(R.id.btn_delete).performClick();
        assertTrue(Strumenti.attendi(dettaglio.get()::isFinishing, 10000));
        assertEquals("[]", http("GET", API + "notifiche/" + idLuca, tokenMonitorante, null));
        // Only that notification is cleared; the two for the first monitored user stay.
        assertEquals(2, shadowOf(notificationManager()).size());

        // una sola coda di richieste per l'app: i suoi thread non crescono a ogni richiesta
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    // ---------------------------------------------------------------- aiuti

    private void accetta(String mail, String token) {
        // Reads the id query parameter of the latest acceptance link printed for mail.
        String id = Uri.parse(link("Link per accettare il monitoraggio (per " + mail + "): ")).getQueryParameter("id");
        // The POST runs with the given user's token, so it is that user who accepts.
        http("POST", API + "accettamonitoraggio/" + id, token, null);
    }

    // un promemoria online confermato (cancellato): il server avvisa chi monitora
    private void assume(String token, String farmaco) throws Exception {
        // Both requests run as the given user; the new reminder's id is read from the POST
        // response and deleted right away.
        String id = new JSONObject(http("POST", API + "promemoria", token, new JSONObject()
                .put("nome_farmaco", farmaco).put("data_ora", "2030-05-10 08:00").put("dose", "1").toString())).getString("id");
        http("DELETE", API + "promemoria/" + id, token, null);
    }

    /**
     * Returns the content intent of the first notification whose text names farmaco, or null when
     * none does.
     */
    private static Intent tocco(List<Notification> notifiche, String farmaco) {
        for (Notification n : notifiche)
            if (String.valueOf(shadowOf(n).getContentText()).contains(farmaco))
                return shadowOf(n.contentIntent).getSavedIntents()[0];
        return null;
    }

    /**
     * Requests to follow the given address through the form and waits up to 10000 ms for the
     * "Richiesta inviata" dialog, failing otherwise.
     */
    private void chiediDiSeguire(String mail) throws Exception {
        CollegamentoActivity activity = Robolectric.buildActivity(CollegamentoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_mail_monitorato)).setText(mail);
        activity.findViewById(R.id.btn_conferma).performClick();
        assertTrue(Strumenti.attendi(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "Richiesta inviata".equals(String.valueOf(shadowOf(dialog).getTitle()));
        }, 10000));
    }

    private NotificationActivity apriPromemoria(String idPromemoria) {
        // The extras match those a server reminder carries: a string id, the date-time, the dose
        // and the medicine name.
        Bundle extra = new Bundle();
        extra.putString("id_promemoria", idPromemoria);
        extra.putString("data_ora", "2030-05-10 08:00");
        extra.putString("dose", "1");
        extra.putString("nome_farmaco", "TACHIPIRINA");
        return Robolectric.buildActivity(NotificationActivity.class,
                new Intent(context, NotificationActivity.class).putExtras(extra)).setup().get();
    }

    // l'allarme del monitoraggio scatta sul telefono di Anna
    private Notification notificaRicevuta() throws Exception {
        // Fires the monitoring receiver directly and waits until exactly one notification exists,
        // then returns it.
        new AlarmReceiverMonitoring().onReceive(context, new Intent(context, AlarmReceiverMonitoring.class));
        assertTrue(Strumenti.attendi(() -> shadowOf(notificationManager()).size() == 1, 10000));
        return shadowOf(notificationManager()).getAllNotifications().get(0);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean accettato() {
        // The link counts as accepted once the monitoring user's list of monitored users is no
        // longer empty.
        return !http("GET", API + "monitoraggio/" + idMonitorante, tokenMonitorante, null).contains("\"monitorati\":[]");
    }

    private void entra(String token) {
        SharedPreferencesManager.setInstance(context, "token", token);
        // An empty token means logged out; any other value logs in.
        MainNavDrActivity.setLoggato(context, !token.isEmpty());
    }

    private String nuovoUtente(String nome, String cognome, String mail) throws Exception {
        // Registers the user, opens with GET the confirmation link the server printed to activate
        // the account, then logs in with form-encoded fields to get the bearer token.
        http("POST", API + "register", null, new JSONObject().put("name", nome).put("cognome", cognome)
                .put("email", mail).put("password", "segreta1").toString());
        http("GET", link("Link di conferma per " + mail + ": "), null, null);
        String risposta = http("POST", API + "login", null,
                "email=" + URLEncoder.encode(mail, "UTF-8") + "&password=segreta1");
        return new JSONObject(risposta).getString("access_token");
    }

    private String linkAccetta() {
        return link("Link per accettare il monitoraggio (per " + mailMonitorato + "): ");
    }

    private String link(String prima) {
        String testo = stampato.toString();
        // Takes the text after the last occurrence of prima, up to the first whitespace, so the
        // newest link printed for that label wins.
        return testo.substring(testo.lastIndexOf(prima) + prima.length()).split("\\s")[0];
    }

    private static String http(String metodo, String indirizzo, String token, String corpo) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(indirizzo).openConnection();
            c.setRequestMethod(metodo);
            // A null token sends no Authorization header.
            if (token != null)
                c.setRequestProperty("Authorization", "Bearer " + token);
            if (corpo != null) {
                // Writing a body turns on output for the request; the body is sent as UTF-8.
                c.setDoOutput(true);
                c.getOutputStream().write(corpo.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more reads the error stream, so error bodies come back as strings
            // instead of throwing.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // would make next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
        } catch (IOException e) {
            // Checked I/O failures become unchecked, so the lambdas passed to attendi can call
            // http.
            throw new UncheckedIOException(e);
        }
    }
}
