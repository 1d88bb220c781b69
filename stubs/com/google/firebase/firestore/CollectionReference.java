/* Stand-in for Cloud Firestore's CollectionReference (the library is not served here): names the
   documents of one collection of the in-memory FirebaseFirestore. */
package com.google.firebase.firestore;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        String key = path + "/" + documentPath;
        synchronized (firestore.documents) {
            DocumentReference document = firestore.documents.get(key);
            if (document == null) {
                document = new DocumentReference();
                firestore.documents.put(key, document);
            }
            return document;
        }
    }
}
