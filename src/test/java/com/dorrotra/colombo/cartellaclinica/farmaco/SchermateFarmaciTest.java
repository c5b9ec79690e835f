/*
 * Robolectric tests for the screens reached from the navigation drawer of MainNavDrActivity: the
 * stock list with its cards, the medicine sheet, the stock update form, removal, the intakes list
 * and the calendar. Each test seeds the database through DatiFarmaci, starts the main activity,
 * opens a drawer entry with apri and reads views through the shared testo helper. Activities the
 * app starts are not launched by Robolectric. So the tests pull the started Intent with
 * getNextStartedActivity and build the next activity from it themselves.
 */
package com.dorrotra.colombo.cartellaclinica.farmaco;

import static com.dorrotra.colombo.cartellaclinica.farmaco.DatiFarmaci.MOMENT;
import static com.dorrotra.colombo.cartellaclinica.farmaco.DatiFarmaci.TACHIPIRINA;
import static com.dorrotra.colombo.cartellaclinica.farmaco.DatiFarmaci.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrotra.colombo.cartellaclinica.Avvio;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Dal drawer: scorta (scheda, aggiornamento, rimozione), assunzioni, calendario. */
@RunWith(RobolectricTestRunner.class)
public class SchermateFarmaciTest {

    private dbHelper db;
    private ActivityController<MainNavDrActivity> controller;

    @Before
    public void prepara() {
        Avvio.preparaHost();
        db = DatiFarmaci.prepara(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainNavDrActivity.class).setup();
    }

    /**
     * Opens drawer entry voce through Strumenti.apriDalMenu and looks up vista in the main
     * activity, typed by what the caller assigns it to.
     */
    private <T extends View> T apri(int voce, int vista) {
        Strumenti.apriDalMenu(controller.get(), voce);
        return controller.get().findViewById(vista);
    }

    /** Le card della scorta, "nome|Scorta: n" (la riga 0 della lista è l'intestazione). */
    private String card(RecyclerView lista) {
        List<String> card = new ArrayList<>();
        // Children are only the views currently laid out, so only cards on screen are read;
        // starting at 1 skips the header.
        for (int i = 1; i < lista.getChildCount(); i++) card.add(testo(lista.getChildAt(i), R.id.tvItem, R.id.tvSubItem));
        return card.toString();
    }

    /**
     * card is zero-based over the cards, hence the +1 for the header row. The popup's item
     * listener is called directly with the chosen item, and the result is the next Intent the main
     * activity started, or null if there is none.
     */
    private Intent menuDellaCard(RecyclerView lista, int card, int voce) {
        lista.getChildAt(card + 1).findViewById(R.id.img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(voce));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void schedaDelFarmacoEAcquisto() {
        RecyclerView lista = apri(R.id.nav_scorta, R.id.recyclerview);
        assertEquals("[" + TACHIPIRINA + "|Scorta: 4, " + MOMENT + "|Scorta: 10]", card(lista));
        // Tapping the first card starts the medicine sheet, which is then built from that Intent.
        lista.getChildAt(1).performClick();
        ViewFarmacoActivity scheda = Robolectric.buildActivity(ViewFarmacoActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        // Start and end dates come from the first medicine's two reminder times and go through the
        // sheet's own formatter, so the expected text follows its output format.
        assertEquals(TACHIPIRINA + "|" + scheda.parseDateToddMMyyyy(DatiFarmaci.oggi("00:00")) + "|"
                        + scheda.parseDateToddMMyyyy(DatiFarmaci.oggi("23:59")) + "|Solida|Orale|4|31/12/2030",
                testo(scheda.getWindow().getDecorView(), R.id.tv_nome_farmaco, R.id.tv_data_inizio, R.id.tv_data_fine,
                        R.id.tv_forma_farm, R.id.tv_mod_somm, R.id.tv_qta, R.id.tv_scadenza));

        scheda.findViewById(R.id.btn_buy).performClick();
        Intent browser = shadowOf(scheda).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The buy button opens a store search whose query is the full medicine name with spaces
        // encoded as %20.
        assertEquals("https://www.amicafarmacia.com/catalogsearch/result/?q=TACHIPIRINA%20500%20MG%20COMPRESSE", browser.getDataString());
    }

    @Test
    public void aggiornaScortaDalMenuDellaCard() {
        RecyclerView lista = apri(R.id.nav_scorta, R.id.recyclerview);
        // The second card's menu item opens the update form already filled with that medicine's
        // stock, threshold and expiry.
        UpdateFarmacoActivity aggiorna = Robolectric.buildActivity(UpdateFarmacoActivity.class,
                menuDellaCard(lista, 1, R.id.menu_add_to_itinerary)).setup().get();
        assertEquals(MOMENT + "|10|2|30/06/2029", testo(aggiorna.getWindow().getDecorView(), R.id.tv_nome_farmaco, R.id.et_scorta, R.id.et_sogliaavviso, R.id.et_data));

        TextView scorta = aggiorna.findViewById(R.id.et_scorta), soglia = aggiorna.findViewById(R.id.et_sogliaavviso);
        // Both a zero stock and an empty threshold are rejected with the same field error, and the
        // form stays open.
        scorta.setText("0");
        soglia.setText("");
        shadowOf(aggiorna).clickMenuItem(R.id.check);
        assertFalse(aggiorna.isFinishing());
        assertEquals("specificare intero positivo|specificare intero positivo", scorta.getError() + "|" + soglia.getError());

        scorta.setText("30");
        soglia.setText("5");
        ((TextView) aggiorna.findViewById(R.id.et_data)).setText("31/01/2031");
        shadowOf(aggiorna).clickMenuItem(R.id.check);
        assertTrue(aggiorna.isFinishing());
        // Only the second medicine's row changes; the expiry is saved as typed, in dd/MM/yyyy
        // form.
        assertEquals("[4|2|31/12/2030, 30|5|31/01/2031]", DatiFarmaci.righe(db, "SELECT quantita_scorta, soglia_avviso, scadenza FROM farmacoPosseduto"));
        // Pausing and resuming the main activity is what reloads the list after the form closes.
        controller.pause().resume();   // si torna alla scorta
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + TACHIPIRINA + "|Scorta: 4, " + MOMENT + "|Scorta: 30]", card(lista));
    }

    @Test
    public void rimuoviFarmacoConIPromemoria() {
        RecyclerView lista = apri(R.id.nav_scorta, R.id.recyclerview);
        // Removing the first card deletes its medicine and also its reminders, leaving the
        // reminder table empty.
        menuDellaCard(lista, 0, R.id.menu_remove_from_itinerary);
        assertEquals("[" + MOMENT + "|Scorta: 10]", card(lista));
        assertEquals("[" + MOMENT + "]", DatiFarmaci.righe(db, "SELECT cod_farmaco FROM farmacoPosseduto"));
        assertEquals("[]", DatiFarmaci.righe(db, "SELECT * FROM promemoria"));
    }

    @Test
    public void assunzioniElencaIFarmaciConOrario() {
        ListAdapter adapter = ((ListView) apri(R.id.nav_assunzioni, R.id.lst_assunzioni)).getAdapter();
        // Only the first medicine is listed, with its stock, its dose schedule and its expiry.
        assertEquals(1, adapter.getCount());
        assertEquals(TACHIPIRINA + "|4|1 ogni 12 ore|31/12/2030", testo(adapter.getView(0, null, null),
                R.id.tv_nome, R.id.tv_scorta, R.id.tv_periodicita, R.id.tv_datascadenza));
    }

    @Test
    public void calendarioSegnaIPromemoriaEMostraIlGiorno() {
        CompactCalendarView calendario = apri(R.id.nav_calendario, R.id.compactcalendar_view);
        // Both of today's reminders show up as calendar events.
        assertEquals(2, calendario.getEvents(new Date()).size());

        // il calendario si vede; tocco al centro della casella di oggi: riga 0 i nomi dei giorni, settimane da lunedì
        calendario.draw(new Canvas(Bitmap.createBitmap(calendario.getWidth(), calendario.getHeight(), Bitmap.Config.ARGB_8888)));
        // casella becomes today's zero-based cell index, counted from the first Monday-started
        // week row of the month.
        Calendar primo = Calendar.getInstance();
        int casella = primo.get(Calendar.DAY_OF_MONTH) - 1;
        primo.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar numbers Sunday 1 and Monday 2, so (day + 5) % 7 gives Monday 0 and Sunday 6. If
        // the 1st is a Wednesday (4) the offset is 2, and the 10th lands in cell 9 + 2 = 11.
        casella += (primo.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int larghezza = calendario.getWidth() / 7, altezza = calendario.getHeightPerDay();
        // Cell 11 sits in column 11 % 7 = 4 and week row 1; the extra row skips the day-name row
        // and the 0.5 centres the tap in the cell.
        float x = (casella % 7 + 0.5f) * larghezza, y = (casella / 7 + 1.5f) * altezza;
        long ora = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap that selects that day.
        calendario.dispatchTouchEvent(MotionEvent.obtain(ora, ora, MotionEvent.ACTION_DOWN, x, y, 0));
        calendario.dispatchTouchEvent(MotionEvent.obtain(ora, ora + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter adapter = ((ListView) controller.get().findViewById(R.id.lst_cal)).getAdapter();
        // The day list below the calendar shows both reminders, the 00:00 one first, each with its
        // message.
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++)
            assertEquals("Devi assumere " + TACHIPIRINA + "|" + DatiFarmaci.oggi(i == 0 ? "00:00" : "23:59"),
                    testo(adapter.getView(i, null, null), R.id.tv_info, R.id.tv_data2));
    }
}
