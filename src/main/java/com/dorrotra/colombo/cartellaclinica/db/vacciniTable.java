/*
 * Names the vaccini table and its columns as constants.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface vacciniTable {
    String TABLE_NAME = "vaccini";
    String id_utente = "id_utente";
    String data = "data";
    String ora = "ora";
    String patologia = "patologia";
    String obbligatorio = "obbligatorio"; //se obbligatorio è 1 oppure 0.
    /**
     * COLUMNS leaves out id_utente and lists only data, ora, patologia and obbligatorio.
     */
    String[] COLUMNS = new String[]{data, ora, patologia,obbligatorio};
}
