/*
 * Stand-in for the Firebase Storage client (not served here): the app only takes references,
 * it never reads or writes through them.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage sInstance;

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference();
    }

    public StorageReference getReference(String location) {
        return new StorageReference();
    }
}
