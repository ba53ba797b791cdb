// Stand-in for io.realm:realm-android-library (Realm Java; its AAR needs librealm-jni.so and a bytecode enhancer, neither of which runs on the JVM): the marker interface of model classes.
package io.realm;

public interface RealmModel {
}
