/*
 * Names the allergie table and its columns. COLUMNS puts tipologia before nome, unlike the CREATE
 * order, so cursors built from it have tipologia at index 0.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface allerigeTable {
    String TABLE_NAME = "allergie";
    String id_utente = "id_utente";
    String nome = "nome";
    String tipologia = "tipologia";
    String gravita = "gravita";
    String sintomi = "sintomi";
    String trattamento = "trattamento";
    String diagnosi = "diagnosi";
    String velocita = "velocita";

    String[] COLUMNS = {tipologia, nome, gravita, sintomi, trattamento, diagnosi, velocita};
}
