// Stand-in for io.realm:realm-android-library (Realm Java; its AAR needs librealm-jni.so and a bytecode enhancer, neither of which runs on the JVM): base class of model classes; deleteFromRealm removes a stored (managed) object.
package io.realm;

public abstract class RealmObject implements RealmModel {
    public RealmObject() {
    }

    public final boolean isManaged() {
        return RealmStore.ownerOf(this) != null;
    }

    public final boolean isValid() {
        return isManaged();
    }

    public final void deleteFromRealm() {
        RealmStore store = RealmStore.ownerOf(this);
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.checkInTransaction();
        store.remove(this);
    }
}
