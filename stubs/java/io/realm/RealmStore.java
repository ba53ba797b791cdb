// Stand-in for io.realm:realm-android-library (Realm Java; its AAR needs librealm-jni.so and a bytecode enhancer, neither of which runs on the JVM): the in-memory tables of one configuration (one list of stored objects per model class), a write lock, and copying of model fields by reflection.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    /** stored (managed) object -> its store */
    private static final Map<Object, RealmStore> OWNERS = new IdentityHashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final String name;
    private final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<RealmModel>> snapshot;

    private RealmStore(String name) {
        this.name = name;
    }

    static synchronized RealmStore get(RealmConfiguration configuration) {
        return STORES.computeIfAbsent(configuration.getRealmFileName(), RealmStore::new);
    }

    static RealmStore ownerOf(Object object) {
        synchronized (OWNERS) {
            return OWNERS.get(object);
        }
    }

    // ---- transactions ----
    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in this thread");
        }
        writeLock.lock();
        synchronized (this) {
            snapshot = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> e : tables.entrySet()) {
                snapshot.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
    }

    void commit() {
        checkInTransaction();
        synchronized (this) {
            snapshot = null;
        }
        writeLock.unlock();
    }

    void cancel() {
        checkInTransaction();
        synchronized (this) {
            for (List<RealmModel> rows : tables.values()) {
                for (RealmModel row : rows) forget(row);
            }
            tables.clear();
            tables.putAll(snapshot);
            for (List<RealmModel> rows : tables.values()) {
                for (RealmModel row : rows) own(row);
            }
            snapshot = null;
        }
        writeLock.unlock();
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---- rows ----
    synchronized List<RealmModel> rows(Class<?> clazz) {
        List<RealmModel> rows = tables.get(clazz);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    /** Stores a copy of the object; with update a row with the same primary key is replaced, else such a row is an error. */
    synchronized RealmModel put(RealmModel object, boolean update) {
        checkInTransaction();
        Class<?> clazz = object.getClass();
        RealmModel copy = copy(object);
        List<RealmModel> rows = tables.computeIfAbsent(clazz, k -> new ArrayList<>());
        Field key = primaryKey(clazz);
        if (key != null) {
            Object id = read(key, object);
            for (int i = 0; i < rows.size(); i++) {
                if (java.util.Objects.equals(read(key, rows.get(i)), id)) {
                    if (!update) {
                        throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + id + " .");
                    }
                    forget(rows.get(i));
                    rows.set(i, copy);
                    own(copy);
                    return copy;
                }
            }
        }
        rows.add(copy);
        own(copy);
        return copy;
    }

    synchronized void remove(Object row) {
        checkInTransaction();
        List<RealmModel> rows = tables.get(row.getClass());
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == row) {
                    rows.remove(i);
                    break;
                }
            }
        }
        forget(row);
    }

    synchronized void clear(Class<?> clazz) {
        checkInTransaction();
        List<RealmModel> rows = tables.remove(clazz);
        if (rows != null) {
            for (RealmModel row : rows) forget(row);
        }
    }

    synchronized void clearAll() {
        checkInTransaction();
        for (Class<?> clazz : new ArrayList<>(tables.keySet())) clear(clazz);
    }

    private void own(Object row) {
        synchronized (OWNERS) {
            OWNERS.put(row, this);
        }
    }

    private static void forget(Object row) {
        synchronized (OWNERS) {
            OWNERS.remove(row);
        }
    }

    // ---- reflection ----
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object read(Field f, Object row) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new instance of the same class holding the kept field values (ignored fields keep the constructor's values). */
    @SuppressWarnings("unchecked")
    static <E> E copy(E source) {
        try {
            Constructor<?> ctor = source.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            Object target = ctor.newInstance();
            for (Field f : fields(source.getClass())) {
                f.set(target, f.get(source));
            }
            return (E) target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Model class needs a no-arg constructor: " + source.getClass().getName(), e);
        }
    }
}
