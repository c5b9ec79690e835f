/*
 * Drives each kind of record through the local SQLite path from start to end. Each is created from
 * the boom menu (or, for emergency contacts, a dialog), then the test checks the validation
 * messages and reads the stored row back. It then finds the card in the folder screen, opens the
 * detail view, edits through the card's popup menu and deletes. @Before builds MainNavDrActivity
 * and keeps its controller. The private helpers wrap the boom menu, the started activity, the save
 * button, the RecyclerView cards and raw queries. Galleria is a content provider the exam test
 * registers so that the image and PDF pickers have something to answer them.
 */
package com.dorrotra.colombo.cartellaclinica.cartella;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorrotra.colombo.cartellaclinica.Strumenti.testo;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrotra.colombo.cartellaclinica.Avvio;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.Strumenti;
import com.dorrotra.colombo.cartellaclinica.allerigie.AllerigaActivity;
import com.dorrotra.colombo.cartellaclinica.allerigie.ViewAllergiaActivity;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.esami.EsameActivity;
import com.dorrotra.colombo.cartellaclinica.esami.ViewEsameActivity;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.glicemia.GlicemiaActivity;
import com.dorrotra.colombo.cartellaclinica.glicemia.ViewGlicemiaActivity;
import com.dorrotra.colombo.cartellaclinica.interventi.InterventiActivity;
import com.dorrotra.colombo.cartellaclinica.interventi.ViewInterventoActivity;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;
import com.dorrotra.colombo.cartellaclinica.pressioni.PressioneActivity;
import com.dorrotra.colombo.cartellaclinica.vaccini.VacciniActivity;
import com.dorrotra.colombo.cartellaclinica.visite.VisitaActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** La cartella clinica senza login (SQLite): ogni tipo di voce dal boom menu e dalla cartella del menu laterale. */
@RunWith(RobolectricTestRunner.class)
public class CartellaTest {

    /**
     * Kept so that tornaAllaCartella can pause and resume the same main activity.
     */
    ActivityController<MainNavDrActivity> controller;
    MainNavDrActivity main;
    dbHelper dbHelper;

    @Before
    public void avvia() {
        Avvio.preparaHost();
        controller = Robolectric.buildActivity(MainNavDrActivity.class).setup();
        main = controller.get();
        shadowOf(main).getNextStartedActivity(); // LoadingActivity del primo avvio
        // Built on main's context, so db() reads the same database the forms write to.
        dbHelper = new dbHelper(main);
    }

    @Test
    public void contattoEmergenza() {
        main.findViewById(R.id.bmb).performClick();
        // Item 0 opens a dialog inside the main activity instead of starting an activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_titolo)).setText("Mamma");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // With only the name filled, the dialog shows the error toast and stays open, so the same
        // dialog instance is completed below.
        assertEquals(main.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_numero)).setText("3331234567");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(asList("Mamma|3331234567"), db("SELECT nome, numero FROM contattiemergenza"));

        apriCartella();
        assertTrue(righe().contains("Mamma | 3331234567"));
        // menu_add_to_itinerary acts as edit: it reopens the same dialog with the stored values
        // filled in. menu_remove_from_itinerary deletes the entry.
        menuDellaCard("Mamma", R.id.menu_add_to_itinerary);
        Dialog modifica = ShadowDialog.getLatestDialog();
        EditText numero = modifica.findViewById(R.id.et_numero);
        assertEquals("3331234567", numero.getText().toString());
        numero.setText("3337654321");
        modifica.findViewById(R.id.dialogButtonOK).performClick();
        // There is still exactly one row, so saving the edit updated the row instead of inserting
        // a new one.
        assertEquals(asList("Mamma|3337654321"), db("SELECT nome, numero FROM contattiemergenza"));
        assertTrue(righe().contains("Mamma | 3337654321"));

        menuDellaCard("Mamma", R.id.menu_remove_from_itinerary);
        assertTrue(db("SELECT * FROM contattiemergenza").isEmpty());
        // The card is gone from the list right after the delete, without a pause and resume.
        assertNull(card("Mamma"));
    }

    @Test
    public void allergia() {
        AllerigaActivity scheda = dalBoomMenu(1, AllerigaActivity.class);
        salva(scheda);
        // An empty title gives the allergy's own message. The next save rejects a title that
        // contains an apostrophe. Neither attempt writes a row.
        assertEquals("specificare allergia", errore(scheda, R.id.et_titolo));
        scrivi(scheda, R.id.et_titolo, "Polline d'olivo");
        salva(scheda);
        assertEquals("' carattere non ammesso", errore(scheda, R.id.et_titolo));
        assertTrue(db("SELECT * FROM allergie").isEmpty());

        ((Spinner) scheda.findViewById(R.id.txt_tipologia)).setSelection(2);
        // Spinner position 2, set just above, is stored as the tipologia "Respiratoria".
        scrivi(scheda, R.id.et_titolo, "Polline", R.id.et_sintomi, "Starnuti",
                R.id.et_dettagli, "Antistaminico", R.id.et_velocita, "Immediata");
        salva(scheda);
        assertTrue(scheda.isFinishing());
        String colonne = "SELECT tipologia, nome, sintomi, trattamento, velocita FROM allergie";
        assertEquals(asList("Respiratoria|Polline|Starnuti|Antistaminico|Immediata"), db(colonne));

        apriCartella();
        assertTrue(righe().contains("Polline | Respiratoria"));
        card("Polline").performClick();
        // Tapping the card starts the detail view. avviata reads that start from main's queue.
        ViewAllergiaActivity vista = avviata(ViewAllergiaActivity.class);
        assertEquals("Respiratoria", testo(vista, R.id.et_tipologia));

        menuDellaCard("Polline", R.id.menu_add_to_itinerary);
        // The edit form opens filled in from the stored row, reached through the intent's extras.
        AllerigaActivity modifica = avviata(AllerigaActivity.class);
        assertEquals("Starnuti", testo(modifica, R.id.et_sintomi));
        scrivi(modifica, R.id.et_sintomi, "Starnuti, tosse");
        salva(modifica);
        // Still a single row with the new symptoms, so the edit was an update.
        assertEquals(asList("Respiratoria|Polline|Starnuti, tosse|Antistaminico|Immediata"), db(colonne));

        // The list reloads only in onResume, so after an edit the controller is paused and resumed
        // before the card menu is used again.
        tornaAllaCartella();
        menuDellaCard("Polline", R.id.menu_remove_from_itinerary);
        assertTrue(db(colonne).isEmpty());
        assertNull(card("Polline"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void esameConImmagineEPdf() throws Exception {
        // The same provider class is registered under both authorities. Both instances look files
        // up in the one static map.
        Robolectric.setupContentProvider(Galleria.class, MediaStore.AUTHORITY); // due provider, una galleria
        Robolectric.setupContentProvider(Galleria.class, "com.android.providers.downloads.documents");
        // The storage permission is granted before the pickers are used.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File foto = new File(download, "lastra.jpg");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // The photo is 40 px wide, which the detail view later checks as the width of the
            // image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File pdf = new File(download, "referto.pdf");
        try (PDDocument documento = new PDDocument()) {
            // A 200 by 100 page with a filled 100x50 rectangle starting at (50,25). The point
            // (100,50) lies inside it whether y counts from the top or the bottom, so the rendered
            // preview must be black there.
            PDPage pagina = new PDPage(new PDRectangle(200, 100));
            documento.addPage(pagina);
            try (PDPageContentStream contenuto = new PDPageContentStream(documento, pagina)) {
                contenuto.addRect(50, 25, 100, 50); // rettangolo nero al centro
                contenuto.fill();
            }
            documento.save(pdf);
        }
        // The keys match the last segment of the uris passed to scegli, ".../media/42" and
        // ".../document/7".
        Galleria.file.put("42", foto);
        Galleria.file.put("7", pdf);

        EsameActivity scheda = dalBoomMenu(2, EsameActivity.class);
        salva(scheda);
        assertEquals(main.getString(R.string.specificare_valore), errore(scheda, R.id.et_titolo));
        // Both required fields fail on the same save.
        assertEquals(main.getString(R.string.specificare_data), errore(scheda, R.id.et_data));
        scrivi(scheda, R.id.et_titolo, "Rx dell'anca", R.id.et_data, "10/01/2020");
        salva(scheda);
        assertEquals("' carattere non ammesso", errore(scheda, R.id.et_titolo));
        assertTrue(db("SELECT * FROM esami").isEmpty());

        // The image comes from the media authority, which gives back a file path.
        scegli(scheda, R.id.btn_addimage, "image/*", "content://media/external/images/media/42");
        // il PDF dal provider dei download, senza percorso: si copia dal suo uri
        scegli(scheda, R.id.btn_addfile, "application/pdf", "content://com.android.providers.downloads.documents/document/7");
        scrivi(scheda, R.id.et_titolo, "Radiografia", R.id.et_data, "10/01/2099", R.id.et_ora, "09:30",
                R.id.et_luogo, "Ospedale Maggiore", R.id.et_descrizione, "Controllo annuale");
        salva(scheda);
        // data dopo oggi: chiede se aggiungere l'evento al calendario
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work, so the calendar intent is queued after the prompt is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        // The calendar intent is started by the exam activity, not by main, so it is read from
        // that activity's shadow.
        Intent evento = shadowOf(scheda).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, evento.getData());
        assertEquals("Radiografia", evento.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(scheda.isFinishing());

        File files = main.getFilesDir();
        String colonne = "SELECT titolo, data, luogo, descrizione, file, pdf FROM esami";
        // The image keeps its file name because the media provider reports its path. The PDF is
        // saved under its id because the downloads provider gives no name, giving
        // files/imgs/lastra.jpg and files/pdfs/7.
        String allegati = "|" + files + "/imgs/lastra.jpg|" + files + "/pdfs/7";
        assertEquals(asList("Radiografia|10/01/2099|Ospedale Maggiore|Controllo annuale" + allegati), db(colonne));
        // A preview of the first page is written to pdf_images under the same id. At 200 px wide,
        // pixel (100,50) falls in the drawn rectangle, so it must be black.
        Bitmap anteprima = BitmapFactory.decodeFile(files + "/pdf_images/7");
        assertEquals(Color.BLACK, anteprima.getPixel(100, 50));

        apriCartella();
        assertTrue(righe().contains("Radiografia | 10/01/2099"));
        card("Radiografia").performClick();
        ViewEsameActivity vista = avviata(ViewEsameActivity.class);
        // The detail view shows the place in the view with id et_sintomi.
        assertEquals("Ospedale Maggiore", testo(vista, R.id.et_sintomi));
        assertEquals("Controllo annuale", testo(vista, R.id.et_descrizione));
        // The widths tell which bitmap each view holds: 40 for the photo and 200 for the PDF
        // preview.
        assertEquals(40, larghezza(vista, R.id.img_file));
        assertEquals(200, larghezza(vista, R.id.img_file2));
        // Attachments are opened through the app's FileProvider authority, with paths that mirror
        // the folders under getFilesDir.
        String provider = "content://com.dorrotra.colombo.cartellaclinica.fileprovider";
        vista.findViewById(R.id.img_file).performClick();
        Intent apre = shadowOf(vista).getNextStartedActivity();
        assertEquals(provider + "/imgs/lastra.jpg", apre.getDataString());
        vista.findViewById(R.id.img_file2).performClick();
        apre = shadowOf(vista).getNextStartedActivity();
        assertEquals(provider + "/pdfs/7", apre.getDataString());
        assertEquals("application/pdf", apre.getType());

        // modifica: nuovo luogo e una data passata (nessuna domanda), gli allegati restano
        menuDellaCard("Radiografia", R.id.menu_add_to_itinerary);
        EsameActivity modifica = avviata(EsameActivity.class);
        assertEquals("Ospedale Maggiore", testo(modifica, R.id.et_luogo));
        // A past date, 2020, so no calendar prompt appears and the form finishes directly.
        scrivi(modifica, R.id.et_luogo, "Ospedale Civile", R.id.et_data, "10/01/2020");
        salva(modifica);
        assertTrue(modifica.isFinishing());
        // The file and pdf columns are unchanged after the edit.
        assertEquals(asList("Radiografia|10/01/2020|Ospedale Civile|Controllo annuale" + allegati), db(colonne));

        tornaAllaCartella();
        // senza immagine l'anteprima del PDF si vede lo stesso, nella vista e nella modifica
        dbHelper.getWritableDatabase().execSQL("UPDATE esami SET file = NULL");
        card("Radiografia").performClick();
        // With the file column NULL, the PDF preview still loads at width 200, both in the detail
        // view and in the edit form's img_pdf.
        assertEquals(200, larghezza(avviata(ViewEsameActivity.class), R.id.img_file2));
        menuDellaCard("Radiografia", R.id.menu_add_to_itinerary);
        assertEquals(200, larghezza(avviata(EsameActivity.class), R.id.img_pdf));
        menuDellaCard("Radiografia", R.id.menu_remove_from_itinerary);
        assertTrue(db(colonne).isEmpty());
        assertNull(card("Radiografia"));
    }

    @Test
    public void pressioneOrdinataDalleImpostazioni() {
        // Sorting is set through the preferences before any reading exists: by date, in descending
        // order.
        SharedPreferencesManager.setInstance(main, "ordina_per", "Data");
        SharedPreferencesManager.setInstance(main, "ordina_in", "DESC");
        PressioneActivity scheda = dalBoomMenu(3, PressioneActivity.class);
        scrivi(scheda, R.id.et_minima, "80", R.id.et_massima, "120");
        salva(scheda);
        // Only the date is missing here; the minimum and maximum are already filled.
        assertEquals(main.getString(R.string.specificare_data), errore(scheda, R.id.et_data));
        scrivi(scheda, R.id.et_data, "05/03/2024", R.id.et_ora, "08:00", R.id.et_bpm, "70");
        salva(scheda);
        assertTrue(scheda.isFinishing());
        // A new form for the second reading, with bpm left empty.
        scheda = dalBoomMenu(3, PressioneActivity.class);
        scrivi(scheda, R.id.et_data, "20/03/2024", R.id.et_ora, "08:00",
                R.id.et_minima, "85", R.id.et_massima, "135");
        salva(scheda);
        // The second reading's bpm shows as nothing. Since db prints NULL as empty too, this check
        // cannot tell NULL from an empty string.
        assertEquals(asList("05/03/2024|80|120|70", "20/03/2024|85|135|"),
                db("SELECT data, minima, massima, bpm FROM pressione"));

        apriCartella();
        List<String> righe = righe();
        // A pressure card is titled maximum/minimum, with the date and time as its subtitle.
        assertTrue(righe.contains("120/80 | 05/03/2024 08:00"));
        // With the newest date first, the 20/03 card sits directly before the 05/03 card: its
        // index is the other's index minus one.
        assertEquals(righe.indexOf("120/80 | 05/03/2024 08:00") - 1, righe.indexOf("135/85 | 20/03/2024 08:00"));
        menuDellaCard("120/80", R.id.menu_remove_from_itinerary);
        // Only the chosen reading is deleted.
        assertEquals(asList("20/03/2024"), db("SELECT data FROM pressione"));
        assertNull(card("120/80"));
    }

    @Test
    public void visita() {
        VisitaActivity scheda = dalBoomMenu(4, VisitaActivity.class);
        salva(scheda);
        assertEquals(main.getString(R.string.specificare_valore), errore(scheda, R.id.et_titolo));
        // Title and date are both flagged on the same empty save.
        assertEquals(main.getString(R.string.specificare_data), errore(scheda, R.id.et_data));
        scrivi(scheda, R.id.et_titolo, "Cardiologica", R.id.et_data, "12/02/2024",
                R.id.et_sintomi, "Palpitazioni", R.id.et_luogo, "Studio Verdi");
        salva(scheda);
        assertTrue(scheda.isFinishing());
        assertEquals(asList("Cardiologica|12/02/2024|Palpitazioni|Studio Verdi"),
                db("SELECT titolo, data, sintomi, luogo FROM visite"));

        apriCartella();
        assertTrue(righe().contains("Cardiologica | 12/02/2024"));
        menuDellaCard("Cardiologica", R.id.menu_remove_from_itinerary);
        assertTrue(db("SELECT * FROM visite").isEmpty());
        assertNull(card("Cardiologica"));
    }

    @Test
    public void intervento() {
        InterventiActivity scheda = dalBoomMenu(5, InterventiActivity.class);
        // The apostrophe in the title and the missing date are both reported on the same save.
        scrivi(scheda, R.id.et_titolo, "Menisco dell'atleta");
        salva(scheda);
        assertEquals("' carattere non ammesso", errore(scheda, R.id.et_titolo));
        assertEquals(main.getString(R.string.specificare_data), errore(scheda, R.id.et_data));
        ((Spinner) scheda.findViewById(R.id.txt_tipologia)).setSelection(1);
        // Spinner position 1 is stored as "Ortopedico". The text in et_sintomi is stored in the
        // luogo column.
        scrivi(scheda, R.id.et_titolo, "Menisco", R.id.et_sintomi, "CTO Roma",
                R.id.et_data, "03/06/2019", R.id.et_dettagli, "Artroscopia");
        salva(scheda);
        assertTrue(scheda.isFinishing());
        String colonne = "SELECT tipologia, nome, luogo, data, dettagli FROM interventi";
        assertEquals(asList("Ortopedico|Menisco|CTO Roma|03/06/2019|Artroscopia"), db(colonne));

        apriCartella();
        assertTrue(righe().contains("Menisco | Ortopedico"));
        card("Menisco").performClick();
        ViewInterventoActivity vista = avviata(ViewInterventoActivity.class);
        // The detail view shows the place in et_sintomi, just as in the exam view.
        assertEquals("Ortopedico", testo(vista, R.id.txt_tipologia));
        assertEquals("CTO Roma", testo(vista, R.id.et_sintomi));

        menuDellaCard("Menisco", R.id.menu_add_to_itinerary);
        InterventiActivity modifica = avviata(InterventiActivity.class);
        assertEquals("Artroscopia", testo(modifica, R.id.et_dettagli));
        scrivi(modifica, R.id.et_dettagli, "Artroscopia, 3 punti");
        salva(modifica);
        assertEquals(asList("Ortopedico|Menisco|CTO Roma|03/06/2019|Artroscopia, 3 punti"), db(colonne));

        tornaAllaCartella();
        menuDellaCard("Menisco", R.id.menu_remove_from_itinerary);
        assertTrue(db(colonne).isEmpty());
        assertNull(card("Menisco"));
    }

    @Test
    public void vaccino() {
        VacciniActivity scheda = dalBoomMenu(7, VacciniActivity.class);
        // Only the disease is filled, so the save fails on the date alone.
        scrivi(scheda, R.id.et_patologia, "Tetano");
        salva(scheda);
        assertEquals(main.getString(R.string.specificare_data), errore(scheda, R.id.et_data));
        scrivi(scheda, R.id.et_data, "15/09/2023");
        ((CheckBox) scheda.findViewById(R.id.cb_obbligatorio)).setChecked(true);
        salva(scheda);
        assertTrue(scheda.isFinishing());
        // The checked box is stored as obbligatorio 1.
        assertEquals(asList("15/09/2023|Tetano|1"), db("SELECT data, patologia, obbligatorio FROM vaccini"));

        apriCartella();
        assertTrue(righe().contains("Tetano | 15/09/2023"));
        menuDellaCard("Tetano", R.id.menu_remove_from_itinerary);
        assertTrue(db("SELECT * FROM vaccini").isEmpty());
        assertNull(card("Tetano"));
    }

    @Test
    public void glicemia() {
        // data e ora dai selettori, anche se lo schermo ruota mentre sono aperti
        ActivityController<GlicemiaActivity> ruota = Robolectric.buildActivity(GlicemiaActivity.class).setup();
        ruota.get().findViewById(R.id.et_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity while the picker is open. The dialog is fetched
        // afterwards, so its result must reach the field of the new instance that ruota.get()
        // returns.
        ruota.recreate();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 1 is February. The field then reads "01/2/2024": the day has two
        // digits but the month does not.
        calendario.updateDate(2024, 1, 1);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ruota.get().findViewById(R.id.et_ora).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ruota.recreate();
        TimePickerDialog orologio = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour shows without padding, as "7:15".
        orologio.updateTime(7, 15);
        orologio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("01/2/2024 7:15", testo(ruota.get(), R.id.et_data) + " " + testo(ruota.get(), R.id.et_ora));

        // The stored row comes from a separate form opened from the boom menu, filled with typed
        // text.
        GlicemiaActivity scheda = dalBoomMenu(8, GlicemiaActivity.class);
        scrivi(scheda, R.id.et_data, "01/02/2024");
        salva(scheda);
        // Date present but no value, so only the value is flagged.
        assertEquals(main.getString(R.string.specificare_valore), errore(scheda, R.id.et_valore));
        ((Spinner) scheda.findViewById(R.id.sp_tipo)).setSelection(1);
        scrivi(scheda, R.id.et_ora, "07:15", R.id.et_valore, "95");
        salva(scheda);
        assertTrue(scheda.isFinishing());
        String colonne = "SELECT data, ora, valore, tipo FROM glicemia";
        assertEquals(asList("01/02/2024|07:15|95|Digiuno"), db(colonne));

        apriCartella();
        // A glucose card is titled with the value, with the type and the date as its subtitle.
        assertTrue(righe().contains("95 | Digiuno 01/02/2024"));
        card("95").performClick();
        ViewGlicemiaActivity vista = avviata(ViewGlicemiaActivity.class);
        assertEquals("Digiuno", testo(vista, R.id.tv_tipo));
        assertEquals("07:15", testo(vista, R.id.tv_ora));

        menuDellaCard("95", R.id.menu_add_to_itinerary);
        GlicemiaActivity modifica = avviata(GlicemiaActivity.class);
        assertEquals("95", testo(modifica, R.id.et_valore));
        scrivi(modifica, R.id.et_valore, "102");
        salva(modifica);
        assertEquals(asList("01/02/2024|07:15|102|Digiuno"), db(colonne));

        tornaAllaCartella();
        // After the edit the card's title is the new value, 102.
        menuDellaCard("102", R.id.menu_remove_from_itinerary);
        assertTrue(db(colonne).isEmpty());
        assertNull(card("102"));
    }

    /** Tocca il boom menu e la voce, poi apre la scheda avviata. */
    private <T extends Activity> T dalBoomMenu(int voce, Class<T> scheda) {
        main.findViewById(R.id.bmb).performClick();
        // The newest alert dialog is the list of items the boom button has just shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(voce);
        return avviata(scheda);
    }

    /** L'Activity che MainNavDrActivity ha appena avviato, aperta con il suo Intent. */
    private <T extends Activity> T avviata(Class<T> classe) {
        // Takes the oldest queued start and fails if it is for a different class. Building with
        // that intent passes its extras on, such as which record to edit.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    private void salva(Activity scheda) {
        shadowOf(Looper.getMainLooper()).idle(); // il layout comunica la scelta degli spinner
        // Triggers onOptionsItemSelected with the check item, as a tap on the toolbar would.
        shadowOf(scheda).clickMenuItem(R.id.check);
    }

    /** Il pulsante apre la galleria (o i file), che risponde con l'uri scelto. */
    private void scegli(Activity scheda, int pulsante, String tipo, String uri) {
        scheda.findViewById(pulsante).performClick();
        Intent scelta = shadowOf(scheda).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, scelta.getAction());
        assertEquals(tipo, scelta.getType());
        // Delivers RESULT_OK with the uri as the picker's answer, the way a gallery or file
        // chooser returns its choice.
        shadowOf(scheda).receiveResult(scelta, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    private void apriCartella() {
        Strumenti.apriDalMenu(main, R.id.nav_cartella);
    }

    /** Di ritorno a MainNavDrActivity la cartella si ricarica (onResume). */
    private void tornaAllaCartella() {
        // Going through pause and resume runs onResume, which rebuilds the list from the database.
        controller.pause().resume();
    }

    /** Le card mostrate, "titolo | sottotitolo", in ordine. */
    private List<String> righe() {
        List<String> righe = new ArrayList<>();
        for (View card : cards()) {
            righe.add(((TextView) card.findViewById(R.id.tvItem)).getText() + " | "
                    + ((TextView) card.findViewById(R.id.tvSubItem)).getText());
        }
        return righe;
    }

    private View card(String titolo) {
        for (View card : cards()) {
            if (((TextView) card.findViewById(R.id.tvItem)).getText().toString().equals(titolo)) return card;
        }
        // Returns null when no card has that title. The delete checks rely on this, while
        // menuDellaCard needs a title that exists.
        return null;
    }

    private List<View> cards() {
        RecyclerView lista = main.findViewById(R.id.recyclerview);
        // A fixed 1080x6000 measure and layout makes the RecyclerView create views for its items,
        // because it only has child views for items it has laid out.
        lista.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(6000, EXACTLY));
        lista.layout(0, 0, 1080, 6000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            // Children without a tvItem view are skipped, so only card views are returned.
            if (lista.getChildAt(i).findViewById(R.id.tvItem) != null) cards.add(lista.getChildAt(i));
        }
        return cards;
    }

    private void menuDellaCard(String titolo, int voce) {
        card(titolo).findViewById(R.id.img_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item taken from its menu, without showing
        // the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(voce));
    }

    /** Scrive nei campi: id, testo, id, testo... */
    private static void scrivi(Activity activity, Object... campiETesti) {
        // Arguments alternate between an id and a text. An odd count throws
        // ArrayIndexOutOfBoundsException on the last id.
        for (int i = 0; i < campiETesti.length; i += 2) {
            ((EditText) activity.findViewById((Integer) campiETesti[i])).setText((String) campiETesti[i + 1]);
        }
    }

    private static String errore(Activity activity, int campo) {
        // String.valueOf turns a missing error into "null", so a field without an error compares
        // equal to "null".
        return String.valueOf(((TextView) activity.findViewById(campo)).getError());
    }

    private static int larghezza(Activity activity, int immagine) {
        // The image view must hold a BitmapDrawable. Its width tells which picture is shown.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(immagine)).getDrawable()).getBitmap().getWidth();
    }

    /** Le righe della query, colonne unite da "|" (null come vuoto). */
    private List<String> db(String query) {
        Cursor cursor = dbHelper.rawQuery(query);
        List<String> righe = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder riga = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // For example, the row (Mamma, 3331234567) becomes "Mamma|3331234567", and a NULL
                // column adds nothing between its separators.
                riga.append(i > 0 ? "|" : "").append(cursor.isNull(i) ? "" : cursor.getString(i));
            }
            righe.add(riga.toString());
        }
        cursor.close();
        return righe;
    }

    /**
     * La galleria del telefono: MediaStore ("media") dà il percorso (colonna DATA) di un id e il
     * contenuto, il DocumentsProvider dei download solo il contenuto. Id: argomento _ID o ultima parte dell'uri.
     */
    public static class Galleria extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instances itself. The test fills the
         * map before the pickers run, and both registered authorities share it.
         */
        static final Map<String, File> file = new HashMap<>();

        private static File trova(Uri uri, String[] args) {
            String id = args != null ? args[0] : uri.getLastPathSegment();
            // The id is taken from the selection arguments when there are any, otherwise from the
            // last path segment. Everything up to the first ':' is dropped, so "image:42" and "42"
            // both give "42": indexOf returns -1, and -1 + 1 = 0 keeps the whole string. An
            // unknown id returns null.
            return file.get(id.substring(id.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] colonne, String selezione, String[] args, String ordine) {
            // The downloads authority answers with an empty cursor that has only _display_name.
            // The app therefore gets neither a name nor a path, and the PDF ends up saved as
            // pdfs/7.
            if (uri.getAuthority().endsWith(".documents")) return new MatrixCursor(new String[]{"_display_name"});
            MatrixCursor cursor = new MatrixCursor(colonne);
            // One row holding the file's path in the single requested column, for example the DATA
            // column of the media query.
            cursor.addRow(new Object[]{trova(uri, args).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Both authorities serve the mapped file's content read-only.
            return ParcelFileDescriptor.open(trova(uri, null), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * onCreate returns true so the provider starts. The remaining operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selezione, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selezione, String[] args) { return 0; }
    }
}
