/*
 * Profile screen that shows and edits the user's personal data in one of two modes. When
 * MainNavDrActivity reports a login, setUpProfiloFragment fetches the "me" record from the remote
 * API with a bearer token and fills the fields. Otherwise it reads the first row of
 * dbHelper.getUserNoid and the stored profile picture. Each field writes its text to the local
 * database through dbHelper.updateUser when it loses focus. Picking a picture goes through a
 * permission request, a chooser, onActivityResult and a background task that saves it to
 * app-private storage, after which the screen reloads.
 */
package com.dorrotra.colombo.cartellaclinica.navdrawer.ui.profilo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.florent37.materialtextfield.MaterialTextField;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;
import com.tedpark.tedpermission.rx1.TedRxPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ProfiloFragment extends Fragment {
TextView tv_tipoaccount;
    /**
     * Static so that the static saveToInternalStorage and SaveImageTask can reach it; it is
     * replaced on each onCreateView.
     */
    private static dbHelper dbHelper;
    /**
     * Also read by getHeaders and saveToInternalStorage, so it must be set in onCreateView before
     * either runs.
     */
    private static Context context;
    private EditText et_nome;
    private EditText et_cognome;
    private  EditText et_datanascita;
    private EditText et_cf;
    private EditText et_nazionalita;
    private EditText et_peso;
    private EditText et_altezza;
    private EditText et_sangue;
    private MaterialTextField mtf_nome;
    private MaterialTextField mtf_cognome;
    private MaterialTextField mtf_datanascita;
    private MaterialTextField mtf_cf;
    private MaterialTextField mtf_nazionalita;
    private MaterialTextField mtf_peso ;
    private MaterialTextField mtf_altezza;
    private MaterialTextField mtf_sangue;
    private ImageView img_profilo;
    /**
     * Bitmap decoded in onActivityResult and handed to SaveImageTask through this static field
     * rather than as a task argument.
     */
    private static Bitmap img;
    private View view;
    /**
     * These hold the last values loaded by setUpProfiloFragment and persist between calls, so a
     * value the server reply did not reach keeps its earlier content.
     */
    String nome =null;
    String email=null;
    String cognome=null;
    String datanascita=null;
    String cf=null;
    String nazionalita=null;
    String peso=null;
    String altezza=null;
    String sangue=null;
    @Override
    public void onResume() {
        // Reloads on each resume, so a change in login state shows up. On first display this runs
        // right after the call made in onCreateView.
        setUpProfiloFragment();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profilo, container, false);
        // A new helper is created each time the view is created and stored statically, so the save
        // task uses the newest one.
        dbHelper = new dbHelper(getContext());
        context = getContext();
        AdView mAdView = view.findViewById(R.id.adView);
        SupportClass.createAd(getContext(), mAdView);
        et_nome = view.findViewById(R.id.et_titolo);
        et_cognome = view.findViewById(R.id.et_cognome);
        et_datanascita = view.findViewById(R.id.et_datanascita);
        et_cf = view.findViewById(R.id.et_cf);
        et_nazionalita = view.findViewById(R.id.et_nazionalita);
        et_peso = view.findViewById(R.id.et_peso);
        et_altezza = view.findViewById(R.id.et_altezza);
        et_sangue = view.findViewById(R.id.et_sangue);
        mtf_nome = view.findViewById(R.id.mtf_nome);
        mtf_cognome = view.findViewById(R.id.mtf_cognome);
        mtf_datanascita = view.findViewById(R.id.mtf_datanascita);
        mtf_cf = view.findViewById(R.id.mtf_cf);
        mtf_nazionalita = view.findViewById(R.id.mtf_nazionalita);
        mtf_peso = view.findViewById(R.id.mtf_peso);
        mtf_altezza = view.findViewById(R.id.mtf_altezza);
        mtf_sangue = view.findViewById(R.id.mtf_sangue);
        tv_tipoaccount = view.findViewById(R.id.tv_tipoaccount);

        setUpProfiloFragment();
        mtf_nome.requestFocus();
        mtf_nome.clearFocus();

        // Saves when focus leaves the field, not on each keystroke. Empty text is skipped, so
        // clearing a field never overwrites the stored value. These listeners write to the local
        // database in both modes, never to the server.
        et_nome.setOnFocusChangeListener( (v, hasFocus) -> {
            if(!hasFocus) {
                if(!et_nome.getText().toString().equals("") )
                        dbHelper.updateUser("nome",et_nome.getText().toString());
            }
        });
        et_cognome.setOnFocusChangeListener( (v, hasFocus) -> {
            if(!hasFocus) {
                if(!et_cognome.getText().toString().equals("")  )
                        dbHelper.updateUser("cognome",et_cognome.getText().toString());
            }
        });
        et_datanascita.setOnFocusChangeListener( (v, hasFocus) -> {
            if(!hasFocus) {
                if(!et_datanascita.getText().toString().equals("")  )
                        dbHelper.updateUser("datanascia",et_datanascita.getText().toString());
            }
        });
        et_cf.setOnFocusChangeListener( (v, hasFocus) -> {
            if(!hasFocus) {
                if(!et_cf.getText().toString().equals("")  )
                        dbHelper.updateUser("cf",et_cf.getText().toString());
            }
        });
        et_nazionalita.setOnFocusChangeListener( (v, hasFocus) -> {
            if(!hasFocus) {
                if(!et_nazionalita.getText().toString().equals("")  )
                    dbHelper.updateUser("nazionalita",et_nazionalita.getText().toString());
            }
        });
        et_peso.setOnFocusChangeListener( (v, hasFocus) -> {
            if(!hasFocus) {
                if(!et_peso.getText().toString().equals("")  )
                        dbHelper.updateUser("peso",et_peso.getText().toString());
            }
        });
        et_altezza.setOnFocusChangeListener( (v, hasFocus) -> {
            if(!hasFocus) {
                if(!et_altezza.getText().toString().equals("")  )
                        dbHelper.updateUser("altezza",et_altezza.getText().toString());
            }
        });
        et_sangue.setOnFocusChangeListener( (v, hasFocus) -> {
            if(!hasFocus) {
                if(!et_sangue.getText().toString().equals("") )
                        dbHelper.updateUser("gruppo_sanguigno",et_sangue.getText().toString());
            }
        });
        img_profilo = view.findViewById(R.id.image_profilo);
        // Storage permissions are requested first; only a grant opens the image chooser, and
        // errors from the permission request are ignored.
        img_profilo.setOnClickListener(v -> TedRxPermission.with(requireContext())
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request()
                        .subscribe(tedPermissionResult -> {
                    if (tedPermissionResult.isGranted()) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                    } else {
                        // When permission is denied, a message is displayed
                        Toast.makeText(getContext(),"Permission request for this action",Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {

                }));
        return view;
    }
    private void setUpProfiloFragment(){
        // This lookup is needed because the call in onCreateView runs before img_profilo is
        // assigned there, and the local branch sets its bitmap.
        img_profilo = view.findViewById(R.id.image_profilo);
        // Picks the remote or the local source. The error handler below clears the login flag, so
        // the next call falls back to the local branch.
        if(MainNavDrActivity.isLoggato(getContext())) {
            // Fetch the profile of the logged-in user
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, LaravelApiRequest.url+"me", null,
                    response -> {
                        // A JSONException stops at the first missing key: fields read before it
                        // take the new values, and the later ones keep what they held before.
                        try {
                            nome = response.getString("name");
                            cognome = response.getString("cognome");
                            email=response.getString("email");
                            nazionalita=response.getString("nazionalita");
                            sangue=response.getString("gruppo_sanguigno");
                            cf=response.getString("codice_fiscale");
                            altezza=response.getString("altezza");
                            peso=response.getString("peso");
                            datanascita=response.getString("data_di_nascita");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Both Java null and the text "null" leave the field untouched; org.json's
                        // getString returns a JSON null as the string "null".
                        if(nome!=null) {
                            if (!nome.equals("null"))
                                et_nome.setText(nome);
                        }
                        if(cognome!=null) {
                            if (!cognome.equals("null"))
                                et_cognome.setText(cognome);
                        }
                        if(datanascita!=null) {
                            if (!datanascita.equals("null"))
                                et_datanascita.setText(datanascita);
                        }
                        if(cf!=null) {
                            if (!cf.equals("null"))
                                et_cf.setText(cf);
                        }
                        if(nazionalita!=null) {
                            if (!nazionalita.equals("null"))
                                et_nazionalita.setText(nazionalita);
                        }
                        if(peso!=null){
                             if (!peso.equals("null"))
                                 et_peso.setText(peso);
                        }
                        if(altezza!=null) {
                            if (!altezza.equals("null"))
                                et_altezza.setText(altezza);
                        }
                        if(sangue!=null) {
                            if (!sangue.equals("null"))
                                et_sangue.setText(sangue);
                        }
                        tv_tipoaccount.setText("Account online".concat("\n").concat(email));
                        // expand receives the raw strings, so a value of "null" still opens its
                        // field even though no text was set.
                        expand(nome,cognome,datanascita,cf,nazionalita,peso,altezza,sangue);
                    },  error -> {
                MainNavDrActivity.setLoggato(getContext(),false);
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    // The token is read from shared preferences when the request is sent, using
                    // the static context.
                    params.put("Authorization", "Bearer "+ SharedPreferencesManager.getInstanceString(context,"token"));
                    return params;
                }
            };

            RequestQueue requestQueue = LaravelApiRequest.getRequestQueue(context);
            requestQueue.add(jsonRequest);
        } else {
            // In local mode moveToNext places the cursor on the first user row, and the columns
            // are then read by name.
            Cursor c = dbHelper.getUserNoid();
            FileInputStream fis;
            c.moveToNext();
            // A non-null foto column leads to reading imageDir/profile.jpg, the same app-private
            // path that saveToInternalStorage writes.
            if(c.getString(c.getColumnIndex("foto"))!=null) {
                try {
                    // getDir creates imageDir if it is missing. A missing profile.jpg raises
                    // FileNotFoundException, an IOException, so the image view keeps its current
                    // picture.
                    File wrapper = new ContextWrapper(getContext()).getDir("imageDir", Context.MODE_PRIVATE);
                    File imgPath = new File(wrapper, "profile.jpg");

                    fis = new FileInputStream(imgPath);
                    Bitmap b = BitmapFactory.decodeStream(fis);
                    fis.close();

                    img_profilo.setImageBitmap(b);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            nome=c.getString(c.getColumnIndex("nome"));
            cognome=c.getString(c.getColumnIndex("cognome"));
            datanascita=c.getString(c.getColumnIndex("datanascia"));
            cf=c.getString(c.getColumnIndex("cf"));
            nazionalita=c.getString(c.getColumnIndex("nazionalita"));
            peso=c.getString(c.getColumnIndex("peso"));
            altezza=c.getString(c.getColumnIndex("altezza"));
            sangue=c.getString(c.getColumnIndex("gruppo_sanguigno"));

            c.close();
            // Unlike the remote branch, these fields are set without checks, so a null column
            // clears the field; only the birth date also skips the text "null".
            et_nome.setText(nome);
            et_cognome.setText(cognome);
            if(datanascita!=null) {
                if (!datanascita.equals("null"))
                    et_datanascita.setText(datanascita);
            }
            et_cf.setText(cf);
            et_nazionalita.setText(nazionalita);
            et_peso.setText(peso);
            et_altezza.setText(altezza);
            et_sangue.setText(sangue);
            expand(nome,cognome,datanascita,cf,nazionalita,peso,altezza,sangue);
        }
    }
    /**
     * Opens each MaterialTextField whose value is non-null and leaves it collapsed for null.
     */
    private void expand(String nome,String cognome,String datanascita,String cf,String nazionalita,String peso,String altezza,String sangue){
        if(nome != null)
            mtf_nome.expand();
        if(cognome != null)
             mtf_cognome.expand();
        if(datanascita != null)
              mtf_datanascita.expand();
        if(cf != null)
              mtf_cf.expand();
        if(nazionalita != null)
               mtf_nazionalita.expand();
        if(peso != null)
                mtf_peso.expand();
        if(altezza != null)
                mtf_altezza.expand();
        if(sangue != null)
                mtf_sangue.expand();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means picture selection was successful
        if (resultCode == getActivity().RESULT_OK && requestCode == 1) {
            // URI of the selected image
            Uri resultUri = data.getData();
            // Reached only for request code 1 with RESULT_OK. The picked image is shown at once,
            // before it is decoded and saved.
            img_profilo.setImageURI(resultUri);
            try {
                 // Decoded into the static img for SaveImageTask. If decoding fails the method
                 // returns before any dialog or save, leaving only the preview set.
                 img = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), resultUri);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // A non-cancelable dialog covers the save. It stays up for a fixed 1500 ms, after
            // which the screen reloads and the dialog closes, whatever the state of the task at
            // that moment.
            ProgressDialog pd = new ProgressDialog(getContext());
            pd.setTitle("Caricamento");
            pd.setMessage("Caricamento foto in corso...");
            pd.setCancelable(false);
            pd.show();

            SaveImageTask task = new SaveImageTask();
            // execute runs doInBackground off the main thread; no byte[] arguments are passed
            // because the bitmap travels through img.
            task.execute();

            new Handler().postDelayed(() -> {
                setUpProfiloFragment();
                pd.dismiss();

            }, 1500);

        }
    }
    /**
     * Writes the bitmap as PNG into imageDir/profile.jpg, replacing any earlier picture, then
     * records the name with dbHelper.updateFotoUser. The quality of 100 has no effect because PNG
     * is lossless. Relies on the static context and dbHelper set in onCreateView.
     */
    private static void saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File imgPath = new File(directory, "profile.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgPath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            dbHelper.updateFotoUser("profile.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Static task that saves the static img on a background thread and reports nothing back; the
     * reload is driven by the timer in onActivityResult.
     */
    private static class SaveImageTask extends AsyncTask<byte[], Void, Void> {
        @Override
        protected Void doInBackground(byte[]... params) {
            saveToInternalStorage(img);
            return null;
        }
    }
}
