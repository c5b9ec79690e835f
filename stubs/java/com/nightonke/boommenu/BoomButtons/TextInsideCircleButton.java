// Stand-in for com.nightonke:boommenu (not served): a small working replacement written from this app's
// calls (MainNavDrActivity). Holds one boom-menu entry; BoomMenuButton shows it and calls its listener.
package com.nightonke.boommenu.BoomButtons;

import android.graphics.Rect;

public class TextInsideCircleButton {

    public static class Builder {

        public int normalImageRes;
        public Rect imagePadding = new Rect();
        public String normalText;
        public OnBMClickListener listener;

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public Builder imagePadding(Rect imagePadding) {
            this.imagePadding = imagePadding;
            return this;
        }

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
