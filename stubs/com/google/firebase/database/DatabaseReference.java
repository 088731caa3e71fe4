/*
 * Stand-in for the Firebase Realtime Database client: one location of the JSON tree.
 */
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(mDatabase, FirebaseDatabase.appendPath(mPath, pathString));
    }

    public DatabaseReference push() {
        return child(mDatabase.newPushKey());
    }

    /**
     * Writes the bean (or value) at this location and tells the listeners concerned.
     */
    public void setValue(Object value) {
        mDatabase.write(mPath, value);
    }
}
