// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served): what the
// builders in .builders make; it only holds the published fields so that a test can read them back.
package com.google.firebase.appindexing;

import java.util.Collections;
import java.util.List;

public class Indexable {
    private final String type;
    private final String name;
    private final String url;
    private final String image;
    private final String[] keywords;
    private final List<Indexable> stickers;

    public Indexable(String type, String name, String url, String image, String[] keywords, List<Indexable> stickers) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.image = image;
        this.keywords = keywords;
        this.stickers = stickers;
    }

    /** "Sticker" or "StickerPack". */
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String[] getKeywords() {
        return keywords;
    }

    /** The stickers of a pack (empty for a sticker). */
    public List<Indexable> getStickers() {
        return Collections.unmodifiableList(stickers);
    }
}
