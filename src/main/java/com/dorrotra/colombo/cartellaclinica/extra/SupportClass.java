package com.dorrotra.colombo.cartellaclinica.extra;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SupportClass {

    //Tema scuro o chiaro secondo le impostazioni
    public static int getThemeFromPreferences(Context context) {
        // An unset darktheme reads as false, so the light theme is the default.
        if (SharedPreferencesManager.getInstance(context, "darktheme")) {
            return R.style.AppThemeDark;
        } else {
            return R.style.AppThemeLight;
        }
    }

    //Carica il banner, a meno che l'utente abbia acquistato la versione senza pubblicità
    public static void createAd(Context context, AdView adView) {
        if (SharedPreferencesManager.getInstance(context, "acquistato")) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void showToast(Context context, String messaggio) {
        Toast.makeText(context, messaggio, Toast.LENGTH_SHORT).show();
    }

    //Salva l'immagine scelta in <filesDir>/imgs/<nome del file originale>
    public static File saveImageToInternalStorage(Context context, Bitmap bitmap, String realPath) {
        File dir = new File(context.getFilesDir(), "imgs");
        dir.mkdirs();
        // Only the last name of realPath is kept. /a/x.jpg and /b/x.jpg both land in imgs/x.jpg,
        // and the later save overwrites the earlier one.
        File file = new File(dir, new File(realPath).getName());
        try (OutputStream out = new FileOutputStream(file)) {
            // The output is always JPEG at top quality, whatever extension the name carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed and callers get null.
            file.delete();
            return null;
        }
        return file;
    }

    //Copia il PDF scelto (percorso o uri content:) in <filesDir>/pdfs/<nome del file originale o ultima parte dell'uri>
    public static File copyPDFInternalStorage(Context context, String path) {
        File dir = new File(context.getFilesDir(), "pdfs");
        dir.mkdirs();
        // For a content: uri the name is the text after its last slash.
        File file = new File(dir, new File(path).getName());
        // content: addresses are read through the ContentResolver. Anything else is opened as a
        // file path.
        try (InputStream in = path.startsWith("content:") ? context.getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int letti;
            while ((letti = in.read(buffer)) > 0) {
                out.write(buffer, 0, letti);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file;
    }

    //Salva l'anteprima del PDF in <filesDir>/pdf_images/<nome>.png (dove la leggono Esame e ViewEsame)
    public static void savePDFImage(Context context, Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "pdf_images");
        dir.mkdirs();
        // Every ".pdf" in the name is replaced, e.g. scan.pdf becomes scan.png.
        File file = new File(dir, new File(path).getName().replace(".pdf", ".png"));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Una dose assunta: toglie uno dalla scorta e avvisa se si è arrivati alla soglia di avviso
    public static void decrementaqta(String farmaco, dbHelper dbHelper, Context context) {
        Cursor cursor = dbHelper.get("farmacoPosseduto", new String[]{"quantita_scorta", "soglia_avviso"}, new String[]{"cod_farmaco"}, new String[]{farmaco});
        if (cursor.moveToFirst()) {
            // There is no lower bound: a stock of 0 is saved as -1.
            int qta = cursor.getInt(cursor.getColumnIndex("quantita_scorta")) - 1;
            int soglia = cursor.getInt(cursor.getColumnIndex("soglia_avviso"));
            dbHelper.updateQtaFarmacoPosseduto(qta, farmaco);
            // The toast repeats on every dose at or below the threshold. With threshold 3 it warns
            // at 3, 2, 1 and below.
            if (qta <= soglia) {
                showToast(context, context.getResources().getString(R.string.scorta_in_esaurimento, farmaco, qta));
            }
        }
        cursor.close();
    }

    //Elimina il promemoria (ROWID = id) e la sua notifica
    public static void cancellaNotifica(int id, Context context, dbHelper dbHelper) {
        // The reminder's ROWID is also its notification id, so one number removes both.
        dbHelper.delete("promemoria", new String[]{"ROWID"}, new String[]{String.valueOf(id)});
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    //Sposta il promemoria (ROWID = id) di minuti in avanti e toglie la sua notifica
    public static void posticipaNotifica(int id, Context context, String minuti, dbHelper dbHelper) {
        // This is SQLite date arithmetic. With minuti "10", 23:55 moves to 00:05 of the next day.
        // minuti must be a whole-number string.
        dbHelper.getWritableDatabase().execSQL("update promemoria set data_ora=DATETIME(data_ora, '+" + minuti + " minutes') where rowid = '" + id + "'");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
