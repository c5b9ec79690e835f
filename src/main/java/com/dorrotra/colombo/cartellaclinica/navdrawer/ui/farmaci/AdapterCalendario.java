/*
 * Fills the per-day list under the calendar with one row per event, showing a label from list_nome
 * and a date text from list_data at the same position. As in the intake adapter, the row count is
 * the number of addItem placeholders, so the caller adds one for each entry of the two lists.
 */
package com.dorrotra.colombo.cartellaclinica.navdrawer.ui.farmaci;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrotra.colombo.cartellaclinica.R;

import java.util.ArrayList;
import java.util.List;

class AdapterCalendario extends BaseAdapter {

    Context context;
    private ArrayList<String> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    private ArrayList<String> list_nome;
    private ArrayList<String> list_data;

    /**
     * The second argument is the date list and the third the label list; CalendarioFragment passes
     * them in that order, formatted dates first and then the "Devi assumere" texts.
     */
    AdapterCalendario(Context mContext, ArrayList<String> list_data, ArrayList<String> nome) {
        super();
        this.context = mContext;
        list_nome = nome;
        this.list_data = list_data;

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

        final List<Object> myConstantList = new ArrayList<>();
        myConstantList.add(list_nome.get(position));

        return myConstantList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.item_calendario, null);

        TextView tv_nome = rowView.findViewById(R.id.tv_info);
        TextView tv_data = rowView.findViewById(R.id.tv_data2);

        tv_nome.setText(list_nome.get(position));
        tv_data.setText(list_data.get(position));

        return rowView;
    }

}
