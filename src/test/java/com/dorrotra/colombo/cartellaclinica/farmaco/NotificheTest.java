/*
 * Robolectric tests for the medicine reminder notifications. Setup seeds the database through
 * DatiFarmaci, lets MainNavDrActivity schedule its repeating alarms and fires the one aimed at
 * AlarmReceiver, so each test starts with the notification for reminder 1 already posted. Tests
 * then open NotificationActivity, NotificationYesActivity or NotificationPosticipaActivity from
 * that notification's PendingIntents and press buttons through premi. They check the reminder
 * table, the stock column, toasts and the notifications still shown. Main-looper idling after each
 * action lets queued work such as notification cancels and toasts run before the asserts.
 */
package com.dorrotra.colombo.cartellaclinica.farmaco;

import static com.dorrotra.colombo.cartellaclinica.farmaco.DatiFarmaci.TACHIPIRINA;
import static com.dorrotra.colombo.cartellaclinica.farmaco.DatiFarmaci.oggi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorrotra.colombo.cartellaclinica.Avvio;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.AlarmReceiver;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the real notification manager, so every test sees exactly what the app posted or
     * cancelled.
     */
    private final ShadowNotificationManager notifiche = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    private dbHelper db;
    private Notification notifica;

    /** Dati di prova, poi scatta l'allarme che MainNavDrActivity programma: notifica del promemoria dovuto (rowid 1). */
    @Before
    public void prepara() throws Exception {
        // The database must be seeded before MainNavDrActivity starts, because its setup schedules
        // alarms from the existing data.
        db = DatiFarmaci.prepara(context);
        Avvio.preparaHost();
        Robolectric.buildActivity(MainNavDrActivity.class).setup();
        // Robolectric never fires alarms by itself; the loop scans every scheduled alarm and
        // triggers only those whose PendingIntent targets AlarmReceiver.
        for (ScheduledAlarm allarme : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(allarme.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                // 1200000 ms is a repeat of 20 minutes; the test fails if the alarm was scheduled
                // with any other interval.
                assertEquals(1200000L, allarme.getIntervalMs());
                allarme.operation.send();
            }
        }
        // Runs the broadcast delivered by send() so the notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Notification id 1 matches reminder rowid 1; this is null if nothing was posted under
        // that id.
        notifica = notifiche.getNotification(1);
    }

    /**
     * Builds the target activity from the Intent saved inside the PendingIntent, which is what
     * tapping the notification or one of its actions would start.
     */
    private <T extends Activity> T apri(Class<T> classe, PendingIntent daNotifica) {
        return Robolectric.buildActivity(classe, shadowOf(daNotifica).getSavedIntent()).setup().get();
    }

    /**
     * A null minutes value leaves the field as it is; any other string, even an empty one, is
     * typed in before the click.
     */
    private void premi(Activity activity, int pulsante, String minuti) {
        if (minuti != null) ((TextView) activity.findViewById(R.id.et_minuti)).setText(minuti);
        activity.findViewById(pulsante).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String righe(String query) {
        return DatiFarmaci.righe(db, query);
    }

    @Test
    public void allarmeNotificaIPromemoriaDovuti() {
        assertEquals(1, notifiche.size());   // 23:59 non è ancora dovuto
        assertEquals("Promemoria farmaco|Hai preso " + TACHIPIRINA + " alle 00:00?|Conferma|Posticipa", shadowOf(notifica).getContentTitle()
                + "|" + shadowOf(notifica).getContentText() + "|" + notifica.actions[0].title + "|" + notifica.actions[1].title);

        NotificationActivity schermata = apri(NotificationActivity.class, notifica.contentIntent);
        assertEquals(TACHIPIRINA + "|" + oggi("00:00") + "|1 compressa",
                DatiFarmaci.testo(schermata.getWindow().getDecorView(), R.id.tv_nomefarmaco, R.id.tv_ora, R.id.tv_dosaggio));

        // Action 0 is the confirm action, which opens its own screen.
        NotificationYesActivity si = apri(NotificationYesActivity.class, notifica.actions[0].actionIntent);
        assertEquals(TACHIPIRINA + "|" + oggi("00:00") + "|1 compressa",
                DatiFarmaci.testo(si.getWindow().getDecorView(), R.id.tv_nomefarmaco, R.id.tv_quando, R.id.tv_dosaggio));
        // Confirming deletes reminder 1, cancels the notification and takes one unit from the
        // first medicine's stock, 4 to 3, while the other medicine keeps 10.
        premi(si, R.id.btn_conferma, null);
        assertTrue(si.isFinishing());
        assertEquals(0, notifiche.size());
        assertEquals("[2]|[3, 10]", righe("SELECT rowid FROM promemoria") + "|" + righe("SELECT quantita_scorta FROM farmacoPosseduto"));
    }

    @Test
    public void notificaNuovaSullaSchermataGiaAperta() {
        // The screen is first opened for reminder 1 and then receives a new intent carrying
        // id_notifica 2.
        ActivityController<NotificationYesActivity> si = Robolectric.buildActivity(NotificationYesActivity.class,
                shadowOf(notifica.actions[0].actionIntent).getSavedIntent()).setup();
        si.newIntent(new Intent(context, NotificationYesActivity.class).putExtra("id_notifica", 2));
        premi(si.get(), R.id.btn_conferma, null);
        // Only reminder 2 is gone and getIntent returns the newer intent, so the confirm acted on
        // the intent delivered through newIntent rather than the first one.
        assertEquals("[1]|2", righe("SELECT rowid FROM promemoria") + "|" + si.get().getIntent().getIntExtra("id_notifica", 0));
    }

    @Test
    public void farmacoNonInScortaSenzaDomanda() {
        MainNavDrActivity.setLoggato(context, true);   // promemoria del server, farmaco non sul telefono
        // id_promemoria is passed as a string; the screen still shows the medicine name but opens
        // no stock dialog.
        NotificationActivity schermata = Robolectric.buildActivity(NotificationActivity.class, new Intent()
                .putExtra("id_promemoria", "9").putExtra("nome_farmaco", "OKI").putExtra("data_ora", "2030-01-01 08:00")).setup().get();
        assertEquals("OKI", DatiFarmaci.testo(schermata.getWindow().getDecorView(), R.id.tv_nomefarmaco));
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void confermaToglieDallaScortaEAvvisaAllaSoglia() {
        premi(apri(NotificationActivity.class, notifica.contentIntent), R.id.btn_conferma, null);
        assertEquals(0, notifiche.size());
        assertEquals("[2]", righe("SELECT rowid FROM promemoria"));
        assertEquals("[3, 10]", righe("SELECT quantita_scorta FROM farmacoPosseduto"));
        assertEquals(0, ShadowToast.shownToastCount());   // 3 è sopra la soglia 2

        // The second reminder is reached through the id_notifica extra alone; confirming it brings
        // the stock from 3 to 2, equal to the threshold, which triggers the warning toast.
        NotificationActivity seconda = Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra("id_notifica", 2)).setup().get();
        premi(seconda, R.id.btn_conferma, null);
        assertTrue(seconda.isFinishing());
        assertEquals("[]", righe("SELECT rowid FROM promemoria"));
        assertEquals("La scorta di " + TACHIPIRINA + " sta per finire: ne restano 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void posticipaDallaNotificaEDalSuoPulsante() {
        NotificationActivity schermata = apri(NotificationActivity.class, notifica.contentIntent);
        // An empty value and a non-numeric one are both rejected with the same toast, and the
        // reminder time stays unchanged.
        for (String minuti : new String[]{"", "mezz'ora"}) {
            premi(schermata, R.id.btn_posticipa, minuti);
            assertEquals("Specificare valore intero positivo", ShadowToast.getTextOfLatestToast());
            assertEquals("[" + oggi("00:00") + "]", righe("SELECT data_ora FROM promemoria WHERE rowid = 1"));
        }
        // 30 minutes moves 00:00 to 00:30:00; the saved time now carries seconds.
        premi(schermata, R.id.btn_posticipa, "30");
        assertTrue(schermata.isFinishing());
        assertEquals("[" + oggi("00:30:00") + "]", righe("SELECT data_ora FROM promemoria WHERE rowid = 1"));
        assertEquals(0, notifiche.size());

        // Action 1 is the postpone action; 15 more minutes move 00:30:00 to 00:45:00.
        NotificationPosticipaActivity posticipa = apri(NotificationPosticipaActivity.class, notifica.actions[1].actionIntent);
        premi(posticipa, R.id.btn_conferma, "");
        // An empty value keeps the postpone screen open.
        assertFalse(posticipa.isFinishing());
        premi(posticipa, R.id.btn_conferma, "15");
        assertTrue(posticipa.isFinishing());
        assertEquals("[" + oggi("00:45:00") + "]", righe("SELECT data_ora FROM promemoria WHERE rowid = 1"));
        // Postponing does not touch the stock, which stays at 4.
        assertEquals("[4, 10]", righe("SELECT quantita_scorta FROM farmacoPosseduto"));
    }

    @Test
    public void scortaFinitaChiedeDiAggiornarla() {
        // A stock of 0 makes the reminder screen open a dialog asking to update the medicine.
        db.updateQtaFarmacoPosseduto(0, TACHIPIRINA);
        NotificationActivity schermata = apri(NotificationActivity.class, notifica.contentIntent);
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Farmaco terminato", shadowOf(dialogo).getTitle().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button starts UpdateFarmacoActivity for that medicine and closes the
        // reminder screen.
        Intent aggiorna = shadowOf(schermata).getNextStartedActivity();
        assertEquals(UpdateFarmacoActivity.class.getName() + "|" + TACHIPIRINA,
                aggiorna.getComponent().getClassName() + "|" + aggiorna.getStringExtra("nome_farmaco"));
        assertTrue(schermata.isFinishing());
    }
}
