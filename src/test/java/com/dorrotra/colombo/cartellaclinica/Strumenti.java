package com.dorrotra.colombo.cartellaclinica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Aiuti comuni ai test: il server stand-in su 127.0.0.1 e l'attesa delle risposte di Volley. */
public final class Strumenti {

    private Strumenti() {
    }

    /** Avvia (una volta sola) il backend e le news stand-in sulla porta di api.url (pom: stub.port). */
    public static void avviaServer() throws Exception {
        // Port 18089 is used when the stub.port system property is absent.
        StubServer.avvia(Integer.getInteger("stub.port", 18089));
    }

    /** Fa girare il looper principale finché la condizione è vera o passano i millisecondi dati. */
    public static boolean attendi(BooleanSupplier condizione, long millisecondi) throws InterruptedException {
        // Deadline in nanoseconds, for example 10 000 ms gives 10 000 000 000 ns. The long literal
        // keeps the multiplication from overflowing int.
        long limite = System.nanoTime() + millisecondi * 1_000_000L;
        // nanoTime is monotonic, so clock changes cannot shorten or stretch the wait.
        while (!condizione.getAsBoolean() && System.nanoTime() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle so work posted during the final check runs. On timeout this returns false
        // instead of throwing.
        shadowOf(Looper.getMainLooper()).idle();
        return condizione.getAsBoolean();
    }

    /** Sceglie una voce del menu laterale di MainNavDrActivity. */
    public static void apriDalMenu(Activity main, int voce) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(voce, 0);
        // Idle so the navigation or Activity start has happened before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Il testo mostrato da una vista (TextView, EditText, Button) dell'Activity. */
    public static String testo(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
