/*
 * Names the glicemia table and its columns. COLUMNS adds SQLite's implicit ROWID, so list queries
 * also return each row's id.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface GlicemiaTable {
    String TABLE_NAME = "glicemia";
    String id_utente = "id_utente";
    String data = "data";
    String ora = "ora";
    String valore = "valore";
    String tipo = "tipo";

    String[] COLUMNS = {"ROWID", data, ora, valore, tipo};
}
