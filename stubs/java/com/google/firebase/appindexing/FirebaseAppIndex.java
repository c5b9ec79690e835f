// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing, not served): instead of
// publishing to the on-device index it keeps what was published in memory, readable with getIndexables().
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    private final List<Indexable> indexables = new ArrayList<>();

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    /** Publishes the indexables; one already published with the same url is replaced. */
    public synchronized Task<Void> update(Indexable... toUpdate) {
        for (Indexable indexable : toUpdate) {
            Iterator<Indexable> it = indexables.iterator();
            while (it.hasNext()) {
                if (it.next().getUrl().equals(indexable.getUrl())) {
                    it.remove();
                }
            }
            indexables.add(indexable);
        }
        // Always an already completed task; the library's task completes later.
        return Tasks.forResult(null);
    }

    /** What has been published so far (for tests). */
    public synchronized List<Indexable> getIndexables() {
        return new ArrayList<>(indexables);
    }
}
