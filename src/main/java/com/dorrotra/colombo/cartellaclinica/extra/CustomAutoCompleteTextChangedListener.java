/*
 * Refreshes the drug autocomplete on every keystroke. It requires the context passed in to be a
 * FarmacoActivity, because it writes straight into that activity's item list, adapter and
 * autocomplete view.
 */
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

        // The cast throws ClassCastException for any other kind of context.
        FarmacoActivity farmacoActivity = ((FarmacoActivity)context);
        // Asks the activity's query for the items that match the current text, e.g. "tach" gives
        // the rows getItemsFromDb returns for that string.
        farmacoActivity.item = farmacoActivity.getItemsFromDb(s.toString());
        farmacoActivity.myAdapter.notifyDataSetChanged();
        // A new adapter is built over the new list and set on the view; the call just above
        // notifies the old adapter before it is replaced.
        farmacoActivity.myAdapter = new ArrayAdapter<>(farmacoActivity, android.R.layout.simple_dropdown_item_1line,
                farmacoActivity.item);
        farmacoActivity.myAutoComplete.setAdapter(farmacoActivity.myAdapter);
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    public void afterTextChanged(Editable s) {

    }

}
