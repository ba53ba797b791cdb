/*
 * Stand-in for the app's native library "data" (libdata.so, loaded by com.miterix.shared.SharedOption after
 * "shared"): the app declares no `external fun` answered by it separately; every key is answered by the
 * "shared" stand-in (shared.c). This library only has to load. Built by the pom into target/native.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
