// Stand-in for com.nightonke:boommenu (not served): a small working replacement written from this app's
// calls (MainNavDrActivity). A round "+" button; tapping it shows the added entries (icon + text) in a list
// dialog, and picking entry i calls that entry's listener with i.
package com.nightonke.boommenu;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the boommenu library, whose BoomMenuButton animates its circle buttons out across the
 * screen, this one is a plain ImageButton that shows a "+" icon when no drawable is set. A tap
 * lists each added builder's text and icon in an AlertDialog, and picking row i calls that
 * builder's listener with i.
 */
public class BoomMenuButton extends ImageButton {

    private final List<TextInsideCircleButton.Builder> builders = new ArrayList<>();

    public BoomMenuButton(Context context) {
        this(context, null);
    }

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) setImageResource(android.R.drawable.ic_input_add);
        setOnClickListener(v -> boom());
    }

    public void addBuilder(TextInsideCircleButton.Builder builder) {
        builders.add(builder);
    }

    private void boom() {
        final int lato = (int) (getResources().getDisplayMetrics().density * 40);
        ArrayAdapter<TextInsideCircleButton.Builder> adapter = new ArrayAdapter<TextInsideCircleButton.Builder>(
                getContext(), android.R.layout.select_dialog_item, android.R.id.text1, builders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                TextInsideCircleButton.Builder b = builders.get(position);
                tv.setText(b.normalText);
                Drawable icona = null;
                if (b.normalImageRes != 0) {
                    Rect p = b.imagePadding;
                    icona = new InsetDrawable(getContext().getDrawable(b.normalImageRes), p.left, p.top, p.right, p.bottom);
                    icona.setBounds(0, 0, lato, lato);
                }
                tv.setCompoundDrawables(icona, null, null, null);
                tv.setCompoundDrawablePadding(lato / 4);
                return tv;
            }
        };
        new AlertDialog.Builder(getContext())
                .setAdapter(adapter, (dialog, which) -> builders.get(which).listener.onBoomButtonClick(which))
                .show();
    }
}
