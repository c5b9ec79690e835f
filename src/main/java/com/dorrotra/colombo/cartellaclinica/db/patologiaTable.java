/*
 * Names the patologia table and its four columns, which COLUMNS lists in declaration order.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface patologiaTable {
    String TABLE_NAME = "patologia";
    String id_patologia="id_patologia";
    String nome="nome";
    String descrizione="descrizione";
    String tipologia="tipologia";
    String[] COLUMNS = new String[]{id_patologia,nome,descrizione,tipologia};

}
