/*
 * Stand-in for the app's native library "shared" (libshared.so, loaded by com.miterix.shared.SharedOption):
 * answers each Kotlin `external fun` with the value stored under <Class>.<function> in a settings file of
 * made-up test values (stubs/native/keys.properties), read at every call. The file is the system property
 * selfopencard.keys.file, else the environment variable SELFOPENCARD_KEYS_FILE, else
 * stubs/native/keys.properties under the working directory. A missing file or key throws
 * IllegalStateException. Built by the pom (antrun, gcc + the JDK's JNI headers) into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_FILE "stubs/native/keys.properties"

static void throw_state(JNIEnv *env, const char *msg) {
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (cls != NULL) (*env)->ThrowNew(env, cls, msg);
}

/* path from System.getProperty("selfopencard.keys.file"); copied into buf */
static void keys_path(JNIEnv *env, char *buf, size_t size) {
    const char *env_path = getenv("SELFOPENCARD_KEYS_FILE");
    snprintf(buf, size, "%s", env_path != NULL && *env_path ? env_path : DEFAULT_FILE);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    if (sys == NULL) { (*env)->ExceptionClear(env); return; }
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) { (*env)->ExceptionClear(env); return; }
    jstring name = (*env)->NewStringUTF(env, "selfopencard.keys.file");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, name);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return; }
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        if (chars != NULL && *chars) snprintf(buf, size, "%s", chars);
        if (chars != NULL) (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t') s++;
    size_t n = strlen(s);
    while (n > 0 && (s[n - 1] == ' ' || s[n - 1] == '\t' || s[n - 1] == '\r' || s[n - 1] == '\n')) s[--n] = 0;
    return s;
}

/* \n, \t, \\ in a value as in a Java .properties file */
static void unescape(char *s) {
    char *out = s;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) {
            s++;
            *out++ = *s == 'n' ? '\n' : *s == 't' ? '\t' : *s == 'r' ? '\r' : *s;
        } else {
            *out++ = *s;
        }
    }
    *out = 0;
}

static jstring answer(JNIEnv *env, const char *key) {
    char path[4096];
    char msg[4400];
    keys_path(env, path, sizeof path);
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        snprintf(msg, sizeof msg, "native stand-in: cannot read %s (for %s)", path, key);
        throw_state(env, msg);
        return NULL;
    }
    size_t cap = 65536;
    char *line = malloc(cap);
    jstring result = NULL;
    int found = 0;
    while (line != NULL && fgets(line, (int) cap, f) != NULL) {
        char *p = trim(line);
        if (*p == 0 || *p == '#' || *p == '!') continue;
        char *eq = strchr(p, '=');
        if (eq == NULL) continue;
        *eq = 0;
        if (strcmp(trim(p), key) != 0) continue;
        char *value = trim(eq + 1);
        unescape(value);
        result = (*env)->NewStringUTF(env, value);
        found = 1;
        break;
    }
    free(line);
    fclose(f);
    if (!found) {
        snprintf(msg, sizeof msg, "native stand-in: no value for %s in %s", key, path);
        throw_state(env, msg);
    }
    return result;
}

/* JNI names: Java_<package with . -> _ and _ -> _1>_<class>_<method>; all are instance methods */
#define ANSWER(jni_name, key) \
    JNIEXPORT jstring JNICALL jni_name(JNIEnv *env, jobject self) { (void) self; return answer(env, key); }

ANSWER(Java_com_miterix_data_config_encrypt_AppEncryptConfig_appDesKey, "AppEncryptConfig.appDesKey")
ANSWER(Java_com_miterix_data_config_encrypt_ChenShuoEncryptConfig_chenShuoDesKey, "ChenShuoEncryptConfig.chenShuoDesKey")
ANSWER(Java_com_miterix_data_config_encrypt_TianBoEncryptConfig_paiBoDesKey, "TianBoEncryptConfig.paiBoDesKey")
ANSWER(Java_com_miterix_data_config_encrypt_XGuanJiaConfig_xGuanJiaDesKey, "XGuanJiaConfig.xGuanJiaDesKey")
ANSWER(Java_com_miterix_data_config_encrypt_XiongShiYeConfig_xiongShiYeAESKey, "XiongShiYeConfig.xiongShiYeAESKey")
ANSWER(Java_com_miterix_data_config_encrypt_RenZiXingEncryptConfig_renZiXingPrivateKey, "RenZiXingEncryptConfig.renZiXingPrivateKey")
ANSWER(Java_com_miterix_data_config_encrypt_RenZiXingEncryptConfig_renZiXingPublicKey, "RenZiXingEncryptConfig.renZiXingPublicKey")
ANSWER(Java_com_miterix_data_audit_realname_huoyan_utils_HuoYanSignUtils_testApiKey, "HuoYanSignUtils.testApiKey")
ANSWER(Java_com_miterix_data_audit_realname_huoyan_utils_HuoYanSignUtils_testApiSecret, "HuoYanSignUtils.testApiSecret")
ANSWER(Java_com_miterix_data_audit_realname_huoyan_utils_HuoYanSignUtils_prodApiKey, "HuoYanSignUtils.prodApiKey")
ANSWER(Java_com_miterix_data_audit_realname_huoyan_utils_HuoYanSignUtils_prodApiSecret, "HuoYanSignUtils.prodApiSecret")
ANSWER(Java_com_miterix_data_alipay_config_AlipayData_baseUrl, "AlipayData.baseUrl")
ANSWER(Java_com_miterix_data_alipay_config_AlipayData_appId, "AlipayData.appId")
ANSWER(Java_com_miterix_domain_audit_realname_config_RenZiXingConstants_getAppKey, "RenZiXingConstants.getAppKey")
ANSWER(Java_com_miterix_domain_audit_realname_config_RenZiXingConstants_getAlipayPaiboSignKey, "RenZiXingConstants.getAlipayPaiboSignKey")
ANSWER(Java_com_miterix_ui_1base_monitor_ExceptionMailReporter_senderPassword, "ExceptionMailReporter.senderPassword")
