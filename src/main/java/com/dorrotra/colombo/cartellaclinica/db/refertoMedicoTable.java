/*
 * Names the refertoMedico table and its two columns; the id column's text is id_referto_medico.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface refertoMedicoTable {
    String TABLE_NAME = "refertoMedico";
    String id_refertoMedico = "id_referto_medico";

    String cod_utente="cod_utente";
    String[] COLUMNS = new String[]{id_refertoMedico,cod_utente};

}
