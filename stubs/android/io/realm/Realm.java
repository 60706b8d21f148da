// Stand-in for Realm (io.realm): an in-memory object store for running the app on the JVM under
// Robolectric, not the real library. One store is shared by every handle in the process and is
// guarded by one lock; nothing is written to disk except by writeCopyTo.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A handle on the shared store. Handles are cheap: getDefaultInstance makes a new one, and close
 * only marks that handle closed, the data stays. Transactions are counted per handle and may nest;
 * the outermost commit tells every change listener, on the main thread.
 */
public class Realm {
    static final Object LOCK = new Object();
    /** Bumped on every write and commit; live results re-run their query when it moved on. */
    static int sVersion;
    /** Open transactions; while any is open, live results re-run on every read. */
    static int sOpenTransactions;
    private static final Map<Class<?>, List<RealmObject>> sStore = new LinkedHashMap<Class<?>, List<RealmObject>>();
    private static final List<WeakReference<Object>> sWatched = new ArrayList<WeakReference<Object>>();
    private static final Map<Class<?>, List<Field>> sFields = new ConcurrentHashMap<Class<?>, List<Field>>();

    private boolean mClosed;
    private int mTransactionDepth;

    /** A block of writes run by executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    /** The store is in memory only, so a configuration carries nothing to apply. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(clazz);
    }

    public void beginTransaction() {
        synchronized (LOCK) {
            if (mTransactionDepth++ == 0) {
                sOpenTransactions++;
            }
        }
    }

    /** Ends the transaction; the outermost commit tells all change listeners. */
    public void commitTransaction() {
        synchronized (LOCK) {
            if (mTransactionDepth == 0) {
                throw new IllegalStateException("Not in a transaction.");
            }
            if (--mTransactionDepth > 0) {
                return;
            }
            sOpenTransactions--;
            sVersion++;
        }
        notifyWatchers();
    }

    public boolean isInTransaction() {
        return mTransactionDepth > 0;
    }

    /** Runs the body in a transaction; inside an open one it simply joins it. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /**
     * Stores the object, or updates in place the stored one with the same primary key; linked
     * objects are handled the same way. The given object is left as it was.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        synchronized (LOCK) {
            sVersion++;
            return upsert(object);
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<E>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /** A new stored object with default field values (a primary key stays 0 until set). */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object = newInstance(clazz);
        synchronized (LOCK) {
            object.mState = RealmObject.MANAGED;
            table(clazz).add(object);
            sVersion++;
        }
        return object;
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (LOCK) {
            deleteObjects(new ArrayList<RealmObject>(table(clazz)));
        }
    }

    public void deleteAll() {
        synchronized (LOCK) {
            for (Class<?> clazz : new ArrayList<Class<?>>(sStore.keySet())) {
                deleteObjects(new ArrayList<RealmObject>(table(clazz)));
            }
        }
    }

    /** Marks this handle closed and ends a transaction left open on it. The data stays. */
    public void close() {
        synchronized (LOCK) {
            if (mTransactionDepth > 0) {
                mTransactionDepth = 0;
                sOpenTransactions--;
            }
        }
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    /** Writes every stored object as JSON, {"ClassName": [objects...]}, replacing the file. */
    public void writeCopyTo(File destination) throws IOException {
        Map<String, List<RealmObject>> copy = new LinkedHashMap<String, List<RealmObject>>();
        String json;
        synchronized (LOCK) {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : sStore.entrySet()) {
                copy.put(entry.getKey().getSimpleName(), entry.getValue());
            }
            json = new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(copy);
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(destination), "UTF-8");
        try {
            writer.write(json);
        } finally {
            writer.close();
        }
    }

    /** The stored objects of a class, in insertion order. Callers hold LOCK. */
    static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> objects = sStore.get(clazz);
        if (objects == null) {
            objects = new ArrayList<RealmObject>();
            sStore.put(clazz, objects);
        }
        return objects;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E upsert(E object) {
        if (object == null || object.mState != RealmObject.UNMANAGED) {
            return object;
        }
        Class<?> clazz = object.getClass();
        E target = null;
        Field key = primaryKey(clazz);
        if (key != null) {
            Object keyValue = get(key, object);
            for (RealmObject stored : table(clazz)) {
                if (valuesEqual(get(key, stored), keyValue)) {
                    target = (E) stored;
                    break;
                }
            }
        }
        boolean fresh = target == null;
        if (fresh) {
            target = (E) newInstance(clazz);
        }
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = upsert((RealmObject) value);
            }
            set(field, target, value);
        }
        if (fresh) {
            target.mState = RealmObject.MANAGED;
            table(clazz).add(target);
        }
        return target;
    }

    /** Deletes stored objects and clears links that pointed at them. Takes LOCK itself. */
    static void deleteObjects(Collection<? extends RealmObject> objects) {
        synchronized (LOCK) {
            for (RealmObject object : objects) {
                if (object.mState == RealmObject.MANAGED) {
                    object.mState = RealmObject.DELETED;
                    table(object.getClass()).remove(object);
                }
            }
            for (List<RealmObject> table : sStore.values()) {
                for (RealmObject stored : table) {
                    for (Field field : fields(stored.getClass())) {
                        Object value = get(field, stored);
                        if (value instanceof RealmObject && ((RealmObject) value).mState == RealmObject.DELETED) {
                            set(field, stored, null);
                        }
                    }
                }
            }
            sVersion++;
        }
    }

    /** Remembers, weakly, a results or object that has listeners. */
    static void watch(Object watched) {
        synchronized (LOCK) {
            for (WeakReference<Object> ref : sWatched) {
                if (ref.get() == watched) {
                    return;
                }
            }
            sWatched.add(new WeakReference<Object>(watched));
        }
    }

    /** Tells every live listener, on the main thread (inline when there is no main looper). */
    private static void notifyWatchers() {
        Runnable tell = new Runnable() {
            @Override
            public void run() {
                List<Object> live = new ArrayList<Object>();
                synchronized (LOCK) {
                    for (Iterator<WeakReference<Object>> it = sWatched.iterator(); it.hasNext(); ) {
                        Object watched = it.next().get();
                        if (watched == null) {
                            it.remove();
                        } else {
                            live.add(watched);
                        }
                    }
                }
                for (Object watched : live) {
                    if (watched instanceof RealmObject) {
                        ((RealmObject) watched).notifyListeners();
                    } else {
                        ((RealmResults<?>) watched).notifyListeners();
                    }
                }
            }
        };
        Looper main = Looper.getMainLooper();
        if (main == null) {
            tell.run();
        } else {
            new Handler(main).post(tell);
        }
    }

    /** Instance fields of a model class and its superclasses below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = sFields.get(clazz);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            sFields.put(clazz, fields);
        }
        return fields;
    }

    /** The named field; throws like Realm for an unknown name. */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }
}
