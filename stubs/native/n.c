/*
 * Stand-in for the app's native library (loaded by com.alnoren.checker.core.auth.n through
 * System.loadLibrary(Api.resolveLibraryName(<hidden name>))). The real library is not part of this code;
 * it holds the server addresses. This one implements the two natives the Java code calls:
 *   n.c()      -> the server base URL, from the system property "checker.server.url" or else the
 *                 environment variable CHECKER_SERVER_URL (set it to a server on this machine);
 *   n.b(int i) -> for i == 14 (the callers compare it with a URL's host) the host of that base URL;
 *                 for any other request id its endpoint path, from "checker.endpoint.<i>" or
 *                 CHECKER_ENDPOINT_<i>.
 * Anything not set gives "", so a request without an address ends in its caller's error path.
 * Built by the Maven build (exec execution "native") into target/native; surefire's java.library.path
 * points there.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HOST_ID 14

/* The value of a Java system property, else of an environment variable, copied into out; "" if neither. */
static void setting(JNIEnv *env, const char *property, const char *variable, char *out, size_t size) {
    out[0] = '\0';
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system != NULL) {
        jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring name = (*env)->NewStringUTF(env, property);
        jstring value = get == NULL || name == NULL ? NULL
                : (jstring) (*env)->CallStaticObjectMethod(env, system, get, name);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        if (value != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
            if (chars != NULL) {
                snprintf(out, size, "%s", chars);
                (*env)->ReleaseStringUTFChars(env, value, chars);
            }
        }
    }
    if (out[0] == '\0') {
        const char *value = getenv(variable);
        if (value != NULL) snprintf(out, size, "%s", value);
    }
}

static void base_url(JNIEnv *env, char *out, size_t size) {
    setting(env, "checker.server.url", "CHECKER_SERVER_URL", out, size);
}

/* The host part of a URL: after "://", up to the first ':', '/', '?' or '#'. */
static void host_of(const char *url, char *out, size_t size) {
    const char *start = strstr(url, "://");
    start = start == NULL ? url : start + 3;
    const char *at = strchr(start, '@');
    const char *slash = strpbrk(start, "/?#");
    if (at != NULL && (slash == NULL || at < slash)) start = at + 1;
    size_t length = strcspn(start, ":/?#");
    if (length >= size) length = size - 1;
    memcpy(out, start, length);
    out[length] = '\0';
}

JNIEXPORT jstring JNICALL Java_com_alnoren_checker_core_auth_n_c(JNIEnv *env, jclass clazz) {
    char url[1024];
    base_url(env, url, sizeof url);
    return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jstring JNICALL Java_com_alnoren_checker_core_auth_n_b(JNIEnv *env, jclass clazz, jint id) {
    char value[1024];
    if (id == HOST_ID) {
        char url[1024];
        base_url(env, url, sizeof url);
        host_of(url, value, sizeof value);
    } else {
        char property[64], variable[64];
        snprintf(property, sizeof property, "checker.endpoint.%d", (int) id);
        snprintf(variable, sizeof variable, "CHECKER_ENDPOINT_%d", (int) id);
        setting(env, property, variable, value, sizeof value);
    }
    return (*env)->NewStringUTF(env, value);
}
