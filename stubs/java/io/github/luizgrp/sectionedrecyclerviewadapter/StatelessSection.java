// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter (not served): a small working replacement written
// from this app's calls (ScortaFragment). One section: a header and getContentItemsTotal() items, with the
// layouts given in its SectionParameters.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StatelessSection {

    final SectionParameters parameters;

    public StatelessSection(SectionParameters sectionParameters) {
        this.parameters = sectionParameters;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
