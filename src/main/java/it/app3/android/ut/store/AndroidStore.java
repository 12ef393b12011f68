/*
 * Persists Serializable objects in SharedPreferences across restarts. save serializes a value with
 * ObjectOutputStream, Base64-encodes the bytes without line breaks and stores the text under its
 * key; load reverses both steps, and remove deletes the entry. The StoreType picks the preferences
 * file, so one key can hold a separate value in each type.
 */
package it.app3.android.ut.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Object store over SharedPreferences: each value is Java-serialized and kept as Base64 text
 * under its key, in one preferences file per StoreType.
 */
public class AndroidStore {
    public enum StoreType {
        /** Kept in the app's preferences, so it survives a restart. */
        Persistent
    }

    protected final Context context;

    public AndroidStore(Context context) {
        // The application context lives as long as the process, so a store kept past an Activity
        // does not hold that Activity.
        this.context = context.getApplicationContext();
    }

    protected SharedPreferences prefs(StoreType type) {
        // For Persistent the file is android_store_Persistent, readable only by this app.
        return context.getSharedPreferences("android_store_" + type.name(), Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is stored under key.
     */
    public Object load(String key, StoreType type) throws IOException, ClassNotFoundException {
        String text = prefs(type).getString(key, null);
        if (text == null) return null;
        // Decodes with NO_WRAP, the same flag save encodes with; the ObjectInputStream constructor
        // already reads the stream header, so corrupt text fails here with an IOException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } finally {
            // Closed in finally, so a failed readObject, including ClassNotFoundException for a
            // class not on the classpath, still releases the stream.
            in.close();
        }
    }

    /**
     * A value that cannot be serialized is printed and not stored.
     */
    public void save(String key, Object value, StoreType type) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the block data ObjectOutputStream buffers; without it toByteArray
            // could miss the end of the object.
            out.close();
            // apply updates the in-memory preferences at once and writes the file in the
            // background.
            prefs(type).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void remove(String key, StoreType type) {
        // Removing a key that is not there changes nothing.
        prefs(type).edit().remove(key).apply();
    }
}
