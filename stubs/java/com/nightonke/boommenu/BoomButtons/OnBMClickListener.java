// Stand-in for com.nightonke:boommenu (not served): a small working replacement written from this app's
// calls (MainNavDrActivity). Called with the index of the picked boom-menu entry.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
