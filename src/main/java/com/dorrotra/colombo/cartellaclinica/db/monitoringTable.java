/*
 * Names the monitoring table, whose key is the pair of user ids cod_monitorato and
 * cod_monitorante.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface monitoringTable {
    String TABLE_NAME = "monitoring";

    String cod_monitorato = "cod_monitorato";
    String cod_monitorante = "cod_monitorante";
    String tipo = "tipo";

    String[] COLUMNS = {cod_monitorato, cod_monitorante, tipo};
}
