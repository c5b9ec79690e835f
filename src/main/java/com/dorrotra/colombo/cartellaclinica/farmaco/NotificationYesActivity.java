package com.dorrotra.colombo.cartellaclinica.farmaco;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;

public class NotificationYesActivity extends AppCompatActivity {
    TextView tv_nome_farmaco, tv_quando, tv_dosaggio;
    int notificationID;
    dbHelper dbHelper;

    @Override
    protected void onNewIntent(Intent intent) {
        notificationID = getIntent().getIntExtra("id_notifica", 0);
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(SupportClass.getThemeFromPreferences(this));

        setContentView(R.layout.activity_notification_yes);

        Bundle bundle = getIntent().getExtras();
        notificationID = getIntent().getIntExtra("id_notifica", 0);

        dbHelper = new dbHelper(this);
        tv_nome_farmaco = findViewById(R.id.tv_nomefarmaco);
        tv_quando = findViewById(R.id.tv_quando);
        tv_dosaggio = findViewById(R.id.tv_dosaggio);
        SupportClass.createAd(this, findViewById(R.id.adView));
        findViewById(R.id.btn_conferma).setOnClickListener(view -> {
            finishAffinity();
        });
    }
}
