// Stand-in for io.realm:realm-android-library (Realm Java; its AAR needs librealm-jni.so and a bytecode enhancer, neither of which runs on the JVM): a filter over one model class's stored rows.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = RealmStore.field(clazz, fieldName);
        conditions.add(row -> Objects.equals(RealmStore.read(field, row), value));
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (RealmModel row : store.rows(clazz)) {
            boolean match = true;
            for (Predicate<Object> c : conditions) {
                if (!c.test(row)) {
                    match = false;
                    break;
                }
            }
            if (match) found.add((E) row);
        }
        return new RealmResults<>(realm, store, clazz, found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
