/* Stand-in for Cloud Firestore's FirebaseFirestoreException (the library is not served here): the
   in-memory store never fails, so nothing throws it. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
