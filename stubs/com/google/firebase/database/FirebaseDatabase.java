/*
 * Stand-in for the Firebase Realtime Database client (not served here). The "server" is a JSON tree
 * read once, on first use, from the file named by the system property st.catalogue (default
 * stubs/catalogue.json, relative to the working directory). Writes stay in memory. Listeners are
 * called on the main looper; value listeners are called again when the data under them changes,
 * until they are removed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseDatabase {

    // Beans are mapped by their getter/setter names (getST1 gives "ST1", getiOut gives "iOut").
    static final ObjectMapper MAPPER = JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(MapperFeature.USE_STD_BEAN_NAMING)
            .build();

    // Keys that are 32-bit integers come first, in numeric order, then the others as text.
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = asInt(a);
            Integer intB = asInt(b);
            if (intA != null && intB != null) {
                return intA.compareTo(intB);
            } else if (intA != null || intB != null) {
                return intA != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> mRegistrations = new ArrayList<>();
    private ObjectNode mRoot;
    private int mPushCount;

    private static class Registration {
        Query query;
        ValueEventListener valueListener;
        ChildEventListener childListener;
        JsonNode lastValue;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, appendPath(new ArrayList<String>(), path));
    }

    /**
     * Does nothing in this stub, whereas Firebase turns on disk caching of the data across app
     * restarts.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /**
     * Drops empty segments and accepts any characters, whereas Firebase throws on a path
     * containing ".", "#", "$", "[" or "]".
     */
    static List<String> appendPath(List<String> path, String pathString) {
        List<String> result = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (segment.length() > 0) {
                result.add(segment);
            }
        }
        return result;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isIndex(JsonNode array, String key) {
        Integer index = asInt(key);
        return index != null && index >= 0 && index < array.size();
    }

    private static JsonNode child(JsonNode node, String key) {
        return node.isArray() ? (isIndex(node, key) ? node.get(asInt(key)) : null) : node.get(key);
    }

    /**
     * Children of a node in key order; an array's children are keyed by index.
     */
    static Map<String, JsonNode> children(JsonNode node) {
        List<String> keys = new ArrayList<>();
        Map<String, JsonNode> byKey = new LinkedHashMap<>();
        if (node != null && node.isObject()) {
            Iterator<String> names = node.fieldNames();
            while (names.hasNext()) {
                keys.add(names.next());
            }
        } else if (node != null && node.isArray()) {
            for (int i = 0; i < node.size(); i++) {
                keys.add(String.valueOf(i));
            }
        }
        Collections.sort(keys, KEY_ORDER);
        for (String key : keys) {
            JsonNode child = node.isArray() ? node.get(Integer.parseInt(key)) : node.get(key);
            if (!child.isNull()) {
                byKey.put(key, child);
            }
        }
        return byKey;
    }

    private ObjectNode root() {
        if (mRoot == null) {
            File file = new File(System.getProperty("st.catalogue", "stubs/catalogue.json"));
            try {
                mRoot = (ObjectNode) MAPPER.readTree(file);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read the catalogue " + file.getAbsolutePath(), e);
            }
        }
        return mRoot;
    }

    /**
     * A copy of the data a query sees now, or null when there is none.
     */
    private JsonNode read(Query query) {
        JsonNode node = root();
        for (String key : query.mPath) {
            if (node == null) {
                break;
            }
            node = child(node, key);
        }
        node = query.filter(node);
        return node == null || node.isNull() ? null : node.deepCopy();
    }

    /**
     * Listeners in this stub never get onCancelled, whereas Firebase calls it when a read is
     * refused, for instance by security rules.
     */
    synchronized void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean keep) {
        Registration registration = new Registration();
        registration.query = query;
        registration.valueListener = valueListener;
        registration.childListener = childListener;
        registration.lastValue = read(query);
        if (keep) {
            mRegistrations.add(registration);
        }
        List<Runnable> childEvents = new ArrayList<>();
        List<Runnable> valueEvents = new ArrayList<>();
        collectEvents(registration, null, registration.lastValue, true, childEvents, valueEvents);
        post(childEvents, valueEvents);
    }

    /**
     * The listener stops hearing of this location's changes.
     */
    synchronized void removeListener(Query query, Object listener) {
        Iterator<Registration> registrations = mRegistrations.iterator();
        while (registrations.hasNext()) {
            Registration registration = registrations.next();
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.query.mPath.equals(query.mPath)) {
                registrations.remove();
            }
        }
    }

    synchronized void write(List<String> path, Object value) {
        JsonNode node = MAPPER.valueToTree(value);
        if (path.isEmpty()) {
            mRoot = (ObjectNode) node;
        } else {
            // An array on the way stays an array while the path goes by its indexes; any other key
            // turns it into an object keyed by index.
            JsonNode parent = root();
            for (int i = 0; i < path.size(); i++) {
                String key = path.get(i);
                JsonNode child = node;
                if (i < path.size() - 1) {
                    child = child(parent, key);
                    if (child == null || !child.isContainerNode()) {
                        child = MAPPER.createObjectNode();
                    } else if (child.isArray() && !isIndex(child, path.get(i + 1))) {
                        ObjectNode object = MAPPER.createObjectNode();
                        for (int index = 0; index < child.size(); index++) {
                            object.set(String.valueOf(index), child.get(index));
                        }
                        child = object;
                    }
                }
                if (parent.isArray()) {
                    ((ArrayNode) parent).set(asInt(key), child);
                } else {
                    ((ObjectNode) parent).set(key, child);
                }
                parent = child;
            }
        }

        // Every listener on the written location, above it or under it may see new data.
        List<Runnable> childEvents = new ArrayList<>();
        List<Runnable> valueEvents = new ArrayList<>();
        for (Registration registration : mRegistrations) {
            List<String> listened = registration.query.mPath;
            int common = Math.min(listened.size(), path.size());
            if (listened.subList(0, common).equals(path.subList(0, common))) {
                JsonNode oldValue = registration.lastValue;
                registration.lastValue = read(registration.query);
                collectEvents(registration, oldValue, registration.lastValue, false, childEvents, valueEvents);
            }
        }
        post(childEvents, valueEvents);
    }

    synchronized String newPushKey() {
        // Time ordered and unique within the process
        mPushCount++;
        // Keys here are a dash, the time in milliseconds padded to 13 digits and a per-process
        // counter padded to 6 digits, 20 characters in all, whereas Firebase push IDs mix the time
        // with random characters.
        return String.format(Locale.US, "-%013d%06d", System.currentTimeMillis(), mPushCount);
    }

    private void collectEvents(Registration registration, JsonNode oldValue, final JsonNode newValue, boolean initial,
                               List<Runnable> childEvents, List<Runnable> valueEvents) {
        final ValueEventListener valueListener = registration.valueListener;
        final ChildEventListener childListener = registration.childListener;
        final String key = registration.query.mPath.isEmpty() ? null : registration.query.mPath.get(registration.query.mPath.size() - 1);

        if (valueListener != null && (initial || (oldValue == null ? newValue != null : !oldValue.equals(newValue)))) {
            valueEvents.add(new Runnable() {
                @Override
                public void run() {
                    valueListener.onDataChange(new DataSnapshot(key, newValue));
                }
            });
        }

        if (childListener != null) {
            Map<String, JsonNode> oldChildren = children(oldValue);
            Map<String, JsonNode> newChildren = children(newValue);
            for (final Map.Entry<String, JsonNode> entry : oldChildren.entrySet()) {
                if (!newChildren.containsKey(entry.getKey())) {
                    childEvents.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
                        }
                    });
                }
            }
            String previousKey = null;
            for (final Map.Entry<String, JsonNode> entry : newChildren.entrySet()) {
                final String previousChildName = previousKey;
                final JsonNode oldChild = oldChildren.get(entry.getKey());
                if (oldChild == null) {
                    childEvents.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildAdded(new DataSnapshot(entry.getKey(), entry.getValue()), previousChildName);
                        }
                    });
                } else if (!oldChild.equals(entry.getValue())) {
                    childEvents.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildChanged(new DataSnapshot(entry.getKey(), entry.getValue()), previousChildName);
                        }
                    });
                }
                previousKey = entry.getKey();
            }
        }
    }

    // Child events go before value events
    private void post(List<Runnable> childEvents, List<Runnable> valueEvents) {
        for (Runnable event : childEvents) {
            mHandler.post(event);
        }
        for (Runnable event : valueEvents) {
            mHandler.post(event);
        }
    }
}
