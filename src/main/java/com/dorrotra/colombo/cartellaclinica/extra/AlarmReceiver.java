/*
 * Posts medication reminder notifications whenever the alarm broadcast arrives. onReceive reads
 * every row of the local "promemoria" table in date-time order and calls createNotification for
 * each row whose scheduled time has already passed. Each notification is keyed by the row id and
 * carries that id in its extras. Tapping the body, the confirm action or the postpone action opens
 * one of three activities through the getPendingIntent helpers. Those helpers read the context
 * stored in the field c, so they work only after onReceive has set it.
 */
package com.dorrotra.colombo.cartellaclinica.extra;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.farmaco.NotificationActivity;
import com.dorrotra.colombo.cartellaclinica.farmaco.NotificationPosticipaActivity;
import com.dorrotra.colombo.cartellaclinica.farmaco.NotificationYesActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set at the start of onReceive and read by the PendingIntent helpers, which have no context
     * parameter.
     */
    private Context c;

    @SuppressLint("Range")
    @Override
    public void onReceive(Context context, Intent intent) {
        dbHelper dbHelper =new dbHelper(context);
        Calendar cal = Calendar.getInstance();
        c=context;
        // Minute precision and an Italian locale; the same format is used to read the stored
        // data_ora values, so both must be "yyyy-MM-dd HH:mm".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ITALY);
        String d = sdf.format(cal.getTime());
        Cursor cursor = null;
        try {
            // ROWID is selected explicitly because it is read back below as the notification id
            // and request code.
            String query = "SELECT ROWID, * FROM 'promemoria' ORDER BY datetime(promemoria.data_ora)";
            cursor = dbHelper.rawQuery(query);
            while (cursor.moveToNext()) {

                String data_ora = cursor.getString(cursor.getColumnIndex("data_ora"));
                String farmaco_posseduto =cursor.getString(cursor.getColumnIndex("cod_farmaco_posseduto"));
                // The time part after the space, e.g. "08:30" from "2000-01-01 08:30", is the time
                // shown in the notification text.
                String ora_erogazione = data_ora.split(" ")[1];
                int  cod_promemoria = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
                Date date= sdf.parse(d);
                // The test is strictly "after", so a reminder set for 08:30 first fires when the
                // receiver runs at 08:31 or later, and every past reminder fires again on each
                // later broadcast until its row is removed.
                if (Objects.requireNonNull(date).after(sdf.parse(data_ora))) {

                    // Reusing the row id as the notification id makes a repeated broadcast replace
                    // the existing notification instead of stacking a new one.
                    createNotification(context,farmaco_posseduto,ora_erogazione,cod_promemoria);
                }
            }
        } catch (Exception e) {
            // A parse failure on any row ends the loop, so later reminders are skipped for this
            // broadcast.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

    }


    /**
     * Builds one notification whose text asks whether the drug was taken at the given time, with
     * confirm and postpone actions.
     */
    private void createNotification(Context context, String farmaco, String data,int cod) {

        Bundle bundle = new Bundle();

        // The activities opened from the notification receive the reminder row id as
        // "id_notifica".
        bundle.putInt("id_notifica",cod);
        long when = System.currentTimeMillis();
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // just keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("Your_channel_id", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The builder uses the same channel id as the one created above; a different id would
        // leave the notification without a channel on API 26 and later.
        mNotificationManager.notify(cod,new NotificationCompat
                .Builder(context,"Your_channel_id")
                .setSmallIcon(R.drawable.logocartella)
                .setContentTitle(context.getResources().getString(R.string.titolo_notifica))
                .setContentText(context.getResources().getString(R.string.hai_preso)
                        .concat(" ")
                        .concat(farmaco)
                        .concat(" ")
                        .concat(context.getResources().getString(R.string.alle))
                        .concat(" ")
                        .concat(data)
                        .concat("?"))
                .setSound(soundUri)
                .setWhen(when)
                .addAction(0,
                        context.getResources().getString(R.string.conferma_assunzione),
                        getPendingIntent_yes(bundle,cod))
                .addAction(0,
                        context.getResources().getString(R.string.posticipa_notifica),
                        getPendingIntent_post(bundle,cod))
                .setAutoCancel(true)
               .setWhen(when)
                .setContentIntent(getPendingIntent(bundle,cod))
                .setVibrate(new long[]{1000,1000,1000})
                        .build());

    }
    /**
     * The three helpers share the request code cod but target different activity classes, so the
     * system keeps them as separate PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing one.
     */
    private PendingIntent getPendingIntent(Bundle bundle, int cod) {
        Intent intent = new Intent(c,
                NotificationActivity.class);
        intent.putExtras(bundle);
        return PendingIntent.getActivity(c, cod,intent , PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPendingIntent_yes(Bundle bundle,int cod) {

        Intent intent = new Intent(c,
                NotificationYesActivity.class);
        intent.putExtras(bundle);
        return PendingIntent.getActivity(c, cod,intent ,  PendingIntent.FLAG_UPDATE_CURRENT);
    }
    private PendingIntent getPendingIntent_post(Bundle bundle,int cod) {

        Intent intent = new Intent(c,
                NotificationPosticipaActivity.class);
        intent.putExtras(bundle);
        return PendingIntent.getActivity(c, cod,intent ,  PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
