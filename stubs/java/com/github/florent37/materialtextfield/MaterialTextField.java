// Stand-in for com.github.florent37:materialtextfield (not served): a small working replacement written from
// this app's calls (ProfiloFragment). A vertical layout around an EditText (a direct child): collapsed it shows
// only a label with the EditText's hint; a tap or expand() shows the EditText.
package com.github.florent37.materialtextfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialTextField extends LinearLayout {

    private EditText editText;

    public MaterialTextField(Context context) {
        this(context, null);
    }

    public MaterialTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setOnClickListener(v -> {
            expand();
            editText.requestFocus();
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) editText = (EditText) getChildAt(i);
        }
        TextView etichetta = new TextView(getContext());
        etichetta.setText(editText.getHint());
        addView(etichetta, 0);
        editText.setVisibility(GONE);
    }

    public void expand() {
        // Shows the field at once; the library animates the expansion.
        editText.setVisibility(VISIBLE);
    }
}
