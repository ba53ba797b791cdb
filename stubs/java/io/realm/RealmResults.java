// Stand-in for io.realm:realm-android-library (Realm Java; its AAR needs librealm-jni.so and a bytecode enhancer, neither of which runs on the JVM): the stored (managed) rows a query found, as a read-only list.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, RealmStore store, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        realm.checkOpen();
        Field field = RealmStore.field(clazz, fieldName);
        Comparator<E> byField = (a, b) -> {
            Comparable x = (Comparable) RealmStore.read(field, a);
            Comparable y = (Comparable) RealmStore.read(field, b);
            if (x == null || y == null) return x == y ? 0 : (x == null ? -1 : 1);
            return x.compareTo(y);
        };
        List<E> sorted = new ArrayList<>(rows);
        sorted.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        return new RealmResults<>(realm, store, clazz, sorted);
    }

    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        store.checkInTransaction();
        if (rows.isEmpty()) return false;
        for (E row : rows) store.remove(row);
        return true;
    }
}
