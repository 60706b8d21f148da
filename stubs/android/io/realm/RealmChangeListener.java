// Stand-in for Realm (io.realm): an in-memory object store for running the app on the JVM under
// Robolectric, not the real library.
package io.realm;

/** Told on the main thread after every committed write. */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
