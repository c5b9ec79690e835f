/*
 * Checks what opening the main activity starts in the background: the sticker indexing job is
 * scheduled; running that job publishes a sticker pack of nine entries; and the Firebase token
 * request fails without Play services, leaving a log entry and an empty stored token. The job is
 * run directly, by calling onHandleWork reflectively, instead of through the scheduler.
 */
package com.dorrotra.colombo.cartellaclinica.profilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dorrotra.colombo.cartellaclinica.Avvio;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;
import com.dorrotra.colombo.cartellaclinica.sticker.AppIndexingService;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AvvioServiziTest {

    @Test
    public void avvioPubblicaGliStickerEChiedeIlToken() throws Exception {
        Avvio.preparaHost();
        // JobIntentService tiene in un campo statico il JobScheduler del primo Application visto:
        // tra un test e l'altro Robolectric cambia Application, quindi si svuota quella cache
        Field cache = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MainNavDrActivity app = Robolectric.buildActivity(MainNavDrActivity.class).setup().get();

        JobScheduler scheduler = (JobScheduler) app.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Among the pending jobs there must be one whose service is AppIndexingService.
        assertTrue(scheduler.getAllPendingJobs().stream().map(JobInfo::getService)
                .anyMatch(s -> s.getClassName().equals(AppIndexingService.class.getName())));

        // il lavoro accodato, eseguito come farebbe il sistema
        AppIndexingService servizio = Robolectric.buildService(AppIndexingService.class).create().get();
        // onHandleWork is protected, so it is reached by reflection; an empty Intent is enough for
        // this work.
        Method lavoro = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        lavoro.setAccessible(true);
        lavoro.invoke(servizio, new Intent());
        // Takes the first indexable of type StickerPack; get() throws if there is none.
        Indexable pacchetto = FirebaseAppIndex.getInstance(app).getIndexables().stream()
                .filter(i -> i.getType().equals("StickerPack")).findFirst().get();
        assertEquals(9, pacchetto.getStickers().size());
        // The entry at index 1 carries the allergy name from the app's resources.
        assertEquals(app.getString(R.string.allergia), pacchetto.getStickers().get(1).getName());

        // senza Play services il token non arriva: si registra l'errore e token_firebase resta vuoto
        assertTrue(Strumenti.attendi(() -> !ShadowLog.getLogsForTag("NotTOKEN").isEmpty(), 10000));
        assertEquals("getInstanceId failed", ShadowLog.getLogsForTag("NotTOKEN").get(0).msg);
        assertEquals("", SharedPreferencesManager.getInstanceString(app, "token_firebase"));
    }
}
