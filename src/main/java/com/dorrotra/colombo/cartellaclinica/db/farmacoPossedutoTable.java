/*
 * Names the farmacoPosseduto table and its columns. cod_farmaco points at a farmaco row,
 * quantita_scorta holds the stock count, and periodicita, added in the version-7 upgrade, decides
 * which rows getAssunzioni returns.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface farmacoPossedutoTable {
    String TABLE_NAME = "farmacoPosseduto";

    String periodicita = "periodicita";
    String quantita_scorta = "quantita_scorta";
    String scadenza = "scadenza";
    String soglia_avviso = "soglia_avviso";
    String cod_farmaco = "cod_farmaco";
    String cod_utente = "cod_utente";
    String id_farmaco_posseduto = "id_farmaco_posseduto";

    String[] COLUMNS = {quantita_scorta, scadenza, soglia_avviso, cod_farmaco, cod_utente, periodicita};
}
