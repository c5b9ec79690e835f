/*
 * Publishes the app's icons to Firebase App Indexing as a sticker pack, in a background job.
 * enqueueWork schedules the job with an empty Intent, which onHandleWork ignores. onHandleWork
 * builds one sticker for each drawable, then the pack that holds them, and sends all of them in a
 * single update call.
 */
package com.dorrotra.colombo.cartellaclinica.sticker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.dorrotra.colombo.cartellaclinica.R;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.StickerBuilder;

//Pubblica su Firebase App Indexing il pacchetto di sticker dell'app (le icone del menu)
public class AppIndexingService extends JobIntentService {
    /**
     * JobIntentService needs the same job id every time work is enqueued for this class.
     */
    private static final int UNIQUE_JOB_ID = 42;
    private static final String URL_STICKER = "cartellaclinica://sticker/";

    public static void enqueueWork(Context context) {
        enqueueWork(context, AppIndexingService.class, UNIQUE_JOB_ID, new Intent());
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // immagini and nomi are parallel arrays: entry i of each describes the same sticker. They
        // must keep the same length and order.
        int[] immagini = {R.drawable.icons8_hot_line_96, R.drawable.icons8_starnuto_96, R.drawable.icons8_siringa_96,
                R.drawable.icons8_impulso_96, R.drawable.icons8_stetoscopio_96, R.drawable.icons8_bisturi_96,
                R.drawable.icons8_pillola, R.drawable.icons8_vaccino, R.drawable.icons8_diabete};
        int[] nomi = {R.string.contatto_emergenza, R.string.allergia, R.string.esame,
                R.string.pressione_sangue, R.string.visita_medica, R.string.intervento,
                R.string.farmaci, R.string.vaccino, R.string.glicemia};

        StickerBuilder[] stickers = new StickerBuilder[immagini.length];
        // The array has one slot more than the stickers, because index 0 is kept for the pack.
        // With nine drawables it holds ten items, and sticker i goes at i + 1.
        Indexable[] indexables = new Indexable[immagini.length + 1];
        for (int i = 0; i < immagini.length; i++) {
            stickers[i] = Indexables.stickerBuilder()
                    .setName(getString(nomi[i]))
                    .setUrl(URL_STICKER + getResources().getResourceEntryName(immagini[i]))
                    .setImage(getImmagine(immagini[i]))
                    .setKeywords(getString(nomi[i]));
            // The builders are kept as well, because setHasSticker on the pack takes builders
            // rather than built items.
            indexables[i + 1] = stickers[i].build();
        }

        // The pack is built after the loop because it needs every sticker builder. Its image
        // reuses the first icon.
        indexables[0] = Indexables.stickerPackBuilder()
                .setName(getString(R.string.sticker_pack_nome))
                .setUrl(URL_STICKER + "pack")
                .setImage(getImmagine(immagini[0]))
                .setHasSticker(stickers)
                .build();

        FirebaseAppIndex.getInstance(this).update(indexables);
    }

    //uri dell'icona tra le risorse dell'app
    private String getImmagine(int id) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + id;
    }
}
