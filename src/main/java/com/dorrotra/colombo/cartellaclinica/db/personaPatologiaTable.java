/*
 * Names the parsonaPatologia table and four of its columns as constants.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface personaPatologiaTable {
    String TABLE_NAME = "parsonaPatologia";
    String cod_utente="cod_utente";
    String cod_patologia="cod_patologia";
    String data_diagnosi="data_diagnosi";
    String id_personaPatologia="id_personaPatologia";

    /**
     * COLUMNS holds only three names and leaves out id_personaPatologia.
     */
    String[] COLUMNS = new String[]{cod_utente,cod_patologia,data_diagnosi};

}
