// Stand-in for Realm (io.realm): an in-memory object store for running the app on the JVM under
// Robolectric, not the real library.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Live results of a query: after any write the query runs again on the next read, so later
 * inserts, updates and deletes show. sort changes the order of this same collection.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> mQuery;
    private Field mSortField;
    private Sort mSortOrder;
    private List<E> mRows;
    private int mVersion;
    private final List<RealmChangeListener<RealmResults<E>>> mListeners = new ArrayList<RealmChangeListener<RealmResults<E>>>();

    RealmResults(RealmQuery<E> query, Field sortField, Sort sortOrder) {
        mQuery = query;
        mSortField = sortField;
        mSortOrder = sortOrder;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Sorts this collection by the field for all later reads, and returns it. */
    public RealmResults<E> sort(String field, Sort sortOrder) {
        synchronized (Realm.LOCK) {
            mSortField = Realm.field(mQuery.getModelClass(), field);
            mSortOrder = sortOrder;
            mRows = null;
        }
        return this;
    }

    /** Deletes every object now in the results; returns whether there were any. */
    public boolean deleteAllFromRealm() {
        List<E> rows;
        synchronized (Realm.LOCK) {
            rows = new ArrayList<E>(rows());
            Realm.deleteObjects(rows);
        }
        return !rows.isEmpty();
    }

    /** The listener is told after every commit. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        synchronized (Realm.LOCK) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
        Realm.watch(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        synchronized (Realm.LOCK) {
            mListeners.remove(listener);
        }
    }

    void notifyListeners() {
        List<RealmChangeListener<RealmResults<E>>> listeners;
        synchronized (Realm.LOCK) {
            listeners = new ArrayList<RealmChangeListener<RealmResults<E>>>(mListeners);
        }
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            if (mListeners.contains(listener)) {
                listener.onChange(this);
            }
        }
    }

    private List<E> rows() {
        synchronized (Realm.LOCK) {
            if (mRows == null || mVersion != Realm.sVersion || Realm.sOpenTransactions > 0) {
                mRows = mQuery.run(mSortField, mSortOrder);
                mVersion = Realm.sVersion;
            }
            return mRows;
        }
    }
}
