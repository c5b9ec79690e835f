// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter (not served): a small working replacement written
// from this app's calls (ScortaFragment). A RecyclerView.Adapter laying out each added section as its header
// followed by its items, inflating the section's layouts and handing them to the section's view holders.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    /** Tipo (VIEW_TYPE_HEADER o VIEW_TYPE_ITEM) della riga in quella posizione. */
    public int getSectionItemViewType(int position) {
        return trova(position)[1] == -1 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int totale = 0;
        // Every section counts one header row here; the library adds a header row only when the
        // section has a header layout.
        for (StatelessSection section : sections) totale += 1 + section.getContentItemsTotal();
        return totale;
    }

    /** Il tipo di vista porta l'indice della sezione: le sezioni possono avere layout diversi. */
    @Override
    public int getItemViewType(int position) {
        return trova(position)[0] * 2 + getSectionItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(section.parameters.headerResourceId, parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.parameters.itemResourceId, parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] posto = trova(position);
        StatelessSection section = sections.get(posto[0]);
        if (posto[1] == -1) section.onBindHeaderViewHolder(holder);
        else section.onBindItemViewHolder(holder, posto[1]);
    }

    /** {indice della sezione, posizione dell'elemento nella sezione o -1 per l'intestazione}. */
    private int[] trova(int position) {
        int inizio = 0;
        for (int i = 0; i < sections.size(); i++) {
            int righe = 1 + sections.get(i).getContentItemsTotal();
            if (position < inizio + righe) return new int[]{i, position - inizio - 1};
            inizio += righe;
        }
        throw new IndexOutOfBoundsException("Posizione non valida: " + position);
    }
}
