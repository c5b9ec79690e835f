/*
 * Owns the app's SQLite file: onCreate builds the full schema on a fresh install, and onUpgrade
 * brings older files forward step by step. Table and column names come from the constant
 * interfaces in this package and are formatted into DDL with MessageFormat. After setup, per-table
 * methods list, delete and update rows, while update, delete and get accept any table and build a
 * "col = ? and col = ?" filter from parallel arrays. The list methods read the sort column and
 * direction from the "ordina_per" and "ordina_in" preferences. Every method opens its own handle
 * through getReadableDatabase or getWritableDatabase; the public db field is used only by the
 * transaction wrappers.
 */
package com.dorrotra.colombo.cartellaclinica.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorrotra.colombo.cartellaclinica.extra.MyObject;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class dbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cartella.db";
    /**
     * Raising this number makes existing installs run onUpgrade. New installs run only onCreate,
     * so onCreate must already build the latest schema.
     */
    private static final int SCHEMA_VERSION = 8;
    /**
     * Needed only to read the sort preferences in the list methods.
     */
    private Context context;
    /**
     * This class never assigns this field, so the transaction wrappers do nothing until a caller
     * sets it.
     */
    public SQLiteDatabase db;

    public dbHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        this.context = context;
    }

    /**
     * Moves data_ora of the promemoria row with rowid 1 two minutes later through SQLite's
     * DATETIME modifier. getReadableDatabase normally hands back the writable handle, which is why
     * this write and the other writes below succeed.
     */
    public void execSQL() {
        SQLiteDatabase db = this.getReadableDatabase();

        db.execSQL("update promemoria set data_ora=DATETIME(data_ora, '+2 minutes') where rowid = '1'");
    }

    // Create table SQL statement
    @Override
    public void onCreate(SQLiteDatabase db) {
        // MessageFormat fills {n} with names. A single quote in a pattern would be read as
        // MessageFormat quoting, so these strings contain none. Each table built here must match
        // what onUpgrade produces for older files.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT)",
                contattiEmergenzaTable.TABLE_NAME, contattiEmergenzaTable.nome, contattiEmergenzaTable.numero));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} TEXT, {4} TEXT, {5} TEXT, {6} TEXT, {7} TEXT)",
                allerigeTable.TABLE_NAME, allerigeTable.nome, allerigeTable.gravita, allerigeTable.tipologia, allerigeTable.sintomi,
                allerigeTable.trattamento, allerigeTable.diagnosi, allerigeTable.velocita));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} TEXT, {4} TEXT, {5} TEXT)",
                pressioneTable.TABLE_NAME, pressioneTable.data, pressioneTable.ora, pressioneTable.minima, pressioneTable.massima, pressioneTable.bpm));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} TEXT, {4} TEXT, {5} TEXT, {6} TEXT, {7} TEXT, {8} TEXT)",
                esamiTable.TABLE_NAME, esamiTable.data, esamiTable.ora, esamiTable.titolo, esamiTable.diagnosi, esamiTable.luogo,
                esamiTable.descrizione, esamiTable.file, esamiTable.pdf));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} TEXT, {4} TEXT, {5} TEXT, {6} TEXT, {7} TEXT, {8} TEXT, {9} TEXT)",
                visiteTable.TABLE_NAME, visiteTable.data, visiteTable.ora, visiteTable.titolo, visiteTable.sintomi, visiteTable.diagnosi, visiteTable.luogo,
                visiteTable.descrizione, visiteTable.file, visiteTable.pdf));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} TEXT, {4} TEXT, {5} TEXT, {6} TEXT)",
                interventiTable.TABLE_NAME, interventiTable.nome, interventiTable.tipologia, interventiTable.luogo,
                interventiTable.data, interventiTable.ora, interventiTable.dettagli));

        // id_utente is the text primary key; the seed insert at the end of this method gives the
        // table its only row.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT PRIMARY KEY, " +
                        "{2} TEXT, {3} TEXT, {4} TEXT, " +
                        "{5} TEXT, {6} REAL, {7} REAL, " +
                        "{8} TEXT, {9} TEXT, {10} TEXT, " +
                        "{11} TEXT, {12} TEXT, {13} TEXT," +
                        " {14} INTEGER)",
                userTable.TABLE_NAME, userTable.id_utente, userTable.nome, userTable.cognome,
                userTable.datanascita, userTable.cf, userTable.nazionalita,
                userTable.peso, userTable.altezza, userTable.gruppo_sanguigno,
                userTable.foto, userTable.sfondo, userTable.email,
                userTable.password, userTable.donatore));

        // UNIQUE and PRIMARY KEY cover the same five columns, so inserting an identical
        // combination fails, and db.insert then returns -1.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, " +
                        "{3} REAL, {4} TEXT, {5} TEXT," +
                        "UNIQUE ({1}, {2}, {3}, {4}, {5})," +
                        "PRIMARY KEY ({1}, {2}, {3}, {4}, {5}))",
                farmacoTable.TABLE_NAME, farmacoTable.nome, farmacoTable.composizione_quantitativa,
                farmacoTable.forma_farmaceutica, farmacoTable.modalita_somministrazione, farmacoTable.quantita_unita));

        // soglia_avviso becomes 1 when an insert leaves it out.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} INTEGER, {2} TEXT, {3} INTEGER DEFAULT 1, " +
                        "{4} TEXT, {5} TEXT, {6} TEXT," +
                        " FOREIGN KEY({4}) REFERENCES {7}({8})," +
                        " FOREIGN KEY({5}) REFERENCES {9}({10}))",
                farmacoPossedutoTable.TABLE_NAME, farmacoPossedutoTable.quantita_scorta, farmacoPossedutoTable.scadenza,
                farmacoPossedutoTable.soglia_avviso, farmacoPossedutoTable.cod_farmaco, farmacoPossedutoTable.cod_utente, farmacoPossedutoTable.periodicita,
                farmacoTable.TABLE_NAME, farmacoTable.id_farmaco,
                userTable.TABLE_NAME, userTable.id_utente));

        // The composite key lets each (monitorato, monitorante) pair of users appear at most once.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} INTEGER, " +
                        "PRIMARY KEY ({1}, {2}), " +
                        "FOREIGN KEY({1}) REFERENCES {4}({5}), " +
                        "FOREIGN KEY({2}) REFERENCES {4}({5}))",
                monitoringTable.TABLE_NAME, monitoringTable.cod_monitorato, monitoringTable.cod_monitorante, monitoringTable.tipo,
                userTable.TABLE_NAME, userTable.id_utente));

        // data_ora is plain TEXT; execSQL() shifts it with DATETIME, so values must use a format
        // SQLite dates accept.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT PRIMARY KEY, {2} TEXT, {3} TEXT," +
                        " {4} TEXT," +
                        " FOREIGN KEY({2}) REFERENCES {5}({6}))",
                promemoriaTable.TABLE_NAME, promemoriaTable.id_promemoria, promemoriaTable.cod_farmaco_posseduto, promemoriaTable.dose,
                promemoriaTable.data_ora, farmacoPossedutoTable.TABLE_NAME, farmacoPossedutoTable.cod_farmaco));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT PRIMARY KEY, {2} TEXT, {3} TEXT, " +
                        " {4} TEXT, {5} INTEGER," +
                        " FOREIGN KEY({2}) REFERENCES {6}({7})," +
                        " FOREIGN KEY({3}) REFERENCES {8}({9}))",
                notificaTable.TABLE_NAME, notificaTable.id_notifica, notificaTable.cod_utente, notificaTable.cod_promemoria,
                notificaTable.feedback, notificaTable.status,
                userTable.TABLE_NAME, userTable.id_utente,
                promemoriaTable.TABLE_NAME, promemoriaTable.id_promemoria));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT PRIMARY KEY, {2} TEXT, {3} TEXT, " +
                        " {4} INTEGER," +
                        " {5} TEXT, {6} INTEGER," +
                        " FOREIGN KEY({2}) REFERENCES {7}({8})," +
                        " FOREIGN KEY({3}) REFERENCES {9}({10}))",
                ordineTable.TABLE_NAME, ordineTable.id_ordine, ordineTable.cod_utente, ordineTable.cod_farmaco,
                ordineTable.quantita, ordineTable.data, ordineTable.effettuato,
                userTable.TABLE_NAME, userTable.id_utente,
                farmacoTable.TABLE_NAME, farmacoTable.id_farmaco));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT PRIMARY KEY, {2} TEXT, {3} TEXT, " +
                        "{4} TEXT)",
                patologiaTable.TABLE_NAME, patologiaTable.id_patologia, patologiaTable.nome, patologiaTable.descrizione, patologiaTable.tipologia));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT PRIMARY KEY, {2} TEXT, {3} TEXT, " +
                        "{4} TEXT, FOREIGN KEY({2}) REFERENCES {5}({6})FOREIGN KEY({3}) REFERENCES {7}({8}))",
                personaPatologiaTable.TABLE_NAME, personaPatologiaTable.id_personaPatologia, personaPatologiaTable.cod_utente,
                personaPatologiaTable.cod_patologia, personaPatologiaTable.data_diagnosi, userTable.TABLE_NAME, userTable.id_utente,
                patologiaTable.TABLE_NAME, patologiaTable.id_patologia));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT PRIMARY KEY, {2} TEXT, FOREIGN KEY({2}) REFERENCES {3}({4}))",
                refertoMedicoTable.TABLE_NAME, refertoMedicoTable.id_refertoMedico, refertoMedicoTable.cod_utente, userTable.TABLE_NAME, userTable.id_utente));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT PRIMARY KEY, {2} TEXT, {3} TEXT, {4} TEXT, FOREIGN KEY({2}) REFERENCES {5}({6}))",
                fileRefertoTable.TABLE_NAME, fileRefertoTable.id_fileReferto, fileRefertoTable.cod_referto_medico, fileRefertoTable.path,
                fileRefertoTable.tipo, refertoMedicoTable.TABLE_NAME, refertoMedicoTable.id_refertoMedico));

        // These two statements are repeated in update3to4 and must stay identical to it.
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} TEXT, {4} TEXT)",
                vacciniTable.TABLE_NAME, vacciniTable.data, vacciniTable.ora, vacciniTable.patologia, vacciniTable.obbligatorio));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} TEXT, {4} TEXT)",
                GlicemiaTable.TABLE_NAME, GlicemiaTable.data, GlicemiaTable.ora, GlicemiaTable.valore, GlicemiaTable.tipo));

        // Seeds one user with empty nome and cognome and a random UUID as id. The user update
        // methods have no WHERE clause and rely on this single row.
        ContentValues values = new ContentValues();
        values.put(userTable.nome, "");
        values.put(userTable.cognome, "");
        values.put(userTable.id_utente, UUID.randomUUID().toString());
        db.insert(userTable.TABLE_NAME, null, values);
    }

    /**
     * Each block checks versions on its own, so several can run. For example, 2→8 runs the pdf
     * block, then update2to3 and update3to4 through the old==2 branch, then the UUID block, then
     * periodicita. 7→8 runs only the pdf block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DATABSE VERSION OLD", String.valueOf(oldVersion));
        Log.d("DATABSE VERSION NEW", String.valueOf(newVersion));

        // This block depends only on the target version, so it runs for every upgrade to 8,
        // whatever the start.
        if (newVersion == 8) {
            db.execSQL("ALTER TABLE " + esamiTable.TABLE_NAME + " ADD COLUMN " + esamiTable.pdf + " TEXT");
            db.execSQL("ALTER TABLE " + visiteTable.TABLE_NAME + " ADD COLUMN " + visiteTable.pdf + " TEXT");
        }
        // Fires only for an exact 2→3 step; the jump from 2 to 4 or later is handled below.
        if (newVersion == 3 && oldVersion == 2) {
            update2to3(db);
        }
        if (newVersion >= 4 && oldVersion == 3) {
            update3to4(db);
        }
        // The old==2 case reaches ≥4 by running both steps in order, because the old==3 branch
        // above does not match it.
        if (newVersion >= 4 && oldVersion == 2) {
            update2to3(db);
            update3to4(db);
        }
        // One UUID is generated and written without a WHERE clause, so every existing user row
        // receives that same value.
        if (newVersion >= 6 && oldVersion < 6) {
            ContentValues values = new ContentValues();
            values.put(userTable.id_utente, UUID.randomUUID().toString());
            db.update(userTable.TABLE_NAME, values, null, null);
        }
        // getAssunzioni filters on this column.
        if (newVersion >= 7 && oldVersion < 7) {
            db.execSQL("ALTER TABLE " + farmacoPossedutoTable.TABLE_NAME + " ADD COLUMN " + farmacoPossedutoTable.periodicita + " TEXT");
        }
    }

    /**
     * The DDL must match the vaccini and glicemia statements in onCreate.
     */
    private void update3to4(SQLiteDatabase db) {
        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} TEXT, {4} TEXT)",
                vacciniTable.TABLE_NAME, vacciniTable.data, vacciniTable.ora, vacciniTable.patologia, vacciniTable.obbligatorio));

        db.execSQL(MessageFormat.format("CREATE TABLE {0} ({1} TEXT, {2} TEXT, {3} TEXT, {4} TEXT)",
                GlicemiaTable.TABLE_NAME, GlicemiaTable.data, GlicemiaTable.ora, GlicemiaTable.valore, GlicemiaTable.tipo));
    }

    /**
     * Added columns start as NULL in existing rows.
     */
    private void update2to3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + esamiTable.TABLE_NAME + " ADD COLUMN " + esamiTable.file + " TEXT");
        db.execSQL("ALTER TABLE " + visiteTable.TABLE_NAME + " ADD COLUMN " + visiteTable.file + " TEXT");
        db.execSQL("ALTER TABLE " + pressioneTable.TABLE_NAME + " ADD COLUMN " + pressioneTable.bpm + " TEXT");
    }

    /**
     * column is used as the key as given, so it must be a real user column name. With no WHERE
     * clause, every user row is updated.
     */
    public void updateUser(String column, String value) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(userTable.TABLE_NAME, values, null, null);
    }

    public void updateFotoUser(String foto) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(userTable.foto, foto);
        db.update(userTable.TABLE_NAME, values, null, null);
    }

    public void updateSfondoUser(String sfondo) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(userTable.sfondo, sfondo);
        db.update(userTable.TABLE_NAME, values, null, null);
    }

    /**
     * Returns an open cursor over all user rows; the caller must close it.
     */
    public Cursor getUser() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] COLUMNS = userTable.COLUMNS;

        return db.query(userTable.TABLE_NAME, COLUMNS, null, null, null, null, null);
    }

    public Cursor getUserNoid() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] COLUMNS = userTable.COLUMNS2;

        return db.query(userTable.TABLE_NAME, COLUMNS, null, null, null, null, null);
    }

    /**
     * Deletes every row with this exact name and number, so all duplicates go together.
     * String.valueOf turns a null argument into the text "null" instead of throwing.
     */
    public void deleteContatto(String nome, String numero) {
        SQLiteDatabase db = this.getReadableDatabase();

        db.delete(contattiEmergenzaTable.TABLE_NAME, contattiEmergenzaTable.nome + " = ? and " + contattiEmergenzaTable.numero + " = ?",
                new String[]{String.valueOf(nome), String.valueOf(numero)});
    }

    public void deleteAllergia(String tipologia, String nome) {
        SQLiteDatabase db = this.getReadableDatabase();

        db.delete(allerigeTable.TABLE_NAME, allerigeTable.tipologia + " = ? and " + allerigeTable.nome + " = ?",
                new String[]{String.valueOf(tipologia), String.valueOf(nome)});
    }

    /**
     * Sort column comes from ordina_per: "Data" sorts by data, "Alfabetico" by bpm, and "Data
     * Inserimento" gives no ORDER BY. Any other value passes through unchanged as a column name. A
     * null preference makes the switch throw NullPointerException.
     */
    public Cursor getAllPressioni() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] COLUMNS = pressioneTable.COLUMNS;
        String order_by = SharedPreferencesManager.getInstanceString(this.context, "ordina_per");
        String sort_order = null;


        switch (order_by) {
            case "Data Inserimento":
                order_by = "";
                break;
            case "Data":
                order_by = pressioneTable.data;
                break;
            case "Alfabetico":
                // bpm is TEXT, so it sorts as a string: "100" comes before "90".
                order_by = pressioneTable.bpm;
                break;
        }

        // The direction preference is appended; for example, "Data" with "DESC" gives "data DESC".
        // With no column chosen, sort_order stays null.
        if (!order_by.equals("")) {
            order_by += " " + SharedPreferencesManager.getInstanceString(this.context, "ordina_in");
            sort_order = order_by;
        }

        return db.query(pressioneTable.TABLE_NAME, COLUMNS, null, null, null, null, sort_order);
    }

    /**
     * Rows are identified by the data and ora pair; every match is removed.
     */
    public void deletePressione(String data, String ora) {
        SQLiteDatabase db = this.getReadableDatabase();

        db.delete(pressioneTable.TABLE_NAME, pressioneTable.data + " = ? and " + pressioneTable.ora + " = ?",
                new String[]{String.valueOf(data), String.valueOf(ora)});
    }

    public void deleteEsame(String data, String titolo) {
        SQLiteDatabase db = this.getReadableDatabase();

        db.delete(esamiTable.TABLE_NAME, esamiTable.data + " = ? and " + esamiTable.titolo + " = ?",
                new String[]{String.valueOf(data), String.valueOf(titolo)});
    }

    public void deleteVisita(String data, String titolo) {
        SQLiteDatabase db = this.getReadableDatabase();

        db.delete(visiteTable.TABLE_NAME, visiteTable.data + " = ? and " + visiteTable.titolo + " = ?",
                new String[]{String.valueOf(data), String.valueOf(titolo)});
    }

    /**
     * The arguments are bound in tipologia, nome order to match the clause, which is the reverse
     * of the parameter order.
     */
    public void deleteIntervento(String nome, String tipologia) {
        SQLiteDatabase db = this.getReadableDatabase();

        db.delete(interventiTable.TABLE_NAME, interventiTable.tipologia + " = ? and " + interventiTable.nome + " = ?",
                new String[]{String.valueOf(tipologia), String.valueOf(nome)});
    }

    /**
     * Same preference logic as getAllPressioni, except "Alfabetico" sorts by valore. The
     * projection includes ROWID.
     */
    public Cursor getAllGlicemia() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] COLUMNS = GlicemiaTable.COLUMNS;
        String order_by = SharedPreferencesManager.getInstanceString(this.context, "ordina_per");
        String sort_order = null;


        switch (order_by) {
            case "Data Inserimento":
                order_by = "";
                break;
            case "Data":
                order_by = GlicemiaTable.data;
                break;
            case "Alfabetico":
                order_by = GlicemiaTable.valore;
                break;
        }

        if (!order_by.equals("")) {
            order_by += " " + SharedPreferencesManager.getInstanceString(this.context, "ordina_in");
            sort_order = order_by;
        }

        return db.query(GlicemiaTable.TABLE_NAME, COLUMNS, null, null, null, null, sort_order);
    }

    /**
     * Rewrites every row that still has the old name and number pair.
     */
    public void updateContattoEmergenza(String vecchioNome, String vecchioNumero, String nuovoNome, String nuovoNumero) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(contattiEmergenzaTable.nome, nuovoNome);
        values.put(contattiEmergenzaTable.numero, nuovoNumero);
        db.update(contattiEmergenzaTable.TABLE_NAME, values, contattiEmergenzaTable.nome + " = ? and " + contattiEmergenzaTable.numero + " = ?",
                new String[]{String.valueOf(vecchioNome), String.valueOf(vecchioNumero)});
    }

    /**
     * Here "Data" is treated like "Data Inserimento", so only "Alfabetico" sorts, using
     * cod_farmaco.
     */
    public Cursor getAllFarmaciPosseduti() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] COLUMNS = farmacoPossedutoTable.COLUMNS;
        String order_by = SharedPreferencesManager.getInstanceString(this.context, "ordina_per");
        String sort_order = null;


        switch (order_by) {
            case "Data Inserimento":
            case "Data":
                order_by = "";
                break;
            case "Alfabetico":
                order_by = farmacoPossedutoTable.cod_farmaco;
                break;
        }

        if (!order_by.equals("")) {
            order_by += " " + SharedPreferencesManager.getInstanceString(this.context, "ordina_in");
            sort_order = order_by;
        }

        return db.query(farmacoPossedutoTable.TABLE_NAME, COLUMNS, null, null, null, null, sort_order);
    }

    /**
     * colonne and valori are parallel, as are chiavi and valoriChiavi; a shorter value array
     * throws ArrayIndexOutOfBoundsException. Names are concatenated into SQL unquoted, so they
     * must be real identifiers.
     */
    public void update(String table, String[] colonne, String[] valori, String[] chiavi, String[] valoriChiavi) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        for (int i = 0; i < colonne.length; i++) {
            values.put(colonne[i], valori[i]);
        }
        String WHERE = null;
        String[] args = null;
        // A null chiavi leaves WHERE null, which updates every row of the table.
        if (chiavi != null) {
            WHERE = "";
            args = new String[chiavi.length];
            // For example, chiavi {"nome","numero"} builds "nome = ? and numero = ?", with the
            // values bound positionally.
            for (int i = 0; i < chiavi.length; i++) {
                if (i == 0)
                    WHERE = WHERE.concat(chiavi[i] + " = ?");
                else
                    WHERE = WHERE.concat(" and " + chiavi[i] + " = ?");
                args[i] = String.valueOf(valoriChiavi[i]);
            }
        }
        db.update(table, values, WHERE, args);
    }

    /**
     * Unlike update, chiavi must not be null, because its length is read directly.
     */
    public void delete(String table, String[] chiavi, String[] valoriChiavi) {
        SQLiteDatabase db = this.getReadableDatabase();

        String WHERE = "";
        String[] args = new String[chiavi.length];
        for (int i = 0; i < chiavi.length; i++) {
            if (i == 0)
                WHERE = WHERE.concat(chiavi[i] + " = ?");
            else
                WHERE = WHERE.concat(" and " + chiavi[i] + " = ?");
            args[i] = String.valueOf(valoriChiavi[i]);
        }

        db.delete(table, WHERE, args);
    }

    /**
     * The trailing null is the LIMIT argument, so all rows are returned.
     */
    public Cursor getAll(String table, String[] colonne) {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.query(table, colonne, null, null, null, null, null, null);
    }

    /**
     * A null chiavi gives zero arguments and an empty WHERE, so the query returns the whole table.
     */
    public Cursor get(String table, String[] colonne, String[] chiavi, String[] valoriChiavi) {
        SQLiteDatabase db = this.getReadableDatabase();

        String WHERE = "";
        String[] args = new String[chiavi != null ? chiavi.length : 0];
        for (int i = 0; i < args.length; i++) {
            if (i == 0)
                WHERE = WHERE.concat(chiavi[i] + " = ?");
            else
                WHERE = WHERE.concat(" and " + chiavi[i] + " = ?");
            args[i] = String.valueOf(valoriChiavi[i]);
        }

        return db.query(table, colonne, WHERE, args, null, null, null);
    }

    /**
     * Runs the caller's SQL text as given, with no bound arguments; the caller closes the returned
     * cursor.
     */
    public Cursor rawQuery(String query) {
        SQLiteDatabase db = this.getWritableDatabase();

        return db.rawQuery(query, null);
    }

    /**
     * Returns up to five farmaco names containing nome, sorted by nome descending; "LIMIT 0,5"
     * means offset 0 and count 5. For example, "asp" becomes the pattern "%asp%", and SQLite's
     * LIKE ignores ASCII case.
     */
    public List<MyObject> read(String nome) {

        String sql = "";
        List<MyObject> recordsList = new ArrayList<MyObject>();
        sql += "SELECT * FROM " + farmacoTable.TABLE_NAME;
        sql += " WHERE " + farmacoTable.nome + " LIKE ?";
        sql += " ORDER BY " + farmacoTable.nome + " DESC";
        sql += " LIMIT 0,5";

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{"%" + nome + "%"});

        if (cursor.moveToFirst()) {
            do {
                // Looking up the index by name works because SELECT * returns every farmaco
                // column.
                String medName = cursor.getString(cursor.getColumnIndex(farmacoTable.nome));
                MyObject myObj = new MyObject(medName);
                recordsList.add(myObj);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // Closing the handle is allowed because later calls to getReadableDatabase or
        // getWritableDatabase reopen it.
        database.close();

        return recordsList;
    }

    /**
     * The required order is beginTransaction, the writes, setTransactionSuccessful, then
     * endTransaction. Ending without the success call rolls everything back. The non-exclusive
     * form lets readers continue during the transaction.
     */
    public void beginTransaction() {
        if (db != null)
            db.beginTransactionNonExclusive();
    }

    public void  endTransaction() {
        if (db != null)
            db.endTransaction();
    }

    public void setTransactionSuccessful() {
        if (db != null)
            db.setTransactionSuccessful();
    }

    /**
     * The row id or -1 from insert is dropped, so a failed insert, such as a duplicate farmaco
     * key, goes unnoticed.
     */
    public void _insert(String table, ContentValues values) {
        SQLiteDatabase db = this.getReadableDatabase();

        db.insert(table, null, values);
    }

    /**
     * Sets the stock for every row with this cod_farmaco.
     */
    public void updateQtaFarmacoPosseduto(int newValue, String codFarmaco) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put(farmacoPossedutoTable.quantita_scorta, newValue);

        db.update(farmacoPossedutoTable.TABLE_NAME, values, farmacoPossedutoTable.cod_farmaco + "=?", new String[]{String.valueOf(codFarmaco)});
    }

    /**
     * Same sorting as getAllFarmaciPosseduti, but keeps only rows whose periodicita is not ''. A
     * NULL periodicita, such as one left by the version-7 ALTER, makes the comparison NULL, so
     * those rows are excluded too.
     */
    public Cursor getAssunzioni() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] COLUMNS = farmacoPossedutoTable.COLUMNS;
        String order_by = SharedPreferencesManager.getInstanceString(this.context, "ordina_per");
        String sort_order = null;


        switch (order_by) {
            case "Data Inserimento":
            case "Data":
                order_by = "";
                break;
            case "Alfabetico":
                order_by = farmacoPossedutoTable.cod_farmaco;
                break;
        }

        if (!order_by.equals("")) {
            order_by += " " + SharedPreferencesManager.getInstanceString(this.context, "ordina_in");
            sort_order = order_by;
        }

        return db.query(farmacoPossedutoTable.TABLE_NAME, COLUMNS, farmacoPossedutoTable.periodicita + " != ''", null, null, null, sort_order);
    }
}
