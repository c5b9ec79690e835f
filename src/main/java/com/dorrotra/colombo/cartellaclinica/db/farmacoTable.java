/*
 * Names the farmaco table and its columns. The five COLUMNS together form the primary key, so a
 * repeat of the same five values is rejected on insert; read() matches nome with LIKE.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface farmacoTable {
    String TABLE_NAME = "farmaco";
    String nome = "nome";
    String composizione_quantitativa = "composizione_quantitativa";
    String forma_farmaceutica = "forma_farmaceutica";
    String modalita_somministrazione = "modalita_somministrazione";
    String quantita_unita = "quantita_unita";
    String id_farmaco = "id_farmaco";

    String[] COLUMNS = {nome, composizione_quantitativa, forma_farmaceutica,
            modalita_somministrazione, quantita_unita};
}
