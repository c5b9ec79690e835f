/*
 * Names the notifica table; each row links a user to a promemoria and is keyed by id_notifica,
 * which COLUMNS lists last.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface notificaTable {
    String TABLE_NAME = "notifica";

    String cod_utente = "cod_utente";
    String cod_promemoria = "cod_promemoria";
    String feedback = "feedback";
    String status = "status";
    String id_notifica = "id_notifica";

    String[] COLUMNS = {cod_utente, cod_promemoria, feedback, status, id_notifica};
}
