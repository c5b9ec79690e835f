package com.dorrotra.colombo.cartellaclinica.farmaco;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.dorrotra.colombo.cartellaclinica.db.dbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Dati di prova: due farmaci in scorta, TACHIPIRINA con due promemoria oggi (00:00 dovuto, 23:59 no), MOMENT senza. */
final class DatiFarmaci {

    static final String TACHIPIRINA = "TACHIPIRINA 500 MG COMPRESSE";
    static final String MOMENT = "MOMENT 200 MG CAPSULE MOLLI";

    private DatiFarmaci() {
    }

    static String oggi(String ora) {
        // The trailing space in the pattern joins date and time: "2030-03-01 " + "08:00" gives
        // "2030-03-01 08:00", the same layout as data_ora in promemoria.
        return new SimpleDateFormat("yyyy-MM-dd ", Locale.ITALY).format(new Date()) + ora;
    }

    static dbHelper prepara(Context context) {
        dbHelper db = new dbHelper(context);
        // The inserts give no column list, so the values must follow the table's column order in
        // the comments below.
        SQLiteDatabase sql = db.getWritableDatabase();
        // farmaco: nome, composizione, forma, modalità, quantità
        sql.execSQL("INSERT INTO farmaco VALUES (?, '20 UNITA'' USO ORALE', 'Solida', 'Orale', '20'),"
                + " (?, '30 UNITA'' USO ORALE', 'Solida', 'Orale', '30')", new Object[]{TACHIPIRINA, MOMENT});
        // farmacoPosseduto: scorta, scadenza, soglia, farmaco, utente, periodicità
        sql.execSQL("INSERT INTO farmacoPosseduto VALUES (4, '31/12/2030', 2, ?, 'offline', '1 ogni 12 ore'),"
                + " (10, '30/06/2029', 2, ?, 'offline', '')", new Object[]{TACHIPIRINA, MOMENT});
        // promemoria: id, farmaco, dose, data e ora
        sql.execSQL("INSERT INTO promemoria VALUES (NULL, ?, '1 compressa', ?), (NULL, ?, '1 compressa', ?)",
                new Object[]{TACHIPIRINA, oggi("00:00"), TACHIPIRINA, oggi("23:59")});
        return db;
    }

    /** Le righe della query, colonne separate da "|": "[a|b, c|d]". */
    static String righe(dbHelper db, String query) {
        List<String> righe = new ArrayList<>();
        Cursor cursor = db.rawQuery(query);
        while (cursor.moveToNext()) {
            // The first column must not be null, since the StringBuilder constructor throws on a
            // null string. Later null columns print as "null".
            StringBuilder riga = new StringBuilder(cursor.getString(0));
            for (int i = 1; i < cursor.getColumnCount(); i++) riga.append("|").append(cursor.getString(i));
            righe.add(riga.toString());
        }
        cursor.close();
        // With no rows this gives "[]".
        return righe.toString();
    }

    /** Il testo delle viste con gli id dati dentro radice, separato da "|". */
    static String testo(View radice, int... id) {
        StringBuilder testo = new StringBuilder();
        // The separator is added only after the first text. Each id must be a TextView inside
        // radice.
        for (int i : id) testo.append(testo.length() > 0 ? "|" : "").append(((TextView) radice.findViewById(i)).getText());
        return testo.toString();
    }
}
