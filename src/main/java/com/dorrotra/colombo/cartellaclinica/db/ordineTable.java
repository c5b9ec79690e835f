/*
 * Names the ordine table and its six columns as constants, with COLUMNS holding all six in
 * declaration order.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface ordineTable {
    String TABLE_NAME = "ordine";
    String cod_utente="cod_utente";
    String cod_farmaco="cod_farmaco";
    String quantita="quantita";
    String data="data";
    String id_ordine="id_ordine";
    String effettuato="effettuato";
    String[] COLUMNS = new String[]{cod_utente,cod_farmaco,quantita,data,id_ordine,effettuato};

}
