/*
 * Names the pressione table and its columns as constants.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface pressioneTable {
    String TABLE_NAME = "pressione";
    String id_utente = "id_utente";
    String data = "data";
    String ora = "ora";
    String minima = "minima";
    String massima = "massima";
    String bpm = "bpm";
    /**
     * COLUMNS starts with the implicit ROWID and leaves out id_utente.
     */
    String[] COLUMNS = new String[]{"ROWID",data, ora,minima,massima,bpm};

}
