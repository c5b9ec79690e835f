/*
 * Shows a one-button dialog that reports whether an insert worked. The successo flag, fixed in the
 * constructor, picks the message and, on failure, a sad-face icon. Pressing OK dismisses the
 * dialog and, only on success, also finishes the activity that opened it.
 */
package com.dorrotra.colombo.cartellaclinica.extra;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotra.colombo.cartellaclinica.R;

public class CustomDialogClass extends Dialog implements android.view.View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public Button ok ;
    /**
     * Read both when the view is built and when OK is pressed, so the outcome cannot change after
     * construction.
     */
    public boolean successo;

    public CustomDialogClass(Activity a,boolean successo) {
        super(a);
        this.activity = a;
        this.successo=successo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_api);
        TextView tv = findViewById(R.id.tvTEst);
        ImageView img = findViewById(R.id.imageView69);
        // On success the layout's own image is left unchanged; only the failure branch swaps the
        // icon.
        if(successo){
            tv.setText("Inserimento effettuato");
        }else {
            tv.setText("Ops, qualcosa è andato storto");
            img.setImageResource(R.drawable.ic_baseline_sentiment_very_dissatisfied_24);
        }
        ok= findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                // Finishing the host only on success lets the user stay on the form after a
                // failure and try again.
                if(successo){
                    activity.finish();
                }
                break;
            default:
                break;
        }
        // Also covers clicks from any other view id.
        dismiss();
    }
}
