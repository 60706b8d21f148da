// Stand-in for Realm (io.realm): an in-memory object store for running the app on the JVM under
// Robolectric, not the real library.
package io.realm;

import java.util.List;

/** An ordered collection of stored objects. */
public interface OrderedRealmCollection<E> extends List<E> {
}
