/* Stand-in for Cloud Firestore's SetOptions (the library is not served here): merge() keeps the
   document's fields that a write does not carry. */
package com.google.firebase.firestore;

public final class SetOptions {

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
