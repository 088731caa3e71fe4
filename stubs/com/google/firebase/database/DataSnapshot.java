/*
 * Stand-in for the Firebase Realtime Database client: an immutable copy of the data at a location.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String mKey;
    private final JsonNode mValue;

    DataSnapshot(String key, JsonNode value) {
        mKey = key;
        mValue = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, JsonNode> child : FirebaseDatabase.children(mValue).entrySet()) {
            children.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return FirebaseDatabase.children(mValue).size();
    }

    /**
     * Maps the data to the class by its getter/setter names; unknown keys are ignored. Null when
     * there is no data.
     */
    public <T> T getValue(Class<T> valueType) {
        if (mValue == null) {
            return null;
        }
        try {
            return FirebaseDatabase.MAPPER.treeToValue(mValue, valueType);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot map " + mKey + " to " + valueType.getName(), e);
        }
    }
}
