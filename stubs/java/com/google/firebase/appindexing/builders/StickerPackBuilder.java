// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served): builds a
// sticker pack Indexable holding its stickers.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.ArrayList;
import java.util.List;

public class StickerPackBuilder {
    private String name;
    private String url;
    private String image;
    private StickerBuilder[] stickers = new StickerBuilder[0];

    StickerPackBuilder() {
    }

    public StickerPackBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public StickerPackBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public StickerPackBuilder setImage(String image) {
        this.image = image;
        return this;
    }

    public StickerPackBuilder setHasSticker(StickerBuilder... stickers) {
        this.stickers = stickers;
        return this;
    }

    public Indexable build() {
        List<Indexable> built = new ArrayList<>();
        for (StickerBuilder sticker : stickers) {
            built.add(sticker.build());
        }
        return new Indexable("StickerPack", name, url, image, new String[0], built);
    }
}
