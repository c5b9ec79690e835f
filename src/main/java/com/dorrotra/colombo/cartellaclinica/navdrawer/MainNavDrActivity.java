/*
 * Main screen that hosts the navigation drawer and a floating menu of shortcuts. onCreate runs a
 * fixed sequence: ad setup, then a theme chosen from preferences before any view is inflated, then
 * an optional biometric lock screen. It goes on to wire navigation, open the local database,
 * schedule two repeating broadcast alarms, launch the loading screen once and store the Firebase
 * instance token. The floating menu opens an emergency-contact dialog, which saves to the server
 * when the user is logged in and to the local database otherwise, and has one button for each
 * record activity. isLoggato and setLoggato read and write the login flag stored in preferences.
 */
package com.dorrotra.colombo.cartellaclinica.navdrawer;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.android.volley.Request;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.LoadingActivity;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.allerigie.AllerigaActivity;
import com.dorrotra.colombo.cartellaclinica.biometric.BiometricActivity;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.esami.EsameActivity;
import com.dorrotra.colombo.cartellaclinica.extra.AlarmReceiver;
import com.dorrotra.colombo.cartellaclinica.extra.AlarmReceiverMonitoring;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.farmaco.FarmacoActivity;
import com.dorrotra.colombo.cartellaclinica.glicemia.GlicemiaActivity;
import com.dorrotra.colombo.cartellaclinica.interventi.InterventiActivity;
import com.dorrotra.colombo.cartellaclinica.pressioni.PressioneActivity;
import com.dorrotra.colombo.cartellaclinica.sticker.AppIndexingService;
import com.dorrotra.colombo.cartellaclinica.vaccini.VacciniActivity;
import com.dorrotra.colombo.cartellaclinica.visite.VisitaActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainNavDrActivity extends AppCompatActivity {

    /**
     * Built in onCreate and reused by onSupportNavigateUp, so both treat the same destinations as
     * top level.
     */
    private AppBarConfiguration mAppBarConfiguration;
    /**
     * Log tag for the Firebase token messages.
     */
    private static final String TAG = "NotTOKEN";
    dbHelper dBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empty completion callback: nothing waits for initialization to finish.
        MobileAds.initialize(this, initializationStatus -> {
        });

        // Devices whose ids are listed here receive test ads instead of live ones.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("ED8F3D40FAB78EB62206D0FDE283DBB9");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // setTheme only affects views inflated afterwards, so it has to run before setContentView.
        if (SharedPreferencesManager.getInstance(this, "darktheme")) {
            setTheme(R.style.AppThemeDarkNoBar);
        } else {
            setTheme(R.style.AppThemeLightNoBar);
        }

        // The lock screen starts on top of this activity, and this activity carries on setting
        // itself up underneath.
        if (SharedPreferencesManager.getInstance(this, "sbloccobiometrico")) {
            Intent intent = new Intent(this, BiometricActivity.class);
            startActivity(intent);

        }

        // Queues background work on AppIndexingService, which runs independently of this screen.
        AppIndexingService.enqueueWork(this);

        setContentView(R.layout.activity_main_nav_dr);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // Destinations listed here count as top level: on them the toolbar shows the drawer toggle
        // instead of an up arrow.
        mAppBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_profilo, R.id.nav_cartella, R.id.nav_account, R.id.nav_scorta, R.id.nav_assunzioni, R.id.nav_calendario, R.id.nav_emergengyform, R.id.nav_monitoring, R.id.nav_nearby, R.id.nav_news, R.id.nav_setting, R.id.nav_help)
                .setDrawerLayout(drawer)
                .build();

        final NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);

        NavigationUI.setupWithNavController(navigationView, navController);

        dBHelper = new dbHelper(this);
        // Opens the database now, so it is created or upgraded before the first query rather than
        // at it.
        dBHelper.getWritableDatabase();
        setupFloatingButton();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmServiceIntent = new Intent(this, AlarmReceiver.class);
        // Uses request code 0 and flags 0. The monitoring PendingIntent also uses code 0 but
        // targets a different receiver class, so neither replaces the other.
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmServiceIntent, 0);

        // Start time is today at 08:30 with the current seconds kept. For example, a call at
        // 10:05:12 gives 08:30:12, which is already past, so the first broadcast fires at once and
        // then one follows every 1,200,000 ms. Each onCreate registers the same PendingIntent
        // again, which replaces the earlier alarm.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 30);

        // repeats every 20 minutes
        Objects.requireNonNull(alarmManager).setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                1200000L,
                pendingIntent
        );

        //MONITORING Alarm Receiver
        Intent alarmServiceIntentMonitoring = new Intent(this, AlarmReceiverMonitoring.class);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for this receiver and refreshes its
        // extras if one already exists.
        PendingIntent pendingIntentMonitoring = PendingIntent.getBroadcast(this, 0, alarmServiceIntentMonitoring, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMonitoring = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The trigger time 5000 is an absolute wall-clock value, five seconds after the epoch, so
        // it is already past. Because the alarm is inexact, the system may stretch the 1000 ms
        // interval.
        Objects.requireNonNull(alarmMonitoring).setInexactRepeating(AlarmManager.RTC_WAKEUP,5000,1000,pendingIntentMonitoring);





        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is false only before the first run. It is saved as true before LoadingActivity
        // starts, so the loading screen opens only until this preference is stored.
        Boolean firstTime = preferences.getBoolean("firstTime", false);
        if (!firstTime) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstTime", true);
            editor.apply();
            Intent intentLoading = new Intent(this, LoadingActivity.class);
            startActivity(intentLoading);
        }

        // The token arrives asynchronously; on failure only a warning is logged and any stored
        // value is left unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    String token = task.getResult().getToken();
                    // Stored under "token_firebase"; the lines after it only log the token.
                    SharedPreferencesManager.setInstance(MainNavDrActivity.this, "token_firebase", token);

                    String msg = getString(R.string.msg_token_fmt) + token;
                    Log.d(TAG, msg);
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // NavigationUI opens the drawer on a top-level destination and pops the back stack
        // elsewhere; the superclass is asked only when NavigationUI handles nothing.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    private void setupFloatingButton() {
        BoomMenuButton boomMenuButton = findViewById(R.id.bmb);
        // Converts 8 dp to pixels for the icon padding, truncating the result; for example, a
        // density of 2.75 gives 22.
        int p = (int) (getResources().getDisplayMetrics().density * 8);


        TextInsideCircleButton.Builder textInsideCircleButton = new TextInsideCircleButton.Builder()
                .normalImageRes(R.drawable.icons8_hot_line_96)
                .imagePadding(new Rect(p, p, p, p))
                .normalText(getString(R.string.contatto_emergenza))
                .listener(index -> {
                    // A new dialog is built on every tap, so field text never carries over between
                    // openings.
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_contatto);

                    // The dialog layout's background is set to black only in dark theme; in light
                    // theme the layout keeps its own background.
                    if (SharedPreferencesManager.getInstance(this, "darktheme")) {
                        ConstraintLayout mConstraintLayout = dialog.findViewById(R.id.layout);
                        mConstraintLayout.setBackgroundColor(getResources().getColor(R.color.black));
                    }

                    EditText txtTitolo = dialog.findViewById(R.id.et_titolo);
                    EditText txtNumero = dialog.findViewById(R.id.et_numero);
                    Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
                    Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
                    dialogButton.setOnClickListener(v -> {
                        // Both fields must be non-empty; otherwise a toast is shown and the dialog
                        // stays open for correction.
                        if (!txtTitolo.getText().toString().equals("") && !txtNumero.getText().toString().equals("")) {
                            // For logged-in users the contact is sent to the server; otherwise it
                            // is stored only in the local contattiemergenza table.
                            if (isLoggato(this)) {
                                JSONObject object = new JSONObject();

                                try {
                                    // If put throws, the trace is printed and the POST is still
                                    // sent with whatever keys were already set.
                                    object.put("nome", Objects.requireNonNull(txtTitolo.getText().toString()));
                                    object.put("numero", Objects.requireNonNull(txtNumero.getText().toString()));

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }


                                // Empty success callback: the dialog closes without waiting for or
                                // checking the server reply.
                                LaravelApiRequest.request(response -> {

                                }, MainNavDrActivity.this, "contattoemergenza", object, Request.Method.POST);

                            } else {

                                ContentValues values = new ContentValues();
                                values.put("nome", txtTitolo.getText().toString());
                                values.put("numero", txtNumero.getText().toString());
                                dBHelper._insert("contattiemergenza", values);


                            }
                            // The dialog is dismissed right after the save starts, on both the
                            // server and the local path.
                            dialog.dismiss();
                        } else {
                            Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_LONG).show();
                        }
                    });
                    btn_cancel.setOnClickListener(view -> dialog.dismiss());
                    dialog.show();

                });
        boomMenuButton.addBuilder(textInsideCircleButton);

        // The same builder variable is reused: each new Builder is added with addBuilder before it
        // is replaced, giving nine buttons in all.
        textInsideCircleButton = new TextInsideCircleButton.Builder()
                .normalImageRes(R.drawable.icons8_starnuto_96)
                .imagePadding(new Rect(p, p, p, p))
                .normalText(getString(R.string.allergia))
                .listener(v -> startActivity(new Intent(MainNavDrActivity.this, AllerigaActivity.class)));
        boomMenuButton.addBuilder(textInsideCircleButton);

        textInsideCircleButton = new TextInsideCircleButton.Builder()
                .normalImageRes(R.drawable.icons8_siringa_96)
                .imagePadding(new Rect(p, p, p, p))
                .normalText(getString(R.string.esame))
                .listener(v -> startActivity(new Intent(MainNavDrActivity.this, EsameActivity.class)));
        boomMenuButton.addBuilder(textInsideCircleButton);

        textInsideCircleButton = new TextInsideCircleButton.Builder()
                .normalImageRes(R.drawable.icons8_impulso_96)
                .imagePadding(new Rect(p, p, p, p))
                .normalText(getString(R.string.pressione_sangue))
                .listener(v -> startActivity(new Intent(MainNavDrActivity.this, PressioneActivity.class)));
        boomMenuButton.addBuilder(textInsideCircleButton);

        textInsideCircleButton = new TextInsideCircleButton.Builder()
                .normalImageRes(R.drawable.icons8_stetoscopio_96)
                .imagePadding(new Rect(p, p, p, p))
                .normalText(getString(R.string.visita_medica))
                .listener(v -> startActivity(new Intent(MainNavDrActivity.this, VisitaActivity.class)));
        boomMenuButton.addBuilder(textInsideCircleButton);

        textInsideCircleButton = new TextInsideCircleButton.Builder()
                .normalImageRes(R.drawable.icons8_bisturi_96)
                .imagePadding(new Rect(p, p, p, p))
                .normalText(getString(R.string.intervento))
                .listener(v -> startActivity(new Intent(MainNavDrActivity.this, InterventiActivity.class)));
        boomMenuButton.addBuilder(textInsideCircleButton);

        textInsideCircleButton = new TextInsideCircleButton.Builder()
                .normalImageRes(R.drawable.icons8_pillola)
                .imagePadding(new Rect(p, p, p, p))
                .normalText(getString(R.string.farmaci))
                .listener(v -> startActivity(new Intent(MainNavDrActivity.this, FarmacoActivity.class)));
        boomMenuButton.addBuilder(textInsideCircleButton);

        textInsideCircleButton = new TextInsideCircleButton.Builder()
                .normalImageRes(R.drawable.icons8_vaccino)
                .imagePadding(new Rect(p, p, p, p))
                .normalText(getString(R.string.vaccino))
                .listener(v -> startActivity(new Intent(MainNavDrActivity.this, VacciniActivity.class)));
        boomMenuButton.addBuilder(textInsideCircleButton);

        textInsideCircleButton = new TextInsideCircleButton.Builder()
                .normalImageRes(R.drawable.icons8_diabete)
                .imagePadding(new Rect(p, p, p, p))
                .normalText(getString(R.string.glicemia))
                .listener(v -> startActivity(new Intent(MainNavDrActivity.this, GlicemiaActivity.class)));
        boomMenuButton.addBuilder(textInsideCircleButton);
    }

    /**
     * Reads the "userloggato" flag through SharedPreferencesManager; here it decides between
     * server and local storage for emergency contacts.
     */
    public static boolean isLoggato(Context context) {
        return SharedPreferencesManager.getInstance(context, "userloggato");
    }

    /**
     * Writes the same flag that isLoggato reads.
     */
    public static void setLoggato(Context context, boolean loggato) {
        SharedPreferencesManager.setInstance(context, "userloggato", loggato);
    }
}
