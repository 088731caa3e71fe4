/*
 * Stand-in for the Firebase Realtime Database client: a read of one location of the JSON tree,
 * optionally limited to the children whose child `orderByChild` equals a text value.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    private final String mOrderByChild;
    private final String mEqualTo;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, String equalTo) {
        mDatabase = database;
        mPath = path;
        mOrderByChild = orderByChild;
        mEqualTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(mDatabase, mPath, path, null);
    }

    public Query equalTo(String value) {
        return new Query(mDatabase, mPath, mOrderByChild, value);
    }

    /**
     * Does nothing in this stub, whereas Firebase keeps this location's data synced in its local
     * cache.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(this, listener, null, true);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.addListener(this, null, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addListener(this, listener, null, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.removeListener(this, listener);
    }

    /**
     * The node as this query sees it: null when no child matches equalTo.
     */
    JsonNode filter(JsonNode node) {
        if (node == null || mOrderByChild == null || mEqualTo == null) {
            return node;
        }
        ObjectNode result = FirebaseDatabase.MAPPER.createObjectNode();
        for (Map.Entry<String, JsonNode> child : FirebaseDatabase.children(node).entrySet()) {
            JsonNode value = child.getValue().get(mOrderByChild);
            if (value != null && value.isTextual() && value.asText().equals(mEqualTo)) {
                result.set(child.getKey(), child.getValue());
            }
        }
        return result.size() > 0 ? result : null;
    }
}
