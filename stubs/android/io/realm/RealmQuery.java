// Stand-in for Realm (io.realm): an in-memory object store for running the app on the JVM under
// Robolectric, not the real library.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Conditions over one model class, all of which must hold. A field path may go through links
 * ("profile.user.id"); an object with a null link on the path never matches.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> mClass;
    private final List<Field[]> mPaths = new ArrayList<Field[]>();
    private final List<Object> mValues = new ArrayList<Object>();
    private final List<Boolean> mEquals = new ArrayList<Boolean>();

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String field, int value) {
        return add(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return add(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, value, true);
    }

    public RealmQuery<E> notEqualTo(String field, int value) {
        return add(field, value, false);
    }

    /** The first match in insertion order, or null. */
    public E findFirst() {
        List<E> rows = run(null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Live results in insertion order. */
    public RealmResults<E> findAll() {
        return new RealmResults<E>(this, null, null);
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String field, Sort order) {
        return new RealmResults<E>(this, Realm.field(mClass, field), order);
    }

    private RealmQuery<E> add(String path, Object value, boolean equals) {
        String[] names = path.split("\\.");
        Field[] fields = new Field[names.length];
        Class<?> type = mClass;
        for (int i = 0; i < names.length; i++) {
            fields[i] = Realm.field(type, names[i]);
            type = fields[i].getType();
        }
        mPaths.add(fields);
        mValues.add(value);
        mEquals.add(equals);
        return this;
    }

    Class<E> getModelClass() {
        return mClass;
    }

    /** Runs the query against the store now, sorted (stable) by the field when one is given. */
    @SuppressWarnings("unchecked")
    List<E> run(final Field sortField, Sort order) {
        List<E> rows = new ArrayList<E>();
        synchronized (Realm.LOCK) {
            for (RealmObject object : Realm.table(mClass)) {
                if (matches(object)) {
                    rows.add((E) object);
                }
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    return compareValues(Realm.get(sortField, a), Realm.get(sortField, b));
                }
            };
            Collections.sort(rows, order == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        }
        return rows;
    }

    private boolean matches(Object object) {
        for (int i = 0; i < mPaths.size(); i++) {
            Object value = object;
            for (Field field : mPaths.get(i)) {
                if (value == null) {
                    return false;
                }
                value = Realm.get(field, value);
            }
            if (Realm.valuesEqual(value, mValues.get(i)) != mEquals.get(i)) {
                return false;
            }
        }
        return true;
    }

    /** Nulls first; numbers by value, other values by their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
