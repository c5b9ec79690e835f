/*
 * Lists the drugs the user owns as a two-column grid of cards under one header, each card built
 * from the drug code and stock read from the local database. getFarmaci turns the cursor into
 * Movie pairs of name and "Scorta: n" text. MovieSection binds those pairs to item and header
 * layouts, and a GridLayoutManager lays them out with a span lookup that widens the header to both
 * columns. The whole adapter is rebuilt rather than updated in onCreateView, on every onResume and
 * after a deletion, so the grid always reflects a fresh query.
 */
package com.dorrotra.colombo.cartellaclinica.navdrawer.ui.farmaci;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.android.gms.ads.AdView;
import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.db.dbHelper;
import com.dorrotra.colombo.cartellaclinica.extra.SharedPreferencesManager;
import com.dorrotra.colombo.cartellaclinica.extra.SupportClass;
import com.dorrotra.colombo.cartellaclinica.farmaco.UpdateFarmacoActivity;
import com.dorrotra.colombo.cartellaclinica.farmaco.ViewFarmacoActivity;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment che mostra la lista dei farmaci posseduti.
 * Ogni farmaco può essere cliccato per mostrare le informazioni del farmaco.
 * Ogni farmaco possiede un menu che permette di aggiornare la scorta o togliere il farmaco.
 */
public class ScortaFragment extends Fragment {

    /**
     * Replaced by each rebuild; the span lookups read this field rather than a captured copy, so
     * they always ask the adapter currently attached.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Kept so inizializeAdapter can find the RecyclerView again after onCreateView has returned.
     */
    private View view;

    private dbHelper dbHelper;

    @Override
    public void onResume() {

        // Runs after onCreateView, so the grid the user first sees is this rebuilt one, whose
        // header uses the farmaci string instead of scorta.
        inizializeAdapter();
        super.onResume();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        view = inflater.inflate(R.layout.fragment_scorta, container, false);

        dbHelper = new dbHelper(getContext());

        // ADMob Ad ************************************************************
        AdView adView = view.findViewById(R.id.adView);
        SupportClass.createAd(getContext(), adView);
        //**********************************************************************

        sectionAdapter = new SectionedRecyclerViewAdapter();
        sectionAdapter.addSection(new MovieSection(getString(R.string.scorta), getFarmaci()));

        // RecyclerView impostazioni
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        // Two spans per row: with three drugs the header fills row one, two cards share row two
        // and the third card sits alone on row three.
        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // getSectionItemViewType tells a header from an item at a flat adapter position;
                // only the header takes both spans.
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

        return view;
    }

    /**
     * Funzione che ritorna la lista di farmaci posseduti.
     *
     * @return Una lista di farmaci in formato Movie.
     */
    public List<Movie> getFarmaci() {

        List<Movie> list = new ArrayList<>();

        // Each cursor row gives one Movie, with the drug code as name and the stock prefixed with
        // "Scorta: " as category, so a stock of 12 shows as "Scorta: 12".
        Cursor cursor = dbHelper.getAllFarmaciPosseduti();
        while (cursor.moveToNext()) {
            list.add(
                    new Movie(
                            cursor.getString(cursor.getColumnIndex("cod_farmaco")),
                            "Scorta: " + cursor.getString(cursor.getColumnIndex("quantita_scorta"))
                    )
            );
        }
        cursor.close();
        return list;
    }

    /**
     * Funzione che aggiorna l'adapter delle cards.
     */
    private void inizializeAdapter() {

        // Building a new adapter re-runs getFarmaci, so after a delete or on resume the cards come
        // from a new query rather than from the old list.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        sectionAdapter.addSection(new MovieSection(getString(R.string.farmaci), getFarmaci()));

        // RecyclerView impostazioni
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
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
    }

    /**
     * Holds only the two texts a card shows: name is the drug code and category is the stock line.
     */
    private static class Movie {

        String name;
        String category;

        Movie(String name, String category) {
            this.name = name;
            this.category = category;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }
    }

    /**
     * Caches the card's views once per inflated item, so binding only sets text, images and
     * listeners.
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

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Sezione che mostra una card per ogni farmaco.
     */
    public class MovieSection extends StatelessSection {

        String title;
        List<Movie> list;

        /**
         * Item and header layouts are fixed here; the library inflates them and hands the views to
         * getItemViewHolder and getHeaderViewHolder.
         */
        private MovieSection(String title, List<Movie> list) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.section_ex5_item)
                    .headerResourceId(R.layout.section_ex5_header)
                    .build());

            this.title = title;
            this.list = list;
        }

        @Override
        public int getContentItemsTotal() {
            // Tells the library how many cards to lay out after the header.
            return list.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;

            String name = list.get(position).getName();
            String category = list.get(position).getCategory();

            itemHolder.tvItem.setText(name);

            // Only the dark-theme case sets a color; otherwise the layout's own text color is
            // kept.
            if (SharedPreferencesManager.getInstance(getContext(), "darktheme")) {
                itemHolder.tvItem.setTextColor(Color.parseColor("#FFFFFF"));
            }

            itemHolder.tvSubItem.setText(category);

            // Immagine di default per ogni card
            //Appare la lettera iniziale del farmaco sulla card
            String iniziale = String.valueOf(list.get(position).getName().charAt(0));
            // The color is derived from the name, so a drug keeps the same badge and background
            // color across rebuilds.
            int color = ColorGenerator.MATERIAL.getColor(name);
            TextDrawable drawable = TextDrawable.builder().buildRound(iniziale, color);
            itemHolder.image.setImageDrawable(drawable);
            itemHolder.image_sfondo.setBackgroundColor(color);
            //--------------------

            itemHolder.rootView.setOnClickListener(v -> {
                // apre i dettagli del farmaco
                Intent i = new Intent(getContext(), ViewFarmacoActivity.class);
                // The name is read back from the bound text view, which holds
                // list.get(position).getName(), so the click opens the drug shown on this card.
                i.putExtra("NOME", itemHolder.tvItem.getText().toString());
                startActivity(i);
            });


            itemHolder.image_menu.setOnClickListener(view -> {
                PopupMenu popup = new PopupMenu(getContext(), view);
                //Menu della card
                popup.getMenuInflater().inflate(R.menu.menu_card, popup.getMenu());

                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {

                        case R.id.menu_add_to_itinerary:
                            Intent i = new Intent(getContext(), UpdateFarmacoActivity.class);
                            // UpdateFarmacoActivity receives the name under "nome_farmaco", a
                            // different key from the "NOME" used for the details screen.
                            i.putExtra("nome_farmaco",itemHolder.tvItem.getText().toString());
                            startActivity(i);
                            break;

                        // Both deletes match on the card's name text, which is the cod_farmaco of
                        // the row the card came from.
                        case R.id.menu_remove_from_itinerary:
                            //Cancella il farmaco, eliminando dal database
                            dbHelper.delete("farmacoPosseduto", new String[]{"cod_farmaco"},
                                    new String[]{itemHolder.tvItem.getText().toString()});
                            // Reminders are deleted by the same code in cod_farmaco_posseduto, so
                            // a removed drug leaves no events in CalendarioFragment.
                            dbHelper.delete("promemoria", new String[]{"cod_farmaco_posseduto"},
                                    new String[]{itemHolder.tvItem.getText().toString()});
                            // The rebuild runs after both deletes, so the new query no longer
                            // returns the removed drug and its card disappears.
                            inizializeAdapter();
                            break;

                        default:
                            // Returning false for unknown items leaves them unhandled; the two
                            // known cases return true.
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
            String title = this.title;

            // The title comes from the section's constructor, so it is the scorta string after
            // onCreateView and the farmaci string after any rebuild.
            headerHolder.tvTitle.setText(title);

            if (SharedPreferencesManager.getInstance(getContext(), "darktheme")) {
                headerHolder.tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }
}
