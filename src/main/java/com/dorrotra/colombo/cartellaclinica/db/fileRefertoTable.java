/*
 * Names the fileReferto table; each row, keyed by id_fileReferto, attaches a path and tipo to one
 * refertoMedico row.
 */
package com.dorrotra.colombo.cartellaclinica.db;

public interface fileRefertoTable {
    String TABLE_NAME = "fileReferto";
    String id_fileReferto = "id_fileReferto";
    String cod_referto_medico = "cod_referto_medico";
    String path = "path";
    String tipo = "tipo";

    String[] COLUMNS = {id_fileReferto, cod_referto_medico, path, tipo};
}
