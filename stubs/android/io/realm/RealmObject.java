// Stand-in for Realm (io.realm): an in-memory object store for running the app on the JVM under
// Robolectric, not the real library. Models are plain classes; a stored ("managed") object is the
// instance kept in the store, so setters write straight into it.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the models. Every field here is transient, so Gson never reads or writes it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class RealmObject {
    static final int UNMANAGED = 0;
    static final int MANAGED = 1;
    static final int DELETED = 2;

    transient int mState;
    private transient List<RealmChangeListener> mListeners;

    public RealmObject() {
    }

    /** False only once a stored object has been deleted. Unmanaged objects are valid. */
    public final boolean isValid() {
        return mState != DELETED;
    }

    /** Removes this stored object; objects it links to stay. */
    public final void deleteFromRealm() {
        if (mState != MANAGED) {
            throw new IllegalStateException("Object is not stored in the Realm or already deleted.");
        }
        Realm.deleteObjects(Collections.singletonList(this));
    }

    /** The listener is told after every commit while this object is valid. */
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        synchronized (Realm.LOCK) {
            if (mListeners == null) {
                mListeners = new ArrayList<RealmChangeListener>();
            }
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
        Realm.watch(this);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        synchronized (Realm.LOCK) {
            if (mListeners != null) {
                mListeners.remove(listener);
            }
        }
    }

    void notifyListeners() {
        List<RealmChangeListener> listeners;
        synchronized (Realm.LOCK) {
            if (mListeners == null || mState == DELETED) {
                return;
            }
            listeners = new ArrayList<RealmChangeListener>(mListeners);
        }
        for (RealmChangeListener listener : listeners) {
            // A listener removed by an earlier one in this round is skipped.
            if (mState != DELETED && mListeners.contains(listener)) {
                listener.onChange(this);
            }
        }
    }
}
