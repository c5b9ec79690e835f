/*
 * Robolectric tests of the profile screen inside MainNavDrActivity. The first types a value into
 * each profile field, checks it in the user row read through dbHelper.getUser(), then leaves the
 * profile and returns to see the values shown again. The second picks a profile photo through the
 * gallery chooser, first without and then with storage permission, and checks the saved file, the
 * foto column and the displayed bitmap. Each test gets a fresh activity from the @Before method.
 */
package com.dorrotra.colombo.cartellaclinica.profilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrotra.colombo.cartellaclinica.Avvio;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Native graphics mode lets the PNG written, decoded and compared with sameAs in the photo test
 * carry real pixel data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfiloTest {

    private MainNavDrActivity activity;

    /**
     * Runs the tasks already queued on the main looper, so work posted during setup finishes
     * before any assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void avvia() {
        Avvio.preparaHost();
        // setup() takes the activity through create, start and resume; idle() then drains what
        // those steps posted.
        activity = Robolectric.buildActivity(MainNavDrActivity.class).setup().get();
        idle();
    }

    /**
     * Reads one column of the first user row as a string. The result of moveToFirst is not
     * checked, so a row must already exist. Each call opens and closes its own cursor, which lets
     * attendi call it repeatedly.
     */
    private String utente(String colonna) {
        Cursor c = new dbHelper(activity).getUser();
        c.moveToFirst();
        String valore = c.getString(c.getColumnIndex(colonna));
        c.close();
        return valore;
    }

    @Test
    public void salvaIlProfiloCampoPerCampo() {
        // The three arrays are matched by index: view id, database column, typed value. For
        // example, index 0 types "Mario" into et_titolo and expects it in column "nome".
        int[] campi = {R.id.et_titolo, R.id.et_cognome, R.id.et_datanascita, R.id.et_cf, R.id.et_nazionalita,
                R.id.et_peso, R.id.et_altezza, R.id.et_sangue};
        String[] colonne = {"nome", "cognome", "datanascia", "cf", "nazionalita", "peso", "altezza", "gruppo_sanguigno"};
        String[] valori = {"Mario", "Rossi", "01/02/1980", "RSSMRA80B01H501U", "Italiana", "72", "178", "A+"};
        for (int i = 0; i < campi.length; i++) {
            EditText campo = activity.findViewById(campi[i]);
            ((View) campo.getParent()).performClick();  // il riquadro MaterialTextField si apre sul campo
            campo.setText(valori[i]);
        }
        // The test expects every value to be in the database once focus leaves et_sangue, the last
        // field.
        activity.findViewById(R.id.et_sangue).clearFocus();
        for (int i = 0; i < campi.length; i++) {
            assertEquals(valori[i], utente(colonne[i]));
        }

        // si esce dal profilo e ci si torna: i campi mostrano quanto salvato
        Strumenti.apriDalMenu(activity, R.id.nav_setting);
        Strumenti.apriDalMenu(activity, R.id.nav_profilo);
        for (int i = 0; i < campi.length; i++) {
            // Reads the text back from the views of the reopened screen, so it passes only if they
            // were filled from stored data.
            assertEquals(valori[i], ((EditText) activity.findViewById(campi[i])).getText().toString());
        }
    }

    @Test
    public void fotoDelProfiloDallaGalleria() throws Exception {
        ImageView foto = activity.findViewById(R.id.image_profilo);
        foto.performClick();
        // Without storage permission, the click only shows this toast and starts no chooser.
        assertEquals("Permission request for this action", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        foto.performClick();
        Intent scelta = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) scelta.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // A 40x30 PNG in the cache directory plays the part of the gallery image. PNG is lossless,
        // so the quality value 100 has no effect.
        File scelto = new File(activity.getCacheDir(), "IMG_0007.png");
        try (FileOutputStream out = new FileOutputStream(scelto)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri immagine = Uri.fromFile(scelto);
        // Delivers RESULT_OK with the file Uri to the pending request, as if the gallery had
        // returned it.
        shadowOf(activity).receiveResult(scelta, Activity.RESULT_OK, new Intent().setData(immagine));

        File file = new File(activity.getDir("imageDir", Context.MODE_PRIVATE), "profile.jpg");
        // attendi repeats the lookup until the foto column holds profile.jpg, with 5000 as its
        // limit; a false result fails the test.
        assertTrue(Strumenti.attendi(() -> "profile.jpg".equals(utente("foto")), 5000));
        assertTrue(file.length() > 0);
        // Advances the main looper clock by 1.5 s, so delayed display work runs before the
        // drawable is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Bitmap mostrata = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_profilo)).getDrawable()).getBitmap();
        // sameAs compares the shown bitmap with the decoded saved file pixel by pixel.
        assertTrue(mostrata.sameAs(BitmapFactory.decodeFile(file.getPath())));
    }
}
