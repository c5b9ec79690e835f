/*
 * Names the interventi table and its columns; dbHelper.deleteIntervento removes rows by their
 * tipologia and nome pair.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface interventiTable {
    String TABLE_NAME = "interventi";
    String id_utente = "id_utente";
    String nome = "nome";
    String tipologia = "tipologia";
    String luogo = "luogo";
    String data = "data";
    String ora = "ora";
    String dettagli = "dettagli";

    String[] COLUMNS = {nome, tipologia, luogo, data, ora, dettagli};
}
