/* Stand-in for Cloud Firestore's SetOptions (the library is not served here): the app only writes with
   merge(), which keeps the document's fields that a write does not carry. */
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
