/*
 * Robolectric tests that fill in FarmacoActivity's form, press the check menu item and read the
 * result back from the database through the shared db field. The first test waits for
 * LoadingActivity to finish, picks a drug from the autocomplete list, turns on reminders and
 * expects one stock row plus a reminder every 8 hours. The second test expects the validation
 * errors first, then a save with reminders off. Each test must assign activity before calling the
 * helpers that look up views.
 */
package com.dorrotra.colombo.cartellaclinica.farmaco;

import static com.dorrotra.colombo.cartellaclinica.farmaco.DatiFarmaci.MOMENT;
import static com.dorrotra.colombo.cartellaclinica.farmaco.DatiFarmaci.TACHIPIRINA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dorrotra.colombo.cartellaclinica.LoadingActivity;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.CustomAutoCompleteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FarmacoActivityTest {

    /**
     * Opened on the application context, so the rows the activity saved can be queried here.
     */
    private final dbHelper db = new dbHelper(RuntimeEnvironment.getApplication());
    private FarmacoActivity activity;

    /** Scrive nei campi: id, testo, id, testo... */
    private void scrivi(Object... campi) {
        // Takes the arguments as id/text pairs, so an odd count throws on the missing text.
        for (int i = 0; i < campi.length; i += 2) ((TextView) activity.findViewById((Integer) campi[i])).setText((String) campi[i + 1]);
    }

    private String righe(String query) {
        return DatiFarmaci.righe(db, query);
    }

    private String errori(int... id) {
        StringBuilder errori = new StringBuilder();
        for (int i : id) errori.append("|").append(((TextView) activity.findViewById(i)).getError());
        // Drops the leading separator, so at least one id must be passed or substring throws.
        return errori.substring(1);
    }

    // la ruota si gira: valore scelto e il suo listener, come fa lo scorrimento
    private void gira(int id, int posizione) {
        WheelPicker ruota = activity.findViewById(id);
        ruota.setValue(posizione);
        // Calls the listener directly so the activity gets the same notification a scroll would
        // send; 0 is passed as the old value.
        shadowOf(ruota).getOnValueChangeListener().onValueChange(ruota, 0, posizione);
    }

    @Test
    public void cercaNelCatalogoESalvaConPromemoria() throws Exception {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        // The test fails if LoadingActivity has not finished within the 10000 wait, since the
        // search below relies on the catalogue it prepares.
        assertTrue(Strumenti.attendi(() -> loading.get().isFinishing(), 10000));

        activity = Robolectric.buildActivity(FarmacoActivity.class).setup().get();
        CustomAutoCompleteView nome = activity.findViewById(R.id.my_autocomplete);
        nome.requestFocus();
        nome.setText("A");
        assertEquals(5, nome.getAdapter().getCount());   // dei 12 del catalogo
        nome.setText("TACHI");
        assertEquals(2, nome.getAdapter().getCount());
        // Runs the queued main-looper work so the filter results are published before the dropdown
        // opens.
        shadowOf(Looper.getMainLooper()).idle();   // il filtro finisce, poi si apre la tendina e si sceglie
        nome.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        nome.setListSelection(0);
        // Completing the first suggestion fills composition, stock, form and route from the
        // catalogue entry, as checked below.
        nome.performCompletion();
        assertEquals(TACHIPIRINA + "|20 UNITA' USO ORALE|20", DatiFarmaci.testo(activity.getWindow().getDecorView(),
                R.id.my_autocomplete, R.id.et_composizione, R.id.et_qtascorta));
        assertEquals("Solida|Orale", ((Spinner) activity.findViewById(R.id.spinner_forma)).getSelectedItem() + "|"
                + ((Spinner) activity.findViewById(R.id.spinner_modalita)).getSelectedItem());

        activity.findViewById(R.id.switch1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expandableLayout).getVisibility());   // le ruote
        gira(R.id.wheel_numb, 7);       // ogni 8; 1 compressa e ore restano le prime voci, non toccate
        scrivi(R.id.et_data, "01/03/2030", R.id.et_ora, "08:00", R.id.et_data_fino, "02/03/2030", R.id.et_ora_fino, "08:00",
                R.id.et_dosaggio, "1 compressa", R.id.et_sogliaavviso, "5", R.id.et_scadenza, "31/12/2031");
        shadowOf(activity).clickMenuItem(R.id.check);

        assertTrue(activity.isFinishing());
        // Stock 20 comes from the catalogue, threshold and expiry from the typed fields,
        // periodicity from the wheel.
        assertEquals("[" + TACHIPIRINA + "|20|5|31/12/2031|1 ogni 8 ore]", righe(
                "SELECT cod_farmaco, quantita_scorta, soglia_avviso, scadenza, periodicita FROM farmacoPosseduto"));
        // From 01/03 08:00 to 02/03 08:00 every 8 hours gives 08:00, 16:00 and 00:00; the end time
        // itself is not stored.
        assertEquals("[2030-03-01 08:00|1 compressa, 2030-03-01 16:00|1 compressa, 2030-03-02 00:00|1 compressa]", righe(
                "SELECT data_ora, dose FROM promemoria WHERE cod_farmaco_posseduto = '" + TACHIPIRINA + "' ORDER BY data_ora"));
    }

    @Test
    public void validazioneESalvataggioSenzaPromemoria() {
        activity = Robolectric.buildActivity(FarmacoActivity.class).setup().get();
        String specificare = activity.getString(R.string.specificare_valore);
        activity.findViewById(R.id.switch1).performClick();
        // Zero stock and threshold, and an end date one day before the start, are each rejected;
        // the end time and dose are left empty.
        scrivi(R.id.et_qtascorta, "0", R.id.et_data, "10/03/2030", R.id.et_data_fino, "09/03/2030", R.id.et_sogliaavviso, "0");
        shadowOf(activity).clickMenuItem(R.id.check);

        assertFalse(activity.isFinishing());
        // Errors are read in field order; an empty name, end time and dose all get the same
        // "specify a value" message.
        assertEquals(specificare + "|specificare intero positivo|non puo essere prima|" + specificare + "|" + specificare
                + "|specificare intero positivo", errori(R.id.my_autocomplete, R.id.et_qtascorta, R.id.et_data_fino,
                R.id.et_ora_fino, R.id.et_dosaggio, R.id.et_sogliaavviso));

        // An apostrophe in the name and a non-numeric quantity are each rejected with their own
        // message.
        scrivi(R.id.my_autocomplete, "L'AULIN", R.id.et_qtascorta, "dieci");
        shadowOf(activity).clickMenuItem(R.id.check);
        assertEquals("' carattere non ammesso|specificare intero positivo", errori(R.id.my_autocomplete, R.id.et_qtascorta));
        // No failed attempt writes anything.
        assertEquals("[]", righe("SELECT * FROM farmacoPosseduto"));

        // Clicking the switch a second time turns reminders off, so the date and dose fields are
        // no longer required.
        activity.findViewById(R.id.switch1).performClick();   // senza promemoria
        scrivi(R.id.my_autocomplete, MOMENT, R.id.et_qtascorta, "10", R.id.et_sogliaavviso, "");   // soglia vuota: 2
        shadowOf(activity).clickMenuItem(R.id.check);

        assertTrue(activity.isFinishing());
        assertEquals("[" + MOMENT + "|10|2|]", righe("SELECT cod_farmaco, quantita_scorta, soglia_avviso, periodicita FROM farmacoPosseduto"));
        // The typed name is also saved as a new drug, with "Non specificato" as its form.
        assertEquals("[" + MOMENT + "|Non specificato]", righe("SELECT nome, forma_farmaceutica FROM farmaco"));
        assertEquals("[]", righe("SELECT * FROM promemoria"));
    }
}
