/*
 * Supplies an autocomplete text view that never filters by what the user typed. performFiltering
 * always passes an empty string to the parent, so the dropdown shows the adapter's whole list.
 * Which items appear is decided by whatever fills that adapter.
 */
package com.dorrotra.colombo.cartellaclinica.extra;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteView(Context context) {
        super(context);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String filterText = "";
        // The typed text is ignored on purpose, so the dropdown offers every adapter item without
        // re-matching it against the input.
        super.performFiltering(filterText, keyCode);
    }

    @Override
    public void setText(CharSequence text, boolean filter) {
        super.setText(text, filter);
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
    }

}
