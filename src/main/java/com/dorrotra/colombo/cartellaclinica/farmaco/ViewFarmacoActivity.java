/*
 * Read-only detail page for an owned drug, identified by the "NOME" extra. It shows the drug code,
 * stock and expiry from farmacoPosseduto. It shows the earliest and latest reminder times from
 * promemoria. It shows the administration mode and pharmaceutical form from the farmaco row whose
 * nome equals that code. The buy button opens a web search for the drug name in a browser. Without
 * the extra, the views stay unfilled and the button has no listener.
 */
package com.dorrotra.colombo.cartellaclinica.farmaco;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.farmacoPossedutoTable;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ViewFarmacoActivity extends AppCompatActivity {
    Button btn_buy;
    TextView tv_data_fine, tv_data_inizio, tv_nome_farmaco, tv_mod_somm, tv_forma_farm, tv_qta, tv_scadenza;
    Bundle bundle;
    dbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(this));

        setContentView(R.layout.activity_view_farmaco);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbHelper = new dbHelper(ViewFarmacoActivity.this);

        tv_data_inizio = findViewById(R.id.tv_data_inizio);
        tv_data_fine = findViewById(R.id.tv_data_fine);
        tv_nome_farmaco = findViewById(R.id.tv_nome_farmaco);
        tv_forma_farm = findViewById(R.id.tv_forma_farm);
        tv_mod_somm = findViewById(R.id.tv_mod_somm);
        tv_qta = findViewById(R.id.tv_qta);
        tv_scadenza = findViewById(R.id.tv_scadenza);
        btn_buy = findViewById(R.id.btn_buy);

        bundle = getIntent().getExtras();

        if (bundle != null && bundle.getString("NOME") != null) {
            Cursor cursor = dbHelper.get("farmacoPosseduto", farmacoPossedutoTable.COLUMNS, new String[]{"cod_farmaco"}, new String[]{bundle.getString("NOME")});
            cursor.moveToFirst();
            // The code read back from the row, rather than the extra, is the key for all the
            // following queries and for the search link.
            String cod_farm = cursor.getString(cursor.getColumnIndex("cod_farmaco"));

            tv_nome_farmaco.setText(cod_farm);
            tv_qta.setText(cursor.getString(cursor.getColumnIndex("quantita_scorta")));
            tv_scadenza.setText(cursor.getString(cursor.getColumnIndex("scadenza")));
            cursor.close();

            // sqlEscapeString wraps the name in single quotes and doubles any inner quote, so a
            // name like "L'x" stays one literal. Ascending order with limit 1 yields the earliest
            // time, because "yyyy-MM-dd HH:mm" strings sort the same way as the times they hold.
            String sortQuery = "SELECT data_ora from promemoria where cod_farmaco_posseduto=" + DatabaseUtils.sqlEscapeString(cod_farm) + "  order by data_ora asc limit 1";
            Cursor sortCursor = dbHelper.rawQuery(sortQuery);
            // With no reminders, reading from the empty cursor throws
            // CursorIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException. The catch
            // then shows the "no date" text instead.
            try {
                sortCursor.moveToFirst();
                tv_data_inizio.setText(parseDateToddMMyyyy(sortCursor.getString(sortCursor.getColumnIndex("data_ora"))));
            } catch (IndexOutOfBoundsException e) {
                tv_data_inizio.setText(getResources().getString(R.string.nessuna_data));
            }
            sortCursor.close();
            // The same query in descending order gives the latest reminder time for the end date.
            sortQuery = "SELECT data_ora from promemoria where cod_farmaco_posseduto=" + DatabaseUtils.sqlEscapeString(cod_farm) + "  order by data_ora desc limit 1";
            sortCursor = dbHelper.rawQuery(sortQuery);
            try {
                sortCursor.moveToFirst();
                tv_data_fine.setText(parseDateToddMMyyyy(sortCursor.getString(sortCursor.getColumnIndex("data_ora"))));
            } catch (IndexOutOfBoundsException e) {
                tv_data_fine.setText(getResources().getString(R.string.nessuna_data));
            }
            sortCursor.close();

            // The catalogue table is matched on nome equal to the owned drug's code. A matching
            // row is expected, since it is read without a fallback.
            sortQuery = "SELECT * from farmaco where nome=" + DatabaseUtils.sqlEscapeString(cod_farm);
            sortCursor = dbHelper.rawQuery(sortQuery);
            sortCursor.moveToFirst();
            tv_mod_somm.setText(sortCursor.getString(sortCursor.getColumnIndex("modalita_somministrazione")));
            tv_forma_farm.setText(sortCursor.getString(sortCursor.getColumnIndex("forma_farmaceutica")));
            sortCursor.close();
            cursor.close();
            btn_buy.setOnClickListener(view -> {
                // Uri.encode escapes the name for the query string, so a space becomes "%20".
                String url = "https://www.amicafarmacia.com/catalogsearch/result/?q=" + Uri.encode(cod_farm);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            });
        }
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm" string to "dd MMM yyyy HH:mm", so the month number becomes
     * the abbreviated month name of the device locale. It returns null when the text doesn't match
     * the input pattern, and the TextView then shows it as empty.
     */
    public String parseDateToddMMyyyy(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        String outputPattern = null;
        try {
            Date inputDate = inputFormat.parse(time);
            outputPattern = outputFormat.format(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputPattern;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Returns false after finish() for the up arrow, so the item is reported as not
                // consumed, while any other item goes to super.
                return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
