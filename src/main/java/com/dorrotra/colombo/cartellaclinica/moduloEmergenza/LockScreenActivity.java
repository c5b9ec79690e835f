/*
 * Shows the emergency data received from InfoActivity as labelled text over a background image. It
 * can also render that screen into a bitmap, save it to external storage and set it as the device
 * wallpaper. onCreate fills each TextView from the Intent extras. It then loads a stored
 * background from app-private storage when the user record's "sfondo" column is non-null. The
 * toolbar check item captures the layout named container, and the home item only finishes the
 * activity.
 */
package com.dorrotra.colombo.cartellaclinica.moduloEmergenza;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public class LockScreenActivity extends AppCompatActivity {

    Bundle bundle;

    TextView tv_nome, tv_cognome, tv_data_n, tv_cf, tv_naz, tv_peso, tv_altezza, tv_donatore, tv_gruppo_sangue;
    ImageView imageView;
    dbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        // requireNonNull throws if the theme provides no action bar. The unchecked second call
        // relies on this check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbHelper = new dbHelper(this);


        tv_nome = findViewById(R.id.tv_nome);
        tv_cognome = findViewById(R.id.tv_cognome);
        tv_data_n = findViewById(R.id.tv_data_n);
        tv_cf = findViewById(R.id.tv_cf);
        tv_naz = findViewById(R.id.tv_naz);
        tv_peso = findViewById(R.id.tv_peso);
        tv_altezza = findViewById(R.id.tv_altezza);
        tv_donatore = findViewById(R.id.tv_donatore);
        tv_gruppo_sangue = findViewById(R.id.tv_gruppo_sangue);

        bundle = getIntent().getExtras();

        // With no extras at all, every TextView keeps the text from the layout, including the
        // donor line.
        if (bundle != null) {

            // A field is shown only when its extra is non-empty. The label resource is
            // concatenated directly with the value, so a label "X" and a value "Y" display as "XY"
            // with no separator added here. For the keys after NOME, requireNonNull also throws
            // during the test itself if the key is absent.
            if (!Objects.equals(bundle.getString("NOME"), "")) {
                tv_nome.setText(getResources().getString(R.string.name).concat(Objects.requireNonNull(bundle.getString("NOME"))));
            }

            if (!Objects.requireNonNull(bundle.getString("COGNOME")).equals(""))
                tv_cognome.setText(getResources().getString(R.string.cognome).concat(Objects.requireNonNull(bundle.getString("COGNOME"))));

            if (!Objects.requireNonNull(bundle.getString("DATA_N")).equals(""))
                tv_data_n.setText(getResources().getString(R.string.data_di_nascita).concat(Objects.requireNonNull(bundle.getString("DATA_N"))));

            if (!Objects.requireNonNull(bundle.getString("CF")).equals(""))
                tv_cf.setText(getResources().getString(R.string.cf).concat(Objects.requireNonNull(bundle.getString("CF"))));

            if (!Objects.requireNonNull(bundle.getString("NAZ")).equals(""))
                tv_naz.setText(getResources().getString(R.string.nazionalit).concat(Objects.requireNonNull(bundle.getString("NAZ"))));


            if (!Objects.requireNonNull(bundle.getString("PESO")).equals(""))
                tv_peso.setText(getResources().getString(R.string.peso).concat(Objects.requireNonNull(bundle.getString("PESO"))));

            if (!Objects.requireNonNull(bundle.getString("ALTEZZA")).equals(""))
                tv_altezza.setText(getResources().getString(R.string.altezza).concat(Objects.requireNonNull(bundle.getString("ALTEZZA"))));


            if (!Objects.requireNonNull(bundle.getString("GRUPPO_S")).equals(""))
                tv_gruppo_sangue.setText(getResources().getString(R.string.gruppo_sanguigno).concat(Objects.requireNonNull(bundle.getString("GRUPPO_S"))));


            // getBoolean returns false for a missing DONATORE key, so a missing flag displays the
            // non-donor text.
            if (bundle.getBoolean("DONATORE"))
                tv_donatore.setText(getResources().getString(R.string.donatore));
            else tv_donatore.setText(getResources().getString(R.string.non_donatore));

        }

        imageView = findViewById(R.id.imageView);

        // Assumes getUser yields at least one row, because the result of moveToFirst is not
        // checked before getString.
        Cursor cursor = dbHelper.getUser();
        cursor.moveToFirst();
        // The column is used only as a flag. The image is read from the fixed file sfondo.jpg in
        // the private imageDir, not from the column's value.
        if (cursor.getString(cursor.getColumnIndex("sfondo")) != null) {

            try {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

                File myPath = new File(directory, "sfondo.jpg");

                FileInputStream in = new FileInputStream(myPath);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // A read failure is only logged, and imageView keeps whatever the layout gave it.
                e.printStackTrace();
            }
        }


        cursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated check_toolbar menu supplies the R.id.check item handled below. Returning
        // true makes the menu visible.
        menuInflater.inflate(R.menu.check_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // To identify which item is clicked.
        switch (item.getItemId()) {

            // Back
            case android.R.id.home:
                finish();
                break;

            case R.id.check:
                // Enabling the drawing cache and then building it yields a bitmap of the container
                // as it is currently drawn, including the filled-in text and the background.
                ConstraintLayout constraintLayout = findViewById(R.id.container);

                constraintLayout.setDrawingCacheEnabled(true);
                constraintLayout.buildDrawingCache();
                Bitmap bitmap = constraintLayout.getDrawingCache();

                // This directory lies on external storage. It is not the app-private imageDir that
                // onCreate reads from.
                File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/imageDir/");

                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                try {
                    // The concatenation produces a path such as ".../imageDir//sfondo.jpg", with
                    // two separators before the file name.
                    String mPath = myDir.toString() + File.separator + "" + "/" + "sfondo" + ".jpg";

                    FileOutputStream fOut = new FileOutputStream(mPath);

                    BufferedOutputStream bostream = new BufferedOutputStream(fOut);

                    // PNG is lossless, so the quality argument of 100 has no effect for this
                    // format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bostream);

                    // Flushing stream
                    bostream.flush();

                    // Closing stream
                    bostream.close();
                } catch (IOException e) {
                    // A save failure is only logged. The wallpaper step below still runs with the
                    // same bitmap.
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                }

                try {
                    // The wallpaper is set from the in-memory bitmap, so this step does not depend
                    // on whether the file was written.
                    WallpaperManager.getInstance(this).setBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Returning true consumes the check event. Any other id falls through to super.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
