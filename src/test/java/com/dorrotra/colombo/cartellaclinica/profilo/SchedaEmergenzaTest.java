/*
 * Robolectric test of the emergency card. It fills name, blood group and the donor box in
 * InfoActivity, presses button4, follows the started intent into LockScreenActivity and checks its
 * labels. Selecting the check menu item must then write sfondo.jpg to external storage and hand a
 * bitmap to WallpaperManager, which the nested shadow records. Finally the donor box is cleared
 * and a new card must show the non-donor text.
 */
package com.dorrotra.colombo.cartellaclinica.profilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorrotra.colombo.cartellaclinica.Strumenti.testo;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.moduloEmergenza.InfoActivity;
import com.dorrotra.colombo.cartellaclinica.moduloEmergenza.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/**
 * The shadows entry makes Robolectric route WallpaperManager calls through SfondoImpostato for
 * this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SchedaEmergenzaTest.SfondoImpostato.class)
public class SchedaEmergenzaTest {

    /**
     * Lo ShadowWallpaperManager di Robolectric 4.18.1 nomina android.app.wallpaper.WallpaperDescription (SDK 36),
     * che android-all 15 non ha: WallpaperManager non si carica nemmeno. Questo lo sostituisce e tiene lo sfondo.
     */
    @Implements(WallpaperManager.class)
    public static class SfondoImpostato {
        /**
         * A static field, so the test can read the recorded bitmap without reaching the shadow
         * instance.
         */
        static Bitmap sfondo;

        /**
         * Only this four-argument setBitmap signature is replaced. It records the image and
         * returns 1 as the wallpaper id.
         */
        @Implementation
        protected int setBitmap(Bitmap immagine, Rect ritaglio, boolean backup, int quale) {
            sfondo = immagine;
            return 1;
        }
    }

    @Test
    public void schedaSulloSchermoDiBlocco() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ((EditText) info.findViewById(R.id.et_nome)).setText("Mario");
        ((EditText) info.findViewById(R.id.et_gruppo_s)).setText("0-");
        ((CheckBox) info.findViewById(R.id.cb_donatore)).setChecked(true);
        info.findViewById(R.id.button4).performClick();

        // Pops the intent InfoActivity started. Building LockScreenActivity with it passes its
        // extras to the card.
        Intent aperta = shadowOf(info).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), aperta.getComponent().getClassName());
        LockScreenActivity scheda = Robolectric.buildActivity(LockScreenActivity.class, aperta).setup().get();
        // Each label is its string resource followed by the value, e.g. the name string plus
        // "Mario".
        assertEquals(scheda.getString(R.string.name) + "Mario", testo(scheda, R.id.tv_nome));
        assertEquals(scheda.getString(R.string.gruppo_sanguigno) + "0-", testo(scheda, R.id.tv_gruppo_sangue));
        // No CF was typed, so the label is empty with no prefix.
        assertEquals("", testo(scheda, R.id.tv_cf));
        assertEquals("Donatore di organi", testo(scheda, R.id.tv_donatore));

        // Calls the handler directly with a RoboMenuItem carrying the check id, so no menu needs
        // inflating.
        scheda.onOptionsItemSelected(new RoboMenuItem(R.id.check));
        File sfondo = new File(Environment.getExternalStorageDirectory(), "imageDir/sfondo.jpg");
        assertTrue(sfondo.length() > 0);
        // Compares only the width of the saved file with the bitmap passed to setBitmap.
        assertEquals(BitmapFactory.decodeFile(sfondo.getPath()).getWidth(), SfondoImpostato.sfondo.getWidth());

        // senza la spunta: non donatore
        info.findViewById(R.id.cb_donatore).performClick();
        // The click just before unticked the box; this second press starts a new intent, which is
        // the next one popped below.
        info.findViewById(R.id.button4).performClick();
        scheda = Robolectric.buildActivity(LockScreenActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("Non donatore di organi", testo(scheda, R.id.tv_donatore));
    }
}
