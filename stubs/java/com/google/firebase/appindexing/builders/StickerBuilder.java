// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served): builds one
// sticker Indexable.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.Collections;

public class StickerBuilder {
    private String name;
    private String url;
    private String image;
    private String[] keywords = new String[0];

    StickerBuilder() {
    }

    public StickerBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public StickerBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public StickerBuilder setImage(String image) {
        this.image = image;
        return this;
    }

    public StickerBuilder setKeywords(String... keywords) {
        this.keywords = keywords;
        return this;
    }

    public Indexable build() {
        return new Indexable("Sticker", name, url, image, keywords, Collections.<Indexable>emptyList());
    }
}
