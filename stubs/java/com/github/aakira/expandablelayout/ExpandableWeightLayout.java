// Stand-in for com.github.aakira:expandable-layout (not served): a small working replacement written from this
// app's calls (FarmacoActivity). A LinearLayout that toggle() shows or hides (starts as its XML visibility says).
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableWeightLayout extends LinearLayout {

    public ExpandableWeightLayout(Context context) {
        super(context);
    }

    public ExpandableWeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        // Switches instantly; the library animates.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
