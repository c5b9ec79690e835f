package com.dorrotra.colombo.cartellaclinica.extra;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.dorrotra.colombo.cartellaclinica.farmaco.FarmacoActivity;

public class CustomAutoCompleteTextChangedListener implements TextWatcher {

    private Context context;

    public CustomAutoCompleteTextChangedListener(Context context){
        this.context = context;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

        FarmacoActivity discoverCities = ((FarmacoActivity)context);
        discoverCities.item = discoverCities.getItemsFromDb(s.toString());
        discoverCities.myAdapter.notifyDataSetChanged();
        discoverCities.myAdapter = new ArrayAdapter<>(discoverCities, android.R.layout.simple_dropdown_item_1line,
                discoverCities.item);
        discoverCities.myAutoComplete.setAdapter(discoverCities.myAdapter);
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    public void afterTextChanged(Editable s) {

    }

}
