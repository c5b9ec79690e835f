/*
 * Shows a month calendar of medication reminders and, under it, the reminders of the day the user
 * taps. setEvents fills the calendar from the server's "promemoria" endpoint when the user is
 * logged in, or from the local promemoria table otherwise. It runs from onCreateView and again on
 * every onResume. The day listener reads the events back from the calendar view, turns each into a
 * date text and a "Devi assumere" label, and hands both lists to a new AdapterCalendario; the
 * month listener only updates the month heading.
 */
package com.dorrotra.colombo.cartellaclinica.navdrawer.ui.farmaci;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.promemoriaTable;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarioFragment extends Fragment {

    Event event;
    TextView tv_info;
    TextView tv_data;
    private CompactCalendarView compactCalendarView;
    /**
     * Heading format: the full month name, a dash and the four-digit year, in the device's
     * language.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMMM - yyyy", Locale.getDefault());
    private TextView tv_mese;
    /**
     * Matches the minute-precision text stored in the local promemoria table; it is used both to
     * parse that column and to format times in the day list.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private dbHelper dbHelper;

    private ListView lst_cal;
    private AdapterCalendario adapterCalendario;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        AdView adView = rootView.findViewById(R.id.adView);
        SupportClass.createAd(getContext(), adView);

        dbHelper = new dbHelper(getContext());

        //Variabili
        tv_mese = rootView.findViewById(R.id.tv_mese);
        tv_data = rootView.findViewById(R.id.tv_data);
        tv_info = rootView.findViewById(R.id.tv_info);

        lst_cal = rootView.findViewById(R.id.lst_cal);

        compactCalendarView = rootView.findViewById(R.id.compactcalendar_view);
        //inizia il calendario da lunedì
        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        tv_mese.setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));

        // Replaced with an Italian-locale formatter before setEvents or any day click uses it, so
        // parsing and day-list formatting use the Italian locale rather than the device default.
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ITALY);

        setEvents();

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // The events come back from the calendar itself, so the day list shows whatever
                // setEvents last added for that date.
                List<Event> myEvents = compactCalendarView.getEvents(dateClicked);

                if (myEvents.size() > 0) {
                    ArrayList<String> oc = new ArrayList<>();
                    ArrayList<String> nome = new ArrayList<>();

                    for (int i = 0; i < myEvents.size(); i++) {
                        Date myDate = new Date(myEvents.get(i).getTimeInMillis());
                        String strDate = df.format(myDate);
                        oc.add(strDate);
                        // getData holds the drug name given when the Event was built, so a
                        // reminder for Paracetamolo becomes the row text "Devi assumere
                        // Paracetamolo".
                        nome.add("Devi assumere " + Objects.requireNonNull(myEvents.get(i).getData()).toString());
                    }

                    // oc goes to the date slot and nome to the label slot of the adapter's
                    // constructor.
                    adapterCalendario = new AdapterCalendario(requireContext(), oc, nome);
                    // una riga per ogni evento del giorno
                    for (int i = 0; i < myEvents.size(); ++i) {
                        adapterCalendario.addItem("Row Item #" + i);
                    }

                    //Collega l'adapter alla lista
                    lst_cal.setAdapter(adapterCalendario);
                } else {
                    // giorno senza eventi: la lista si svuota
                    lst_cal.setAdapter(null);
                }

                Log.d("EVENT_CLICk", "Day was clicked: " + dateClicked + " with events " + myEvents);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                tv_mese.setText(dateFormatForMonth.format(firstDayOfNewMonth));
            }
        });

        return rootView;
    }

    public void setEvents() {
        // Clearing first stops reminders from piling up, since setEvents runs on create and on
        // each resume.
        compactCalendarView.removeAllEvents();
        if (MainNavDrActivity.isLoggato(getContext())) {
            LaravelApiRequest.requestArr(response -> {
                // Clearing again inside the callback means that when both the create-time and the
                // resume-time requests answer, the later response replaces the earlier one instead
                // of adding to it.
                compactCalendarView.removeAllEvents();
                JSONObject jsonObject;
                for (int i = 0; i < response.length(); i++) {
                    try {
                        jsonObject = response.getJSONObject(i);
                        // Server times carry seconds, unlike the local column, so a separate
                        // pattern is needed here.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);
                        Date date = sdf.parse(jsonObject.getString("data_ora"));
                        long timeStampMillis = date.getTime();
                        event = new Event(Color.BLACK, timeStampMillis, jsonObject.getString("nome_farmaco"));
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                    compactCalendarView.addEvent(event);
                }
            }, requireContext(), "promemoria", null, Request.Method.GET);
        } else {
            Cursor cursor;
            // Offline path: every row of the local promemoria table becomes one event, named by
            // its cod_farmaco_posseduto column.
            cursor = dbHelper.get("promemoria", promemoriaTable.COLUMNS, null, null);
            //Aggiunge al calendario un evento per ogni promemoria
            while (cursor.moveToNext()) {

                String data_ora = cursor.getString(cursor.getColumnIndex("data_ora"));

                Date date = null;
                try {
                    date = df.parse(data_ora);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long epoch = Objects.requireNonNull(date).getTime();

                event = new Event(Color.BLACK, epoch, cursor.getString(cursor.getColumnIndex("cod_farmaco_posseduto")));
                compactCalendarView.addEvent(event);
            }
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume shows reminders added or removed in other screens, for example the
        // ones ScortaFragment deletes together with a drug.
        setEvents();
    }
}
