// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter (not served): a small working replacement written
// from this app's calls (ScortaFragment). The header and item layouts of a section.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionParameters {

    final int itemResourceId;
    final int headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private int itemResourceId;
        private int headerResourceId;

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
