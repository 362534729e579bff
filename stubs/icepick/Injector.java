/*
 * Stand-in for Icepick's Injector (icepick is not served here), written from the app's calls.
 * Object<T> is the base of the app's checked-in *$$Icepick helpers; Helper reads and writes the
 * helpers' fields in a Bundle under keys prefixed with the helper's class name.
 */
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Injector {

    public static class Object<T> {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /**
     * Covers only the Bundle types below, while the real Helper has getters and setters for many
     * more, such as chars, CharSequences and nested Bundles.
     */
    public static class Helper {
        private final String keyPrefix;

        public Helper(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(keyPrefix + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(keyPrefix + key, value);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(keyPrefix + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(keyPrefix + key, value);
        }

        public long getLong(Bundle state, String key) {
            return state.getLong(keyPrefix + key);
        }

        public void putLong(Bundle state, String key, long value) {
            state.putLong(keyPrefix + key, value);
        }

        public long[] getLongArray(Bundle state, String key) {
            return state.getLongArray(keyPrefix + key);
        }

        public void putLongArray(Bundle state, String key, long[] value) {
            state.putLongArray(keyPrefix + key, value);
        }

        public String getString(Bundle state, String key) {
            return state.getString(keyPrefix + key);
        }

        public void putString(Bundle state, String key, String value) {
            state.putString(keyPrefix + key, value);
        }

        public ArrayList<String> getStringArrayList(Bundle state, String key) {
            return state.getStringArrayList(keyPrefix + key);
        }

        public void putStringArrayList(Bundle state, String key, ArrayList<String> value) {
            state.putStringArrayList(keyPrefix + key, value);
        }

        public <P extends Parcelable> P getParcelable(Bundle state, String key) {
            return state.getParcelable(keyPrefix + key);
        }

        public void putParcelable(Bundle state, String key, Parcelable value) {
            state.putParcelable(keyPrefix + key, value);
        }

        @SuppressWarnings("unchecked")
        public <S extends Serializable> S getSerializable(Bundle state, String key) {
            return (S) state.getSerializable(keyPrefix + key);
        }

        public void putSerializable(Bundle state, String key, Serializable value) {
            state.putSerializable(keyPrefix + key, value);
        }
    }
}
