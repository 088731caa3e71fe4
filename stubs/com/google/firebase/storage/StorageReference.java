/*
 * Stand-in for the Firebase Storage client: a path in the storage bucket (nothing reads it here).
 */
package com.google.firebase.storage;

public class StorageReference {

    StorageReference() {
    }
}
