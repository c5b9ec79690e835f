/*
 * Starts MainNavDrActivity under Robolectric, either as a JUnit test or from main, and writes a
 * PNG of what its window draws. preparaHost is public and static, and AvvioTest and CartellaTest
 * call it before every activity they build. screenshot renders the window's decor view into a
 * bitmap of the view's current size.
 */
package com.dorrotra.colombo.cartellaclinica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Avvio dell'app con Robolectric come host: fa la parte dell'host (i provider del manifest che
 * Robolectric non crea), apre MainNavDrActivity e salva uno screenshot di quello che mostra.
 * README: mvn -q test-compile exec:exec@avvio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio {

    public static void main(String[] args) {
        // This property is set before JUnitCore runs the class, so it is already in place when the
        // Robolectric runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Avvio.class);
        // Failures are printed with their stack traces, and the exit status is 0 only when every
        // test passed.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** La parte dell'host: i ContentProvider del manifest e Firebase. */
    public static void preparaHost() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Firebase is initialized only when no app exists yet, so calling this before each test
        // never initializes it twice.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context);
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been measured
        // yet still gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void avvia() throws Exception {
        preparaHost();
        MainNavDrActivity activity = Robolectric.buildActivity(MainNavDrActivity.class).setup().get();
        // Runs the tasks posted to the main looper during startup, so the screenshot shows the
        // screen after they have run.
        shadowOf(Looper.getMainLooper()).idle();
        // The screenshot system property chooses the output path; the default is target/avvio.png.
        String file = System.getProperty("screenshot", "target/avvio.png");
        screenshot(activity, file);
        System.out.println("Screenshot: " + file);
    }
}
