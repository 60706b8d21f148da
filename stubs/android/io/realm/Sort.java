// Stand-in for Realm (io.realm): an in-memory object store for running the app on the JVM under
// Robolectric, not the real library.
package io.realm;

/** Sort order of a query. */
public enum Sort {
    ASCENDING,
    DESCENDING
}
