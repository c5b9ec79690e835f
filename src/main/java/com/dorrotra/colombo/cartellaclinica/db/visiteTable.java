/*
 * Names the visite table and its columns as constants.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface visiteTable {
    String TABLE_NAME = "visite";
    String id_utente = "id_utente";
    String data = "data";
    String ora = "ora";
    String titolo = "titolo";
    String descrizione = "descrizione";
    String sintomi = "sintomi";
    String diagnosi = "diagnosi";
    String luogo = "luogo";
    String file = "file";
    String pdf="pdf";
    /**
     * COLUMNS holds nine names and leaves out id_utente; it lists sintomi and diagnosi before
     * titolo and descrizione.
     */
    String[] COLUMNS = new String[]{data, ora,sintomi, diagnosi,titolo,descrizione,luogo,file, pdf};
}
