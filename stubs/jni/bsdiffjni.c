/*
 * Stand-in for the native library bsdiffjni (FileDiffer's bsdiff and bspatch), which can't be had:
 * a JNI shim that hands the work to jbsdiff (io.sigpipe:jbsdiff), which writes and reads the same
 * bsdiff 4 patches in Java. The build compiles it with gcc into target/native/libbsdiffjni.so.
 * Each call returns the path it wrote; a failure is thrown on as jbsdiff's exception.
 */
#include <jni.h>

static jobject file(JNIEnv *env, jstring path) {
    jclass cls = (*env)->FindClass(env, "java/io/File");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, init, path);
}

/* FileUI.diff(old, new, patch) and FileUI.patch(old, new, patch) take the same three files. */
static jstring run(JNIEnv *env, const char *method, jstring oldPath, jstring newPath, jstring patchPath, jstring written) {
    jclass ui = (*env)->FindClass(env, "io/sigpipe/jbsdiff/ui/FileUI");
    if (ui == NULL) {
        return NULL;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, ui, method, "(Ljava/io/File;Ljava/io/File;Ljava/io/File;)V");
    if (m == NULL) {
        return NULL;
    }
    (*env)->CallStaticVoidMethod(env, ui, m, file(env, oldPath), file(env, newPath), file(env, patchPath));
    return (*env)->ExceptionCheck(env) ? NULL : written;
}

JNIEXPORT jstring JNICALL Java_com_cyrotec_app_mass_util_FileDiffer_bsdiff(
        JNIEnv *env, jclass cls, jstring oldPath, jstring newPath, jstring patchPath) {
    return run(env, "diff", oldPath, newPath, patchPath, patchPath);
}

JNIEXPORT jstring JNICALL Java_com_cyrotec_app_mass_util_FileDiffer_bspatch(
        JNIEnv *env, jclass cls, jstring oldPath, jstring newPath, jstring patchPath) {
    return run(env, "patch", oldPath, newPath, patchPath, newPath);
}
