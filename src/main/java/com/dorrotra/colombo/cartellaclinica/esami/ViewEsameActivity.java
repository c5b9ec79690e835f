/*
 * Shows one stored exam read-only, filling six text fields and, when the record comes from the
 * local database, image and PDF previews. onCreate first checks the launching extras and then
 * picks a source: a logged-in user gets the exam from the remote API by numeric "id", and anyone
 * else gets it from the local "esami" table by the pair of "DATA" and "TITOLO" extras. The local
 * path also records the attachment paths in pathFile and pathPdf. The click listeners read those
 * two fields later to open each attachment in an external viewer through the app's FileProvider.
 */
package com.dorrotra.colombo.cartellaclinica.esami;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.esamiTable;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;

public class ViewEsameActivity extends AppCompatActivity {


    TextView et_data,
            et_ora,
            et_luogo,
            et_diagnosi,
            et_titolo,
            et_descrizione;

    ImageView img_file,
              img_pdf;
    /**
     * Decoded previews kept as fields so the bitmaps stay referenced while shown; both stay null
     * when no matching file exists.
     */
    Bitmap myBitmapImage,
            myBitmap_pdf;
    Bundle bundle;
    dbHelper dbHelper;
    /**
     * Absolute attachment paths, set only by the local-database branch; on the API branch they
     * stay null, so taps on the previews do nothing.
     */
    String pathFile,
            pathPdf;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView, otherwise the layout inflates with the
        // manifest theme instead of the one saved in preferences.
        setTheme(SupportClass.getThemeFromPreferences(ViewEsameActivity.this));
        setContentView(R.layout.activity_view_esame);
        dbHelper =new dbHelper(ViewEsameActivity.this);
        // Throws at once if the active theme provides no action bar; the up arrow it enables is
        // handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AdView adView=findViewById(R.id.adView);
        SupportClass.createAd(ViewEsameActivity.this,adView);

        // With no extras nothing is loaded, but the listeners below are still attached; they act
        // only once a path is non-null.
        bundle = getIntent().getExtras();
        et_data = findViewById(R.id.et_data);
        et_ora = findViewById(R.id.et_ora);
        et_luogo = findViewById(R.id.et_sintomi);
        et_diagnosi = findViewById(R.id.et_diagnosi);
        et_titolo = findViewById(R.id.et_titolo);
        et_descrizione = findViewById(R.id.et_descrizione);
        img_file = findViewById(R.id.img_file);
        img_pdf = findViewById(R.id.img_file2);
        if(bundle !=null) {

            // The login state decides the data source: remote record by id, or local row by date
            // and title.
            if(MainNavDrActivity.isLoggato(ViewEsameActivity.this)){
                LaravelApiRequest.request(
                        response -> {
                            try {
                                // "data" is written unconditionally; the other keys are skipped
                                // when JSONObject.getString turns a JSON null into the literal
                                // text "null", which keeps that text out of the fields.
                                et_data.setText(response.getString("data"));
                                if(!response.getString("ora").equals("null")){
                                    et_ora.setText(response.getString("ora"));
                                }
                                if(!response.getString("luogo").equals("null")){
                                    et_luogo.setText(response.getString("luogo"));
                                }
                                if(!response.getString("diagnosi").equals("null")){
                                    et_diagnosi.setText(response.getString("diagnosi"));
                                }
                                if(!response.getString("titolo").equals("null")){
                                    et_titolo.setText(response.getString("titolo"));
                                }
                                if(!response.getString("descrizione").equals("null")){
                                    et_descrizione.setText(response.getString("descrizione"));
                                }
                            } catch (JSONException e) {
                                // A missing key stops filling at that point, leaving the later
                                // fields empty.
                                e.printStackTrace();
                            }

                        },
                        ViewEsameActivity.this,
                        "esame/"+bundle.getInt("id"),
                        null,
                        Request.Method.GET
                );
         }else {
                // Both extras are needed because the row is found by matching the date and the
                // title together.
                if (bundle.getString("DATA") != null && bundle.getString("TITOLO") != null) {
                    Cursor cu = dbHelper.get("esami", esamiTable.COLUMNS,
                            new String[]{"data", "titolo"},
                            new String[]{bundle.getString("DATA"), bundle.getString("TITOLO")});
                    // Only the first matching row is shown when several exams share the same date
                    // and title.
                    cu.moveToFirst();
                    et_data.setText(cu.getString(cu.getColumnIndex("data")));

                    et_ora.setText(cu.getString(cu.getColumnIndex("ora")));
                    et_diagnosi.setText(cu.getString(cu.getColumnIndex("diagnosi")));
                    et_luogo.setText(cu.getString(cu.getColumnIndex("luogo")));
                    et_titolo.setText(cu.getString(cu.getColumnIndex("titolo")));
                    et_descrizione.setText(cu.getString(cu.getColumnIndex("descrizione")));
                    pathFile = cu.getString(cu.getColumnIndex("file"));
                    pathPdf = cu.getString(cu.getColumnIndex("pdf"));

                    // The cursor can be closed here because every needed value has already been
                    // copied into fields and strings.
                    cu.close();
                    try {

                        // A null path becomes "", and a File for "" never exists, so that preview
                        // is simply left empty.
                        File imgFile = new File(pathFile != null ? pathFile : "");
                        if (imgFile.exists()) {

                            myBitmapImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            img_file.setImageBitmap(myBitmapImage);

                        }
                        // The PDF itself is not rendered; its existence only gates loading a PNG
                        // preview stored beside it.
                        File f = new File(pathPdf != null ? pathPdf : "");
                        if (f.exists()) {
                            // Preview path derivation: ".../pdfs/esame.pdf" becomes
                            // ".../pdf_images/esame.png"; replace() swaps every occurrence of each
                            // substring, not just the folder or extension.
                            String str = pathPdf.replace("pdfs", "pdf_images");
                            str = str.replace(".pdf", ".png");
                            File imageFile = new File(str);
                            // decodeFile returns null when the PNG is missing or unreadable, and
                            // setImageBitmap(null) then leaves the view blank.
                            myBitmap_pdf = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                            img_pdf.setImageBitmap(myBitmap_pdf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        img_file.setOnClickListener(v -> {
            if(pathFile!= null){
                // Only the file name of the stored path is kept and resolved under the app's
                // private "imgs" folder, e.g. "/x/y/foto.jpg" becomes files/imgs/foto.jpg.
                File f = new File(pathFile);
                File dir = new File(getFilesDir(), "imgs");
                // The authority string must match the FileProvider declared for the app, and the
                // target folder must be one of its configured paths, or getUriForFile throws.
                Uri fileUri = FileProvider.getUriForFile(ViewEsameActivity.this,
                        "com.dorrotra.colombo.cartellaclinica.fileprovider", new File(dir,
                                f.getName()));
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                grantUriPermission("com.dorrotra.colombo.cartellaclinica.fileprovider", fileUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(fileUri, "image/*");
                // The read grant on the intent lets the chosen viewer open the content URI without
                // storage permissions.
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
            }
        });

        img_pdf.setOnClickListener(v -> {
            if(pathPdf!= null){
                File f = new File(pathPdf);
                // Same resolution as the image listener, but under the private "pdfs" folder and
                // opened with a PDF MIME type.
                File dir = new File(getFilesDir(), "pdfs");
                Uri fileUri = FileProvider.getUriForFile(ViewEsameActivity.this,
                        "com.dorrotra.colombo.cartellaclinica.fileprovider", new File(dir,
                                f.getName()));
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                grantUriPermission("com.dorrotra.colombo.cartellaclinica.fileprovider", fileUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(fileUri, "application/pdf");
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes this screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
