/* Stand-in for Cloud Firestore's DocumentReference (the library is not served here): one in-memory
   document; a listener gets the current snapshot when attached and a new one after each write, on
   the main thread, until the registration it was given is removed. */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {

    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private Map<String, Object> data;
    private final List<EventListener<DocumentSnapshot>> listeners = new ArrayList<>();

    DocumentReference() {
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        deliver(listener, snapshot());
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (DocumentReference.this) {
                    listeners.remove(listener);
                }
            }
        };
    }

    public void set(Map<?, ?> fields, SetOptions options) {
        List<EventListener<DocumentSnapshot>> targets;
        DocumentSnapshot snapshot;
        synchronized (this) {
            // Every write merges (SetOptions.merge() is the only option).
            if (data == null) {
                data = new HashMap<>();
            }
            for (Map.Entry<?, ?> field : fields.entrySet()) {
                data.put(String.valueOf(field.getKey()), field.getValue());
            }
            targets = new ArrayList<>(listeners);
            snapshot = snapshot();
        }
        for (EventListener<DocumentSnapshot> listener : targets) {
            deliver(listener, snapshot);
        }
    }

    private synchronized DocumentSnapshot snapshot() {
        return new DocumentSnapshot(data == null ? null : new HashMap<>(data));
    }

    private void deliver(final EventListener<DocumentSnapshot> listener, final DocumentSnapshot snapshot) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before this runs gets nothing more.
                synchronized (DocumentReference.this) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                listener.onEvent(snapshot, null);
            }
        });
    }
}
