/*
 * Names the esami table and its columns. The file column comes from the version-3 upgrade and pdf
 * from the version-8 one, while COLUMNS lists titolo first.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface esamiTable {
    String TABLE_NAME = "esami";
    String data = "data";
    String ora = "ora";
    String id_utente = "id_utente";
    String titolo = "titolo";
    String diagnosi = "diagnosi";
    String luogo = "luogo";
    String descrizione = "descrizione";
    String file = "file";
    String pdf = "pdf";

    String[] COLUMNS = {titolo, data, ora, luogo, diagnosi, descrizione, file, pdf};
}
