/*
 * Names the contact table and its columns; rows are matched by their nome and numero pair.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface contattiEmergenzaTable {
    String TABLE_NAME = "contattiemergenza";
    String id_utente = "id_utente";
    String nome = "nome";
    String numero = "numero";

    String[] COLUMNS = {nome, numero};
}
