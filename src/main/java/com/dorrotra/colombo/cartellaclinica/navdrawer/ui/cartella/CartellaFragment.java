/*
 * Builds the clinical-record screen as a two-column list with a full-width header for each record
 * type. In onResume the list is rebuilt from scratch. Each section is filled either by one GET
 * request per type to the backend, when the user is logged in, or from the local database. Every
 * row, from either source, is turned into a JSONObject and then into a Voce that holds the card
 * texts, the key values that identify the local row and the server id. Each section binds its own
 * cards: a tap opens a detail activity, and a menu offers edit or delete, after which
 * inizializeAdapter runs again to show the change.
 */
package com.dorrotra.colombo.cartellaclinica.navdrawer.ui.cartella;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.Request;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.LaravelApiRequest;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.allerigie.AllerigaActivity;
import com.dorrotra.colombo.cartellaclinica.allerigie.ViewAllergiaActivity;
import com.dorrotra.colombo.cartellaclinica.db.GlicemiaTable;
import com.dorrotra.colombo.cartellaclinica.db.allerigeTable;
import com.dorrotra.colombo.cartellaclinica.db.contattiEmergenzaTable;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.db.esamiTable;
import com.dorrotra.colombo.cartellaclinica.db.interventiTable;
import com.dorrotra.colombo.cartellaclinica.db.vacciniTable;
import com.dorrotra.colombo.cartellaclinica.db.visiteTable;
import com.dorrotra.colombo.cartellaclinica.esami.EsameActivity;
import com.dorrotra.colombo.cartellaclinica.esami.ViewEsameActivity;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.glicemia.GlicemiaActivity;
import com.dorrotra.colombo.cartellaclinica.glicemia.ViewGlicemiaActivity;
import com.dorrotra.colombo.cartellaclinica.interventi.InterventiActivity;
import com.dorrotra.colombo.cartellaclinica.interventi.ViewInterventoActivity;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment che mostra la cartella clinica: una sezione per ogni tipo di dato
 * (allergie, esami, visite, interventi, pressione, vaccini, glicemia, contatti di emergenza).
 * Allergie, esami, interventi e glicemia si aprono nella loro Activity di dettaglio.
 * Ogni card possiede un menu che permette di modificare o eliminare il dato.
 */
public class CartellaFragment extends Fragment {

    // Tipi di dato: sono anche gli endpoint delle API
    private static final String ALLERGIA = "allergia";
    /**
     * These strings are also the switch keys in getVoci, creaVoce and eliminaVoce. CONTATTO is the
     * default branch in each switch, so any other tipo is handled as an emergency contact.
     */
    private static final String ESAME = "esame";
    private static final String VISITA = "visita";
    private static final String INTERVENTO = "intervento";
    private static final String PRESSIONE = "pressione";
    private static final String VACCINO = "vaccino";
    private static final String GLICEMIA = "glicemia";
    private static final String CONTATTO = "contattoemergenza";

    /**
     * Replaced on every call to inizializeAdapter; the span lookup and the network callbacks read
     * this field when they run.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Root view inflated in onCreateView and kept so inizializeAdapter can find the RecyclerView
     * on each rebuild.
     */
    private View view;

    private dbHelper dbHelper;

    @Override
    public void onResume() {

        // Runs on every resume, so edits made in a detail or edit activity appear when the user
        // comes back. It relies on view and dbHelper, which onCreateView sets earlier in the
        // fragment lifecycle.
        inizializeAdapter();
        super.onResume();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        // The inflated layout must provide the adView and recyclerview ids that this fragment
        // reads.
        view = inflater.inflate(R.layout.fragment_scorta, container, false);

        dbHelper = new dbHelper(getContext());

        // ADMob Ad ************************************************************
        AdView adView = view.findViewById(R.id.adView);
        // Hides the banner when the "acquistato" preference is true; otherwise it loads an ad.
        SupportClass.createAd(getContext(), adView);
        //**********************************************************************

        return view;
    }

    /**
     * Funzione che (ri)crea le sezioni della cartella e aggiorna l'adapter delle cards.
     */
    private void inizializeAdapter() {

        // Sections are shown in the order added here. Visits, pressure, vaccines and contacts pass
        // null activities and null nomiExtra. This is safe only because creaIntent is called just
        // for sections whose activity is not null.
        List<CartellaSection> sezioni = new ArrayList<>();
        sezioni.add(new CartellaSection(getString(R.string.allergia), ALLERGIA,
                ViewAllergiaActivity.class, AllerigaActivity.class, new String[]{"TIPOLOGIA", "NOME"}));
        sezioni.add(new CartellaSection(getString(R.string.esame), ESAME,
                ViewEsameActivity.class, EsameActivity.class, new String[]{"DATA", "TITOLO"}));
        sezioni.add(new CartellaSection(getString(R.string.visita_medica), VISITA, null, null, null));
        sezioni.add(new CartellaSection(getString(R.string.intervento), INTERVENTO,
                ViewInterventoActivity.class, InterventiActivity.class, new String[]{"TIPOLOGIA", "TITOLO"}));
        sezioni.add(new CartellaSection(getString(R.string.pressione_sangue), PRESSIONE, null, null, null));
        sezioni.add(new CartellaSection(getString(R.string.vaccino), VACCINO, null, null, null));
        sezioni.add(new CartellaSection(getString(R.string.glicemia), GLICEMIA,
                ViewGlicemiaActivity.class, GlicemiaActivity.class, new String[]{"DATA", "VALORE", "TIPO"}));
        sezioni.add(new CartellaSection(getString(R.string.contatto_emergenza), CONTATTO, null, null, null));

        // A new adapter and new sections with empty lists are created each time, so earlier cards
        // are never appended to.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        for (CartellaSection sezione : sezioni) {
            sectionAdapter.addSection(sezione);
        }

        // RecyclerView impostazioni
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        // Two columns: the lookup gives a header both spans, so it fills the whole row, and each
        // card one span, so cards sit two per row.
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (sectionAdapter.getSectionItemViewType(position)) {
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(sectionAdapter);
        //--------------------

        if (MainNavDrActivity.isLoggato(getContext())) {
            // Utente Loggato: i dati arrivano dal server
            for (CartellaSection sezione : sezioni) {
                // Sends one asynchronous GET per section, using tipo as the endpoint and no body.
                // Responses can arrive in any order. Each one fills only its own section's list
                // and then refreshes the whole adapter.
                LaravelApiRequest.requestArr(response -> {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // An element that is not a JSON object throws here, is logged and
                            // skipped; the other elements are still added.
                            sezione.list.add(creaVoce(sezione.tipo, response.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    sectionAdapter.notifyDataSetChanged();
                }, requireContext(), sezione.tipo, null, Request.Method.GET);
            }
        } else {
            // Offline the reads are synchronous, so a single refresh after all sections are filled
            // is enough.
            for (CartellaSection sezione : sezioni) {
                sezione.list.addAll(getVoci(sezione.tipo));
            }
            sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Funzione che ritorna le righe salvate sul dispositivo per un tipo di dato.
     *
     * @param tipo Il tipo di dato.
     * @return Una lista di righe in formato Voce.
     */
    private List<Voce> getVoci(String tipo) {

        Cursor cursor;
        switch (tipo) {
            case ALLERGIA:
                // Most types read a whole table through getAll; pressure and glucose use their own
                // helper queries.
                cursor = dbHelper.getAll(allerigeTable.TABLE_NAME, allerigeTable.COLUMNS);
                break;
            case ESAME:
                cursor = dbHelper.getAll(esamiTable.TABLE_NAME, esamiTable.COLUMNS);
                break;
            case VISITA:
                cursor = dbHelper.getAll(visiteTable.TABLE_NAME, visiteTable.COLUMNS);
                break;
            case INTERVENTO:
                cursor = dbHelper.getAll(interventiTable.TABLE_NAME, interventiTable.COLUMNS);
                break;
            case PRESSIONE:
                cursor = dbHelper.getAllPressioni();
                break;
            case VACCINO:
                cursor = dbHelper.getAll(vacciniTable.TABLE_NAME, vacciniTable.COLUMNS);
                break;
            case GLICEMIA:
                cursor = dbHelper.getAllGlicemia();
                break;
            // Reached for CONTATTO and for any unrecognised tipo.
            default:
                cursor = dbHelper.getAll(contattiEmergenzaTable.TABLE_NAME, contattiEmergenzaTable.COLUMNS);
                break;
        }

        List<Voce> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // la riga del database nella stessa forma di quella del server
            JSONObject riga = new JSONObject();
            try {
                // Each column is stored as a string under its exact column name. creaVoce looks
                // keys up by lower-case names such as "nome" or "data", so a name that does not
                // match gives an empty text on the card.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    riga.put(cursor.getColumnName(i), cursor.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If a put fails, the row becomes a card with the keys gathered so far.
            list.add(creaVoce(tipo, riga));
        }
        cursor.close();
        return list;
    }

    /**
     * Funzione che crea la card di una riga (del database o del server).
     *
     * @param tipo Il tipo di dato.
     * @param riga La riga.
     * @return La card in formato Voce.
     */
    private Voce creaVoce(String tipo, JSONObject riga) {

        // The order of chiavi matters: eliminaVoce, modificaContatto and creaIntent read it by
        // position.
        String[] chiavi;
        String name;
        String category;

        switch (tipo) {
            // Allergies and interventions share the same keys: the title shows nome and the
            // subtitle tipologia, and chiavi is {tipologia, nome}.
            case ALLERGIA:
            case INTERVENTO:
                chiavi = new String[]{riga.optString("tipologia"), riga.optString("nome")};
                name = riga.optString("nome");
                category = riga.optString("tipologia");
                break;
            case ESAME:
            case VISITA:
                chiavi = new String[]{riga.optString("data"), riga.optString("titolo")};
                name = riga.optString("titolo");
                category = riga.optString("data");
                break;
            // For example, massima 120 and minima 80 give the title "120/80", and the subtitle is
            // the date and time joined by a space.
            case PRESSIONE:
                chiavi = new String[]{riga.optString("data"), riga.optString("ora")};
                name = riga.optString("massima") + "/" + riga.optString("minima");
                category = riga.optString("data") + " " + riga.optString("ora");
                break;
            case VACCINO:
                chiavi = new String[]{riga.optString("data"), riga.optString("patologia")};
                name = riga.optString("patologia");
                category = riga.optString("data");
                break;
            // Three keys here, matching the three columns that eliminaVoce deletes by.
            case GLICEMIA:
                chiavi = new String[]{riga.optString("data"), riga.optString("valore"), riga.optString("tipo")};
                name = riga.optString("valore");
                category = riga.optString("tipo") + " " + riga.optString("data");
                break;
            // Contacts: chiavi is {nome, numero}, which modificaContatto uses both to fill the
            // dialog and to find the row to update.
            default:
                chiavi = new String[]{riga.optString("nome"), riga.optString("numero")};
                name = riga.optString("nome");
                category = riga.optString("numero");
                break;
        }

        // optInt returns 0 when there is no "id" key or its value is not numeric. The id is read
        // only when the user is logged in.
        return new Voce(name, category, chiavi, riga.optInt("id"));
    }

    /**
     * Funzione che elimina dal database la riga di una card.
     *
     * @param tipo Il tipo di dato.
     * @param chiavi I valori che identificano la riga.
     */
    private void eliminaVoce(String tipo, String[] chiavi) {

        // Deletes only the local row matched by the key values, never the server row. The card
        // menu shows delete only when the user is not logged in.
        switch (tipo) {
            case ALLERGIA:
                dbHelper.deleteAllergia(chiavi[0], chiavi[1]);
                break;
            case ESAME:
                dbHelper.deleteEsame(chiavi[0], chiavi[1]);
                break;
            case VISITA:
                dbHelper.deleteVisita(chiavi[0], chiavi[1]);
                break;
            case INTERVENTO:
                // Unlike the other cases, the keys go in reverse order: the name (chiavi[1]) first
                // and the type (chiavi[0]) second.
                dbHelper.deleteIntervento(chiavi[1], chiavi[0]);
                break;
            case PRESSIONE:
                dbHelper.deletePressione(chiavi[0], chiavi[1]);
                break;
            case VACCINO:
                // The column arrays are listed in the same order as chiavi, so each key value is
                // matched to its column.
                dbHelper.delete(vacciniTable.TABLE_NAME, new String[]{vacciniTable.data, vacciniTable.patologia}, chiavi);
                break;
            case GLICEMIA:
                dbHelper.delete(GlicemiaTable.TABLE_NAME, new String[]{GlicemiaTable.data, GlicemiaTable.valore, GlicemiaTable.tipo}, chiavi);
                break;
            default:
                dbHelper.deleteContatto(chiavi[0], chiavi[1]);
                break;
        }
        // Rebuilds every section from the database so the deleted card disappears.
        inizializeAdapter();
    }

    /**
     * Funzione che mostra il dialog per modificare un contatto di emergenza.
     *
     * @param contatto La card del contatto.
     */
    private void modificaContatto(Voce contatto) {

        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_contatto);

        // With the dark theme on, the dialog background is set to black by hand.
        if (SharedPreferencesManager.getInstance(getContext(), "darktheme")) {
            ConstraintLayout mConstraintLayout = dialog.findViewById(R.id.layout);
            mConstraintLayout.setBackgroundColor(getResources().getColor(R.color.black));
        }

        EditText txtTitolo = dialog.findViewById(R.id.et_titolo);
        EditText txtNumero = dialog.findViewById(R.id.et_numero);
        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

        // The dialog starts with the current name and number, read from the card's keys.
        txtTitolo.setText(contatto.chiavi[0]);
        txtNumero.setText(contatto.chiavi[1]);

        dialogButton.setOnClickListener(v -> {
            // Both fields must be non-empty. Otherwise a toast is shown and the dialog stays open.
            if (!txtTitolo.getText().toString().equals("") && !txtNumero.getText().toString().equals("")) {
                // The old name and number find the row; the typed values replace them.
                dbHelper.updateContattoEmergenza(contatto.chiavi[0], contatto.chiavi[1],
                        txtTitolo.getText().toString(), txtNumero.getText().toString());
                // The list is rebuilt before closing so the edited contact shows its new values.
                inizializeAdapter();
                dialog.dismiss();
            } else {
                Toast.makeText(getContext(), getString(R.string.toast_error), Toast.LENGTH_LONG).show();
            }
        });
        btn_cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * One card. name and category are its title and subtitle; chiavi identifies the row offline,
     * and id identifies it when the user is logged in.
     */
    private static class Voce {

        String name;
        String category;
        String[] chiavi; // valori che identificano la riga nel database
        int id;          // id della riga sul server

        Voce(String name, String category, String[] chiavi, int id) {
            this.name = name;
            this.category = category;
            this.chiavi = chiavi;
            this.id = id;
        }
    }

    /**
     * rootView takes the tap that opens details, and image_menu opens the edit/delete popup.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;

        FrameLayout image_sfondo;
        ImageView image;
        private final TextView tvItem;
        private final TextView tvSubItem;
        ImageView image_menu;

        ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            tvItem = itemView.findViewById(R.id.tvItem);
            tvSubItem = itemView.findViewById(R.id.tvSubItem);
            image = itemView.findViewById(R.id.imgItem);
            image_sfondo = itemView.findViewById(R.id.imgView);
            image_menu = itemView.findViewById(R.id.img_menu);
        }

    }

    /**
     * Holds the section title shown across both columns.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Sezione che mostra una card per ogni riga di un tipo di dato.
     */
    private class CartellaSection extends StatelessSection {

        /**
         * Header text shown by onBindHeaderViewHolder.
         */
        String title;
        /**
         * Used as the API endpoint and as the switch key for loading, building and deleting rows.
         */
        String tipo;
        Class<?> viewActivity;   // dettaglio della riga (null: nessun dettaglio)
        Class<?> editActivity;   // modifica della riga (null: nessuna Activity)
        String[] nomiExtra;      // extra letti da viewActivity ed editActivity, nell'ordine delle chiavi
        /**
         * Filled by inizializeAdapter, either from the server callbacks or from getVoci. Its size
         * is the number of cards in the section.
         */
        List<Voce> list = new ArrayList<>();

        /**
         * Every section uses the same item and header layouts; only the data and activities
         * differ.
         */
        private CartellaSection(String title, String tipo, Class<?> viewActivity, Class<?> editActivity, String[] nomiExtra) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.section_ex5_item)
                    .headerResourceId(R.layout.section_ex5_header)
                    .build());

            this.title = title;
            this.tipo = tipo;
            this.viewActivity = viewActivity;
            this.editActivity = editActivity;
            this.nomiExtra = nomiExtra;
        }

        /**
         * Intent verso un'Activity con gli extra che identificano la riga:
         * l'id del server se l'utente è loggato, altrimenti le chiavi del database.
         */
        private Intent creaIntent(Class<?> activity, Voce voce) {
            // When logged in, only the server id is sent as "id". Offline, each nomiExtra[k]
            // carries chiavi[k]; for an allergy, TIPOLOGIA gets chiavi[0] and NOME gets chiavi[1].
            // For interventions, the name key is sent as TITOLO.
            Intent i = new Intent(getContext(), activity);
            if (MainNavDrActivity.isLoggato(getContext())) {
                i.putExtra("id", voce.id);
            } else {
                for (int k = 0; k < nomiExtra.length; k++) {
                    i.putExtra(nomiExtra[k], voce.chiavi[k]);
                }
            }
            return i;
        }

        @Override
        public int getContentItemsTotal() {
            // Tells the adapter how many cards this section has, so it must match the list that
            // onBindItemViewHolder reads.
            return list.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
            final Voce voce = list.get(position);

            itemHolder.tvItem.setText(voce.name);

            if (SharedPreferencesManager.getInstance(getContext(), "darktheme")) {
                itemHolder.tvItem.setTextColor(Color.parseColor("#FFFFFF"));
            }

            itemHolder.tvSubItem.setText(voce.category);

            // Immagine di default per ogni card
            // Appare la lettera iniziale sulla card
            String iniziale = voce.name.isEmpty() ? "" : String.valueOf(voce.name.charAt(0));
            // The color is derived from the name, so cards with the same name always get the same
            // color, used for both the letter icon and the card background.
            int color = ColorGenerator.MATERIAL.getColor(voce.name);
            TextDrawable drawable = TextDrawable.builder().buildRound(iniziale, color);
            itemHolder.image.setImageDrawable(drawable);
            itemHolder.image_sfondo.setBackgroundColor(color);
            //--------------------

            // apre i dettagli della riga (pressione, visite, vaccini e contatti non ne hanno)
            if (viewActivity != null) {
                itemHolder.rootView.setOnClickListener(v -> startActivity(creaIntent(viewActivity, voce)));
            } else {
                // Clearing the listener keeps a rebound holder from keeping the tap action of an
                // earlier card.
                itemHolder.rootView.setOnClickListener(null);
            }

            // Modifica: Activity di modifica o, per i contatti sul dispositivo, il dialog
            // Elimina: solo sul dispositivo (le API non hanno la cancellazione)
            final boolean puoEliminare = !MainNavDrActivity.isLoggato(getContext());
            // Logged in, only sections with an edit activity can be edited, and nothing can be
            // deleted. Offline, contacts are edited in the dialog and every card can be deleted.
            // For example, a logged-in contact card gets neither, so its menu icon is hidden.
            final boolean puoModificare = editActivity != null || (tipo.equals(CONTATTO) && puoEliminare);
            itemHolder.image_menu.setVisibility(puoModificare || puoEliminare ? View.VISIBLE : View.GONE);

            itemHolder.image_menu.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(getContext(), view);
                //Menu della card
                popup.getMenuInflater().inflate(R.menu.menu_card, popup.getMenu());
                // The first menu item works as edit and the second as delete; each is shown only
                // when allowed.
                popup.getMenu().findItem(R.id.menu_add_to_itinerary).setVisible(puoModificare);
                popup.getMenu().findItem(R.id.menu_remove_from_itinerary).setVisible(puoEliminare);

                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {

                        case R.id.menu_add_to_itinerary:
                            // The else branch runs only for offline contacts, since for other
                            // sections without an edit activity puoModificare is false and the
                            // item is hidden.
                            if (editActivity != null) {
                                startActivity(creaIntent(editActivity, voce));
                            } else {
                                modificaContatto(voce);
                            }
                            break;

                        // Deletion uses the card's key values, so it acts on the local database
                        // only.
                        case R.id.menu_remove_from_itinerary:
                            //Cancella la riga dal database
                            eliminaVoce(tipo, voce.chiavi);
                            break;

                        default:
                            // Any other item is reported as not handled.
                            return false;
                    }
                    return true;
                });
                popup.show();
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;

            headerHolder.tvTitle.setText(title);

            // Header text turns white in the dark theme, matching the card titles.
            if (SharedPreferencesManager.getInstance(getContext(), "darktheme")) {
                headerHolder.tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }
}
