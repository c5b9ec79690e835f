/*
 * Lets the user create or edit one exam record: date, time, place, diagnosis, title and
 * description, plus an image and a PDF attachment. When the user is logged in the record is saved
 * through the remote API; otherwise it is saved to the local esami table. onCreate chooses the
 * mode. With no intent extras the form starts empty and saving creates a record. With extras the
 * exam is loaded, by id from the server or by date and title from the database. Picker results
 * arrive in onActivityResult, which keeps the decoded image, its path, the PDF location and a
 * rendered first page in fields until the check menu item saves them. After a local save,
 * checkDateIsAfterToday either closes the screen or offers addEventToCalendar.
 */
package com.dorrotra.colombo.cartellaclinica.esami;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;

import com.android.volley.Request;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.Dialog.ClockDialog;
import com.dorrotra.colombo.cartellaclinica.Dialog.DateDialog;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.esamiTable;
import com.dorrotra.colombo.cartellaclinica.extra.CustomDialogClass;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EsameActivity extends AppCompatActivity {



    /**
     * Request code for the PDF picker. The image picker uses the literal 256, and onActivityResult
     * tells the two results apart by these values.
     */
    private static final int FILE_REQUEST_CODE = 1;
    Button btn_addimage, btn_addfile;
    /**
     * Stored location of the PDF attachment. It is preset from the loaded row when editing locally
     * and is replaced at save time by the internal-storage copy of a newly picked PDF, so the row
     * keeps its old PDF unless a new one is chosen.
     */
    File path_to_save_pdf = null;
    /**
     * Stored path of the image attachment, with the same keep-unless-replaced rule as
     * path_to_save_pdf. It is written to the file column only when it is non-null.
     */
    File path_to_save = null;
    EditText et_data, et_ora, et_luogo, et_diagnosi, et_titolo,  et_descrizione;
    ImageView img_file, img_pdf;
    TextView tv_path, tv_path_pdf;
    /**
     * Location of a newly picked PDF: its file-system path when the provider exposes one,
     * otherwise the uri text. A non-null value tells the save step to copy the PDF and store its
     * preview.
     */
    String result= null;
    /**
     * Image decoded from the picked content. At save time it is written to internal storage only
     * together with a non-null realPath.
     */
    Bitmap  bitmap = null;
    /**
     * Intent extras, which are null for a new exam. When logged in, the key id names the server
     * record; otherwise DATA and TITOLO identify the local row.
     */
    Bundle bundle;
    /**
     * realPath is the media-store path of the picked image, or empty when the store has no row for
     * it. pathPDF is the PDF path read from the local row.
     */
    String realPath = null,pathPDF;
    dbHelper dbHelper;
    /**
     * First PDF page rendered by onActivityResult. A local save hands it to savePDFImage together
     * with the PDF location.
     */
    Bitmap bmp=null;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses the theme chosen
        // in preferences.
        setTheme(SupportClass.getThemeFromPreferences(this));
        setContentView(R.layout.activity_esame);
        AdView mAdView = findViewById(R.id.adView);
        SupportClass.createAd(this, mAdView);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        dbHelper = new dbHelper(this);

        bundle = getIntent().getExtras();

        et_data = findViewById(R.id.et_data);
        et_ora = findViewById(R.id.et_ora);
        et_luogo = findViewById(R.id.et_luogo);
        et_diagnosi = findViewById(R.id.et_diagnosi);
        et_titolo = findViewById(R.id.et_titolo);
        et_descrizione=findViewById(R.id.et_descrizione);
        img_file = findViewById(R.id.img_file);
        img_pdf = findViewById(R.id.img_pdf);
        btn_addimage = findViewById(R.id.btn_addimage);
        btn_addfile = findViewById(R.id.btn_addfile);
        tv_path = findViewById(R.id.tv_path);
        tv_path_pdf = findViewById(R.id.tv_path_pdf);

        // With extras the form is prefilled for editing; without them it stays empty and saving
        // creates a new exam.
        if (bundle != null) {
            // Logged-in users edit the server copy: a GET on esame/ plus the id fills the fields
            // asynchronously when the response arrives.
            if (MainNavDrActivity.isLoggato(this)) {
                LaravelApiRequest.request(response -> {
                    try {
                        // getString turns a JSON null into the text null, so each optional field
                        // is copied only when it differs from that text. The date is always set,
                        // after passing through date_to_et.
                        et_data.setText(LaravelApiRequest.date_to_et(response.getString("data")));
                        if (!response.getString("ora").equals("null"))
                            et_ora.setText(response.getString("ora"));
                        if (!response.getString("luogo").equals("null"))
                            et_luogo.setText(response.getString("luogo"));
                        if (!response.getString("diagnosi").equals("null"))
                            et_diagnosi.setText(response.getString("diagnosi"));
                        if (!response.getString("titolo").equals("null"))
                            et_titolo.setText(response.getString("titolo"));
                        if (!response.getString("descrizione").equals("null"))
                            et_descrizione.setText(response.getString("descrizione"));
                    }catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }, this, "esame/" + bundle.getInt("id"), null, Request.Method.GET);
            }else {
                // Local mode looks the row up by the date and title it was opened with; without
                // both extras nothing is loaded.
                if (bundle.getString("DATA") != null && bundle.getString("TITOLO") != null) {
                    Cursor esa = dbHelper.get("esami", esamiTable.COLUMNS, new String[]{"data", "titolo"}, new String[]{bundle.getString("DATA"), bundle.getString("TITOLO")});
                    esa.moveToFirst();
                    et_data.setText(esa.getString(esa.getColumnIndex("data")));
                    et_ora.setText(esa.getString(esa.getColumnIndex("ora")));
                    et_diagnosi.setText(esa.getString(esa.getColumnIndex("diagnosi")));
                    et_luogo.setText(esa.getString(esa.getColumnIndex("luogo")));
                    et_titolo.setText(esa.getString(esa.getColumnIndex("titolo")));
                    et_descrizione.setText(esa.getString(esa.getColumnIndex("descrizione")));
                    String path = esa.getString(esa.getColumnIndex("file"));
                    pathPDF = esa.getString(esa.getColumnIndex("pdf"));
                    // la modifica tiene i file già allegati, se non se ne scelgono altri
                    if (path != null) path_to_save = new File(path);
                    if (pathPDF != null) path_to_save_pdf = new File(pathPDF);
                    esa.close();
                    try {
                        // A null path becomes an empty File that does not exist, so a missing
                        // attachment just leaves its preview blank.
                        File imgFile = new File(path != null ? path : "");
                        if (imgFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            img_file.setImageBitmap(myBitmap);
                        }
                        File pdf = new File(pathPDF != null ? pathPDF : "");
                        if (pdf.exists()) {
                            // the preview image of the PDF is stored beside it as a PNG
                            File pdf_img = new File(pathPDF.replace("pdfs", "pdf_images").replace(".pdf", ".png"));
                            Bitmap myBitmap = BitmapFactory.decodeFile(pdf_img.getAbsolutePath());
                            img_pdf.setImageBitmap(myBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The date and time fields open picker dialogs, which receive the tapped view.
        et_data.setOnClickListener(view->{
            DialogFragment  c = new DateDialog(view);
            c.show(getFragmentManager().beginTransaction(), "DatePicker");
        });
        et_ora.setOnClickListener(view -> {
            DialogFragment  c = new ClockDialog(view);
            c.show(getFragmentManager().beginTransaction(), "TimePicker");

        });
        // Without storage permission the tap only requests it under code 100, so this listener
        // opens the picker only on a tap made while permission is granted.
        btn_addimage.setOnClickListener(view->{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                gallery.setType("image/*");
                // 256 marks the image request for onActivityResult.
                startActivityForResult(gallery, 256);
            }

        });
        // Same permission gate as the image button, then a picker limited to PDFs under
        // FILE_REQUEST_CODE.
        btn_addfile.setOnClickListener(view->{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                Intent intentPDF = new Intent(Intent.ACTION_GET_CONTENT);
                intentPDF.setType("application/pdf");
                startActivityForResult(intentPDF, FILE_REQUEST_CODE);
            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // check saves and returns true. home finishes the activity and then returns whatever the
        // superclass returns.
        switch(item.getItemId()) {
            case R.id.check:
                // Nothing is saved while validate reports an error, and the field errors it set
                // stay visible.
                if(validate()){
                    if (MainNavDrActivity.isLoggato(this)) {
                        int action;
                        // Only the six text fields go into the JSON body; a picked image or PDF is
                        // used only by the local branch.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("titolo", Objects.requireNonNull(et_titolo.getText()).toString());
                            // The date passes through et_to_date before sending, mirroring the
                            // date_to_et call used when loading.
                            data.put("data", Objects.requireNonNull(LaravelApiRequest.et_to_date(et_data.getText().toString())));
                            data.put("ora", Objects.requireNonNull(et_ora.getText()).toString());
                            data.put("luogo", Objects.requireNonNull(et_luogo.getText()).toString());
                            data.put("diagnosi", Objects.requireNonNull(et_diagnosi.getText()).toString());
                            data.put("descrizione", Objects.requireNonNull(et_descrizione.getText()).toString());

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        String endpoint;
                        // An existing exam is updated with PUT on its id; a new one is created
                        // with POST on esame.
                        if (bundle != null) {
                            action = Request.Method.PUT;
                            endpoint = "esame/" + bundle.getInt("id");
                        } else {
                            action = Request.Method.POST;
                            endpoint = "esame";
                        }
                        // On success a non-cancelable dialog is shown; this branch does not call
                        // finish itself.
                        LaravelApiRequest.request(response -> {
                            CustomDialogClass cdc = new CustomDialogClass(this, true);
                            cdc.setCancelable(false);
                            cdc.show();
                        }, this, endpoint, data, action);
                    }else {
                        // Editing locally removes the old row by the date and title it was opened
                        // with, and a fresh row is inserted below, so changing the date or title
                        // still replaces the original.
                        if (bundle != null) {
                            dbHelper.deleteEsame(bundle.getString("DATA"), bundle.getString("TITOLO"));
                        }

                        // A newly picked PDF is stored first: its preview bitmap is saved, and the
                        // copy's location replaces any path kept from the old row.
                        if (result!=null){
                            SupportClass.savePDFImage(this,bmp,result);
                            path_to_save_pdf = SupportClass.copyPDFInternalStorage(this, result);
                        }

                        // A picked image is copied only when realPath is non-null; otherwise any
                        // previous file path is kept.
                        if (bitmap != null) {
                            if (realPath != null) {
                                path_to_save = SupportClass.saveImageToInternalStorage(this, bitmap, realPath);
                            }
                        }

                        // Text fields are stored as typed, with the date in its field format. The
                        // file and pdf columns are added only when a path exists.
                        ContentValues esa = new ContentValues();
                        esa.put("data", et_data.getText().toString());
                        esa.put("ora", et_ora.getText().toString());
                        esa.put("titolo", et_titolo.getText().toString());
                        esa.put("diagnosi", et_diagnosi.getText().toString());
                        esa.put("luogo", et_luogo.getText().toString());
                        esa.put("descrizione", et_descrizione.getText().toString());
                        if (path_to_save != null) {
                            esa.put("file", path_to_save.toString());
                        }

                        if (path_to_save_pdf != null) {
                            esa.put("pdf", path_to_save_pdf.toString());
                        }
                        dbHelper._insert("esami", esa);
                        // This call closes the screen itself, possibly after offering a calendar
                        // entry; if the date does not parse, the activity stays open.
                        checkDateIsAfterToday();
                    }

                }
                return true;
            case android.R.id.home:
                finish();

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Offers a calendar reminder only for a date later than now. The entered date parses to
     * midnight of that day, so today's date is before now and the screen closes at once, while
     * tomorrow's date prompts. No finishes; Si hands over to addEventToCalendar, which finishes
     * after launching the calendar.
     */
    void checkDateIsAfterToday() {
        try {
            Date now = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date inputText = formatter.parse(et_data.getText().toString());
            assert inputText != null;
            if (inputText.after(now))
            {
                System.out.println("Data maggiore di oggi");
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Data successiva a oggi");
                alert.setMessage("Vuoi aggiungere un promemoria al tuo calendario per questa visita?");
                alert.setPositiveButton("Si", (dialog, whichButton) -> addEventToCalendar());
                alert.setNegativeButton("No", (dialog, whichButton) ->{
                    finish();
                });
                alert.show();
            } else {
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a calendar insert intent from the form and then finishes. isSet is true when the time
     * field is empty; then only the date is parsed and the event starts at midnight. Otherwise the
     * date and time are joined with a space, so a time of 09:30 follows the date text and the
     * pattern dd/MM/yyyy HH:mm parses both.
     */
    void addEventToCalendar(){
        SimpleDateFormat dateFormatter;
        Date date = null;
        boolean isSet = et_ora.getText().toString().equals("");
        if(isSet)
            dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        else dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault());
        try {
            if(isSet)
                date = dateFormatter.parse(et_data.getText().toString());
            else date = dateFormatter.parse(et_data.getText().toString().concat(" ").concat(et_ora.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        assert date != null;
        Calendar begin = Calendar.getInstance();
        begin.setTime(date);
        // begin and end are the same instant, so the event has zero length unless the user changes
        // it in the calendar app.
        Calendar end = Calendar.getInstance();
        end.setTime(date);
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis())
                .putExtra(CalendarContract.Events.TITLE, et_titolo.getText().toString())
                .putExtra(CalendarContract.Events.DESCRIPTION, et_luogo.getText().toString())
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        // The calendar's insert screen opens on top, and this activity finishes straight away.
        startActivity(intent);
        finish();

    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 256) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                InputStream inputStream;
                // The media-store path is resolved first and later shown in tv_path; the decoded
                // bitmap is what the save step writes out.
                realPath = getRealPathFromURI(uri);
                try {
                    inputStream = getContentResolver().openInputStream(Objects.requireNonNull(uri));
                    // The image is read through the content resolver from the uri, so the preview
                    // does not depend on the path lookup.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    img_file.setImageBitmap(bitmap);
                    tv_path.setText(realPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == FILE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // Asks the provider for a file-system path of the picked PDF. Calling
                // loadInBackground directly runs the query on the calling thread.
                String[] proj = { MediaStore.Files.FileColumns.DATA };
                CursorLoader loader = new CursorLoader(getApplicationContext(), uri, proj, null, null, null);
                Cursor cursor = loader.loadInBackground();
                // A value of -1 covers both a null cursor and a provider without a DATA column.
                int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                // senza il percorso (provider dei documenti) il PDF si legge dal suo uri
                result = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : uri.toString();
                if (cursor != null) cursor.close();
                tv_path_pdf.setText(result);

                    // Page 0 is rendered at its size in points, one pixel per point: an A4 page of
                    // 595 by 842 points gives a 595 by 842 ARGB bitmap. It is read from the uri,
                    // so this works whether result holds a path or uri text.
                    PdfiumCore pdfiumCore = new PdfiumCore(this);
                    try {
                        PdfDocument pdfDocument = pdfiumCore.newDocument(getContentResolver().openFileDescriptor(uri, "r"));
                        pdfiumCore.openPage(pdfDocument, 0);
                        int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
                        int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);
                        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        pdfiumCore.renderPageBitmap(pdfDocument, bmp, 0, 0, 0, width, height);
                        img_pdf.setImageBitmap(bmp);

                        pdfiumCore.closeDocument(pdfDocument);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

    }
    /**
     * Maps a picked image uri to its file path through the media store, returning an empty string
     * when no row matches.
     */
    public String getRealPathFromURI(Uri contentUri) {
        // id del documento ("image:42") o dell'uri della galleria ("42"): l'ultima parte dell'uri
        String wholeID = contentUri.getLastPathSegment();
        // Everything after the first colon is kept: image:42 gives 42, and for plain 42 indexOf
        // returns -1, so substring starts at 0 and keeps 42.
        String id = wholeID.substring(wholeID.indexOf(':') + 1);
        String[] column = { MediaStore.Images.Media.DATA };
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                column, sel, new String[]{ id }, null);
        String filePath = "";
        int columnIndex = cursor.getColumnIndex(column[0]);
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    /**
     * Sets field errors and returns false when the title is empty or contains an apostrophe, or
     * when the date is empty. The date's format is not checked here.
     */
    public boolean validate() {
        String data = et_data.getText().toString();
        String titolo = et_titolo.getText().toString();
        boolean valid = true;

        if(titolo.contains("'")){
            et_titolo.setError("' carattere non ammesso");
            valid = false;
        }else
            et_titolo.setError(null);

        // The else-if clears the error only when the apostrophe check passed, so a title like
        // l'esame keeps its apostrophe error instead of having it wiped here.
        if (titolo.isEmpty()) {
            et_titolo.setError(getResources().getString(R.string.specificare_valore));
            valid = false;
        } else if (valid)
            et_titolo.setError(null);

        if (data.isEmpty()) {
            et_data.setError(getResources().getString(R.string.specificare_data));
            valid = false;
        } else
            et_data.setError(null);

        return valid;
    }
}
