/*
 * Names the schedaEmergenza table and four columns; COLUMNS lists them with cod_utente first and
 * cod_patologia last.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface schedaEmergenzaTable {
    String TABLE_NAME = "schedaEmergenza";
    String cod_patologia="cod_patologia";
    String cod_utente="cod_utente";
    String gruppo_sanguigno="gruppo_sanguigno";
    String donatore="donatore";

    String[] COLUMNS = new String[]{cod_utente,gruppo_sanguigno,donatore,cod_patologia};

}
