/*
 * Screen for registering a medicine the user owns, with optional dosing reminders. onCreate binds
 * the form, fills the spinners and wheels, prefills the start date and time, and lets a chosen
 * autocomplete suggestion copy stored details from the local "farmaco" table into the form. The
 * confirm menu item runs validate(). On success it generates reminders only when the switch is on,
 * then writes a farmacoPosseduto row and a farmaco row and closes. The view fields are shared by
 * these methods, so the TextViews fed by the wheels also supply the stored periodicity text.
 */
package com.dorrotra.colombo.cartellaclinica.farmaco;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.android.volley.Request;
import com.github.aakira.expandablelayout.ExpandableWeightLayout;
import com.dorrotra.colombo.cartellaclinica.Dialog.ClockDialog;
import com.dorrotra.colombo.cartellaclinica.Dialog.DateDialog;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.CustomAutoCompleteTextChangedListener;
import com.dorrotra.colombo.cartellaclinica.extra.CustomAutoCompleteView;
import com.dorrotra.colombo.cartellaclinica.extra.MyObject;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmacoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The field has the same name as its type, so later calls such as dbHelper.get and
     * dbHelper._insert resolve to this instance, not to static members.
     */
    dbHelper dbHelper;
    /**
     * The text typed here is the medicine name used as the key in every insert and in every
     * reminder.
     */
    public CustomAutoCompleteView myAutoComplete;
    Spinner spinner_forma, spinner_modalita;
    EditText  et_data, et_ora, et_data_fino, et_ora_fino, et_composizione, et_qtascorta, et_scadenza, et_sogliaavviso, et_dosaggio;
    TextView tv_ogni, tv_quanto, tv_num_pill;
    Switch mySwitch;
    WheelPicker wheelPicker, wheelPicker_gg, wheelPicker_num_pill;
    private ExpandableWeightLayout mExpandLayout;
    /**
     * Each label maps to a spinner position. The mapping only selects the right entry if it
     * follows the order of the R.array.forma_farmaceutica items.
     */
    HashMap<String, Integer> map_forma_farmaceutica = new HashMap<>();
    /**
     * Same label-to-position scheme as above, kept in step with R.array.modalita_somministrazione.
     */
    HashMap<String, Integer> map_modalita = new HashMap<>();
    /**
     * Hold the text of the last selected item of each spinner, set by the listeners in
     * initializeSpinners.
     */
    String str_spinner_forma = "";
    String str_spinner_modalita = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks it up.
        setTheme(SupportClass.getThemeFromPreferences(this));
        setContentView(R.layout.activity_farmaco);
        // Throws if the theme gives no action bar. The up arrow it enables comes back as
        // android.R.id.home in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        dbHelper = new dbHelper(this);

        et_composizione = findViewById(R.id.et_composizione);
        et_qtascorta = findViewById(R.id.et_qtascorta);
        et_scadenza = findViewById(R.id.et_scadenza);
        et_sogliaavviso = findViewById(R.id.et_sogliaavviso);
        et_dosaggio = findViewById(R.id.et_dosaggio);
        // The spinners must exist before the item-click listener below can set their selection.
        initializeSpinners();
        initializeWheel();
        initializePicker();

        mySwitch = findViewById(R.id.switch1);
        map_forma_farmaceutica.put("Non specificato", 0);
        map_forma_farmaceutica.put("Solida", 1);
        map_forma_farmaceutica.put("Semisolida", 2);
        map_forma_farmaceutica.put("Liquida", 3);
        map_forma_farmaceutica.put("Gassosa", 4);
        map_forma_farmaceutica.put("Polvere", 5);
        map_forma_farmaceutica.put("Granulato", 6);
        map_forma_farmaceutica.put("Cerotti", 7);

        map_modalita.put("Non specificato", 0);
        map_modalita.put("Orale", 1);
        map_modalita.put("Topica", 2);
        map_modalita.put("Parenterale", 3);
        map_modalita.put("Rettale", 4);
        map_modalita.put("Oftalmico", 5);
        map_modalita.put("Vaginale", 6);
        map_modalita.put("Respiratorio", 7);
        map_modalita.put("Cerotti", 8);
        map_modalita.put("Dermatologico", 9);

        // Expanded or collapsed by onClick each time the switch is tapped, showing or hiding the
        // reminder settings.
        mExpandLayout = findViewById(R.id.expandableLayout);
        mySwitch = findViewById(R.id.switch1);
        mySwitch.setOnClickListener(this);

        //Create an object of CustomAutoCompleteTextChangedListener and pass the Context

        try {
            //Set the adapter for the AutoCompleteTextView
            myAutoComplete = findViewById(R.id.my_autocomplete);
            myAutoComplete.addTextChangedListener(new CustomAutoCompleteTextChangedListener(this));
            // The adapter starts from the single placeholder entry in item.
            myAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, item);
            myAutoComplete.setAdapter(myAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On picking a suggestion, the stored row whose nome equals the text is read. At least one
        // row is expected, and only the first is used.
        myAutoComplete.setOnItemClickListener((parent, view, pos, id) -> {
            String selectedFarmaco = myAutoComplete.getText().toString();
            String[] colonne = {"forma_farmaceutica","composizione_quantitativa","modalita_somministrazione","quantita_unita"};
            String[] selezioni = {"nome"};
            String[] valoriSelezioni = {selectedFarmaco};
            Cursor _cursor = dbHelper.get("farmaco",colonne,selezioni,valoriSelezioni);
            _cursor.moveToFirst();
            String forma = _cursor.getString(_cursor.getColumnIndex("forma_farmaceutica"));
            String composizione = _cursor.getString(_cursor.getColumnIndex("composizione_quantitativa"));
            String modalita = _cursor.getString(_cursor.getColumnIndex("modalita_somministrazione"));
            String quantita = _cursor.getString(_cursor.getColumnIndex("quantita_unita"));
            _cursor.close();
            // An unknown stored label gives null, and the spinner then keeps its selection.
            // "Liquida", for example, maps to position 3.
            if(map_forma_farmaceutica.get(forma)!=null) spinner_forma.setSelection(map_forma_farmaceutica.get(forma));
            et_composizione.setText(composizione);
            if(map_modalita.get(modalita)!=null) spinner_modalita.setSelection(map_modalita.get(modalita));
            et_qtascorta.setText(quantita);

        });
    }

    /**
     * Builds the start and stop moments from the text fields, then creates one reminder per step
     * until stop is reached, advancing by interval times unit. Example: start at 08:00, stop at
     * 08:00 the next day, interval wheel on 8, unit wheel on position 0 (hours). This gives
     * reminders at 08:00, 16:00 and 00:00.
     */
    private void calcolaNotifiche() {
        if (!et_data.getText().toString().equals("")) {
            String data_inizio = et_data.getText().toString();
            String data_fine = et_data_fino.getText().toString();
            String ora_inizio = et_ora.getText().toString();
            String ora_fine = et_ora_fino.getText().toString();
            String dateStart = data_inizio + " " + ora_inizio;
            String dateStop = data_fine + " " + ora_fine;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

            Calendar time = Calendar.getInstance();
            Calendar timeStop = Calendar.getInstance();
            // On a parse error the exception is only logged, and the affected Calendar keeps the
            // current time from getInstance.
            try {
                time.setTime(Objects.requireNonNull(format.parse(dateStart)));
                timeStop.setTime(Objects.requireNonNull(format.parse(dateStop)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Wheel positions are zero-based while its values start at 1, so adding 1 gives the
            // number shown.
            int intervallo = wheelPicker.getCurrentItemPosition() + 1;
            // The comparison is strict, so the stop moment itself gets no reminder, and equal
            // start and stop give none.
            while (time.getTime().before(timeStop.getTime())) {
                SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                // A logged-in user gets each reminder sent as a POST to "promemoria" with the
                // stored Firebase token, which is empty if none is saved. Otherwise a local row is
                // written.
                if(MainNavDrActivity.isLoggato(this))
                {
                    final String url = "promemoria";
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("data_ora",mformat.format(time.getTime()));
                        jsonBody.put("nome_farmaco", Objects.requireNonNull(myAutoComplete.getText().toString()));
                        jsonBody.put("dose", et_dosaggio.getText().toString());
                        jsonBody.put("token_firebase", PreferenceManager.getDefaultSharedPreferences(this).getString("token_firebase", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LaravelApiRequest.request(response -> Log.d("Result", response.toString()), this, url, jsonBody, Request.Method.POST);
                }
                else {
                    ContentValues values = new ContentValues();
                    values.put("data_ora", mformat.format(time.getTime()));
                    // The local row stores the medicine name, not a numeric id, in
                    // cod_farmaco_posseduto.
                    values.put("cod_farmaco_posseduto", myAutoComplete.getText().toString());
                    values.put("dose", et_dosaggio.getText().toString());
                    dbHelper._insert("promemoria", values);
                }
                // Unit by wheel position: 0 hours, 1 days, 2 weeks counted as 7 days, 3 months
                // counted as 30 days.
                switch (wheelPicker_gg.getCurrentItemPosition()) {
                    case 0:
                        time.add(Calendar.HOUR, intervallo);
                        break;
                    case 1:
                        time.add(Calendar.DAY_OF_MONTH, intervallo);
                        break;
                    case 2:
                        time.add(Calendar.DAY_OF_MONTH, 7 * intervallo);
                        break;
                    case 3:
                        time.add(Calendar.DAY_OF_MONTH, 30 * intervallo);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Wires the four date and time fields to pickers. Only the start fields are prefilled with
     * now, so validate demands the end fields when reminders are on.
     */
    private void initializePicker(){

        et_data = findViewById(R.id.et_data);
        setCurrentDate();
        et_data.setOnClickListener(view ->
                new DateDialog(view).show(getFragmentManager().beginTransaction(), "DatePicker"));

        et_ora = findViewById(R.id.et_ora);
        setCurrentTime();
        et_ora.setOnClickListener(view ->
                new ClockDialog(view).show(getFragmentManager().beginTransaction(), "TimePicker"));

        et_data_fino = findViewById(R.id.et_data_fino);
        et_data_fino.setOnClickListener(view ->
                new DateDialog(view).show(getFragmentManager().beginTransaction(), "DatePicker"));
        et_ora_fino = findViewById(R.id.et_ora_fino);
        et_ora_fino.setOnClickListener(view ->
                new ClockDialog(view).show(getFragmentManager().beginTransaction(), "TimePicker"));
    }

    /**
     * Minutes are padded to two digits but hours are not, so 9 hours and 5 minutes becomes "9:05".
     * That still fits the HH:mm parse in calcolaNotifiche.
     */
    private void setCurrentTime() {
        String _min = "";
        if (Calendar.getInstance().get(Calendar.MINUTE) < 10) _min = ":0";
        else _min = ":";
        String _time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + _min + Calendar.getInstance().get(Calendar.MINUTE);
        this.et_ora.setText(_time);
    }

    /**
     * The day is padded and the month is not, so day 5 of month 3 gives "05/3/" plus the year. The
     * numeric dd/MM/yyyy parse used later still accepts the single-digit month.
     */
    private void setCurrentDate() {
        String _day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10) _day = "0" + _day;
        String _date = _day + "/"
                + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/"
                + Calendar.getInstance().get(Calendar.YEAR);
        this.et_data.setText(_date);
    }

    /**
     * The pill and interval wheels each hold 1 to 98, since the loops stop before 99. The unit
     * wheel holds four strings whose positions drive the switch in calcolaNotifiche.
     */
    private void initializeWheel() {
        wheelPicker_num_pill = findViewById(R.id.wheel_num_pill);
        List<Integer> pillole = new ArrayList<>();
        for (int i = 1; i < 99; i++) pillole.add(i);
        wheelPicker_num_pill.setData(pillole);

        wheelPicker = findViewById(R.id.wheel_numb);
        List<Integer> intervalli = new ArrayList<>();
        for (int i = 1; i < 99; i++) intervalli.add(i);
        wheelPicker.setData(intervalli);

        wheelPicker_gg = findViewById(R.id.wheel_gg);
        List<String> unita = new ArrayList<>();
        unita.add(getResources().getString(R.string.ora));
        unita.add(getResources().getString(R.string.giorni));
        unita.add(getResources().getString(R.string.settimane));
        unita.add(getResources().getString(R.string.mesi));
        wheelPicker_gg.setData(unita);

        tv_ogni = findViewById(R.id.tv_ogni);
        tv_num_pill = findViewById(R.id.tv_num_pill);
        tv_quanto = findViewById(R.id.tv_quanto);

        // Each selection is copied into a TextView. onOptionsItemSelected later concatenates these
        // as pills, the "ogni" string, interval, unit, e.g. pills 2 and interval 8 give "2 <ogni>
        // 8 <unit>".
        wheelPicker_num_pill.setOnItemSelectedListener((picker, valore, position) -> tv_num_pill.setText(String.valueOf(valore)));
        wheelPicker.setOnItemSelectedListener((picker, valore, position) -> tv_ogni.setText(String.valueOf(valore)));
        wheelPicker_gg.setOnItemSelectedListener((picker, valore, position) -> tv_quanto.setText(String.valueOf(valore)));
    }

    /**
     * Both spinners are filled from string-array resources. Their listeners record the chosen
     * label text.
     */
    private void initializeSpinners() {
        spinner_forma = findViewById(R.id.spinner_forma);
        //Create adapter from Resources String Array
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.forma_farmaceutica, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_forma.setAdapter(adapter);
        // Focus is requested here and again on the second spinner, so the later call is the one
        // that stands.
        spinner_forma.requestFocus();
        spinner_forma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                str_spinner_forma = spinner_forma.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_modalita = findViewById(R.id.spinner_modalita);
        //Create adapter from Resources String Array
        ArrayAdapter<CharSequence> adapter_modalita = ArrayAdapter.createFromResource(
                this, R.array.modalita_somministrazione, android.R.layout.simple_spinner_item);
        adapter_modalita.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_modalita.setAdapter(adapter_modalita);
        spinner_modalita.requestFocus();
        spinner_modalita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                str_spinner_modalita = spinner_modalita.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //Before Adding the textListener
    public ArrayAdapter<String> myAdapter;
    /**
     * Placeholder array the autocomplete adapter is built from in onCreate.
     */
    public String[] item = new String[]{"Inserire il Farmaco"};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the R.id.check confirm action handled below.
        getMenuInflater().inflate(R.menu.check_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes the screen without saving anything.
            case android.R.id.home: {
                finish(); //with this cancello l'acitivity dalla history e torno indietro
                return false;
            }
            case R.id.check: {
                // Nothing is written unless every check passes. Reminders are generated before the
                // farmacoPosseduto insert, and both come before the farmaco insert and finish.
                if (validate()) {
                    if( mySwitch.isChecked() ){
                        calcolaNotifiche();
                        insertFarmacoPosseduto(tv_num_pill.getText().toString()+" "+getResources().getString(R.string.ogni)+" "+tv_ogni.getText().toString() + " " +tv_quanto.getText().toString());
                    } else insertFarmacoPosseduto("");
                    insertFarmaco();
                    finish();
                }
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return false;
    }

    /**
     * Checks every field without stopping early, so all invalid fields show their error at once.
     * Each check sets an error or clears it, and the result is false if any check failed.
     */
    public boolean validate() {
        boolean _valid = true;
        String farmaco = myAutoComplete.getText().toString();
        String data_inizio = et_data.getText().toString();
        String data_fine = et_data_fino.getText().toString();
        String ora_fine = et_ora_fino.getText().toString();
        String quantita = et_qtascorta.getText().toString();
        String sogliaAvviso = et_sogliaavviso.getText().toString();
        String dosaggio = et_dosaggio.getText().toString();
        if (farmaco.isEmpty()) {
            myAutoComplete.setError(getResources().getString(R.string.specificare_valore));
            _valid = false;
        } else if(farmaco.contains("'")){
            myAutoComplete.setError("' carattere non ammesso");
            _valid = false;
        } else myAutoComplete.setError(null);
        // The order matters. isDigitsOnly is true for an empty string, so isEmpty is checked
        // first. The length limit of 9 keeps Integer.valueOf within int range (999,999,999 fits),
        // so it cannot throw. "0" fails the final > 0 test.
        if (quantita.isEmpty() || !TextUtils.isDigitsOnly(et_qtascorta.getText()) || quantita.length() > 9 || Integer.valueOf(quantita) <= 0) {
            et_qtascorta.setError("specificare intero positivo");
            _valid = false;
        } else et_qtascorta.setError(null);

        // End date, end time and dose are required only when reminders are enabled.
        if ( mySwitch.isChecked() )
        {
            if (data_fine.isEmpty()) {
                et_data_fino.setError(getResources().getString(R.string.specificare_valore));
                _valid = false;
            } else {
                // Only the dates are compared, so an end time earlier than the start time on the
                // same day passes here. A parse error is logged and does not mark the field.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                try {
                    //if data_fine is before data_inizio:
                    if ( Objects.requireNonNull(sdf.parse(data_fine)).before(sdf.parse(data_inizio)) ) {
                        et_data_fino.setError("non puo essere prima");
                        _valid = false;
                    }
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (ora_fine.isEmpty()) {
                et_ora_fino.setError(getResources().getString(R.string.specificare_valore));
                _valid = false;
            } else et_ora_fino.setError(null);
            if (dosaggio.isEmpty()) {
                et_dosaggio.setError(getResources().getString(R.string.specificare_valore));
                _valid = false;
            } else et_dosaggio.setError(null);
            // The warning threshold is optional. When present it must be a positive integer of at
            // most 9 digits, checked in the same order as the quantity.
            if (!sogliaAvviso.isEmpty()) {
                if (!TextUtils.isDigitsOnly(et_sogliaavviso.getText()) || sogliaAvviso.length() > 9 || Integer.valueOf(sogliaAvviso) <= 0) {
                    et_sogliaavviso.setError("specificare intero positivo");
                    _valid = false;
                } else et_sogliaavviso.setError(null);
            }
        }
        return _valid;
    }

    /**
     * Stores the owned stock. An empty threshold falls back to "2", the owner is always "offline",
     * and the periodicity is the reminder text or empty when reminders are off.
     */
    private void insertFarmacoPosseduto(String _periodicita) {
        // validate already rejects an empty quantity, so this guard only matters for calls that
        // skip it.
        if (!et_qtascorta.getText().toString().equals("")) {
            String soglia;
            if (et_sogliaavviso.getText().toString().equals("")) soglia = "2";
            else soglia = et_sogliaavviso.getText().toString();
            ContentValues values = new ContentValues();
            values.put("quantita_scorta", et_qtascorta.getText().toString());
            values.put("scadenza", et_scadenza.getText().toString());
            values.put("soglia_avviso", soglia);
            values.put("cod_farmaco", myAutoComplete.getText().toString());
            values.put("cod_utente", "offline");
            values.put("periodicita", _periodicita);
            dbHelper._insert("farmacoPosseduto", values);
        }
    }
    /**
     * The spinner label text is stored, not its position, which is why the maps in onCreate
     * translate it back to a position when the medicine is picked again.
     */
    private void insertFarmaco() {
        ContentValues values = new ContentValues();
        values.put("nome", myAutoComplete.getText().toString());
        values.put("composizione_quantitativa", et_composizione.getText().toString());
        values.put("forma_farmaceutica", spinner_forma.getSelectedItem().toString());
        values.put("modalita_somministrazione", spinner_modalita.getSelectedItem().toString());
        // The stock quantity typed by the user is also saved as the unit quantity, which the
        // autocomplete handler copies back into et_qtascorta.
        values.put("quantita_unita", et_qtascorta.getText().toString());
        dbHelper._insert("farmaco", values);
    }

    /**
     * Reads the rows for the given name through dbHelper.read and returns their objectName values
     * in the same order. An empty result gives an empty array.
     */
    public String[] getItemsFromDb(String nome){
        List<MyObject> allObjects = dbHelper.read(nome);
        String[] allToken = new String[allObjects.size()];
        int i = 0;
        for (MyObject obj : allObjects) allToken[i++] = obj.objectName;
        return allToken;
    }

    /**
     * Only the switch is registered with this listener. Each tap toggles the reminder section open
     * or closed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch1:
                mExpandLayout.toggle();
                break;
        }
    }
}
