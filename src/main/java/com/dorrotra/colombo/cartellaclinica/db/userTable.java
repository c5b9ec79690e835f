/*
 * Names the user table and its fourteen columns as constants.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface userTable {
    String TABLE_NAME = "user";
    String id_utente = "id_utente";
    String nome = "nome";
    String cognome = "cognome";
    /**
     * The constant datanascita holds the text datanascia, and that text is the column name that
     * queries use.
     */
    String datanascita= "datanascia";
    String cf = "cf";
    String nazionalita = "nazionalita";
    String peso = "peso";
    String altezza = "altezza";
    String gruppo_sanguigno = "gruppo_sanguigno";
    String foto = "foto";
    String sfondo = "sfondo";
    String email = "email";
    String password = "password";
    String donatore = "donatore";
    /**
     * COLUMNS lists every column starting with id_utente; COLUMNS2 is the same list in the same
     * order without id_utente.
     */
    String[] COLUMNS = new String[]{id_utente, nome, cognome,datanascita,cf, nazionalita, peso,altezza,gruppo_sanguigno,foto,sfondo, email, password, donatore};
    String[] COLUMNS2 = new String[]{ nome, cognome,datanascita,cf, nazionalita, peso,altezza,gruppo_sanguigno,foto,sfondo, email, password, donatore};

}
