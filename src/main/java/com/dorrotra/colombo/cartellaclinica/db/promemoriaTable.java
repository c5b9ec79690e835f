/*
 * Names the promemoria table and four columns; COLUMNS lists them starting with
 * cod_farmaco_posseduto rather than in declaration order.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface promemoriaTable {
    String TABLE_NAME = "promemoria";
    String id_promemoria="id_promemoria";

    String data_ora="data_ora";
    String dose="dose";
    String cod_farmaco_posseduto = "cod_farmaco_posseduto";
    String[] COLUMNS = new String[]{cod_farmaco_posseduto,id_promemoria,dose,data_ora};

    }
