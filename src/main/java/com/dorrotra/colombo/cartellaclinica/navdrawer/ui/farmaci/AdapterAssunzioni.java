/*
 * Fills a ListView with one row per drug intake, reading name, stock, periodicity and expiry from
 * four parallel lists that the caller passes in and indexes by the same position. The row count
 * does not come from those lists but from mData, which grows by one placeholder per addItem call,
 * so the caller must add as many items as the lists have entries. Tapping a row opens
 * ViewFarmacoActivity with that row's name under the "NOME" extra.
 */
package com.dorrotra.colombo.cartellaclinica.navdrawer.ui.farmaci;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrotra.colombo.cartellaclinica.R;
import com.dorrotra.colombo.cartellaclinica.farmaco.ViewFarmacoActivity;

import java.util.ArrayList;
import java.util.List;

class AdapterAssunzioni extends BaseAdapter {

    Context context;
    /**
     * Only its size matters: getCount returns it, and the placeholder strings themselves are never
     * shown.
     */
    private ArrayList<String> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    private ArrayList<String> list_nome;
    private ArrayList<String> list_scorta;
    private ArrayList<String> list_periodicita;
    private ArrayList<String> list_scadenza;


    AdapterAssunzioni(
            Context context,
            ArrayList<String> nomi,
            ArrayList<String> scorte,
            ArrayList<String> periodicita,
            ArrayList<String> scadenze
    ) {
        super();
        this.context = context;
        list_nome = nomi;
        list_scorta = scorte;
        list_periodicita = periodicita;
        list_scadenza = scadenze;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {

        // Wraps the name at this position in a new one-element list; the other three columns are
        // not included.
        final List<Object> myConstantList = new ArrayList();
        myConstantList.add(list_nome.get(position));

        return myConstantList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.item_assunzioni, null);

        TextView tv_nome = rowView.findViewById(R.id.tv_nome);
        TextView tv_data_scadenza = rowView.findViewById(R.id.tv_datascadenza);
        TextView tv_scorta = rowView.findViewById(R.id.tv_scorta);
        TextView tv_periodicita = rowView.findViewById(R.id.tv_periodicita);

        tv_nome.setText(list_nome.get(position));
        tv_data_scadenza.setText(list_scadenza.get(position));
        tv_scorta.setText(list_scorta.get(position));
        tv_periodicita.setText(list_periodicita.get(position));

        // The listener captures position, so each row sends the name shown in that same row.
        rowView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ViewFarmacoActivity.class);
            intent.putExtra("NOME", list_nome.get(position));
            context.startActivity(intent);
        });
        return rowView;
    }

}
