/*
 * Stand-in for the game's native library (libSentinel3Android.so): the C++ engine, game logic and
 * renderer are not rebuilt here. Each JNI function the Java code declares prints its name and
 * arguments and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

#define ENGINE(name) JNICALL Java_com_Lanberex_OEJavaLib_OEJavaEngine_##name
#define ACTIVITY(name) JNICALL Java_com_Lanberex_OEJavaLib_OEJavaActivity_##name

static void print_string(JNIEnv *env, const char *name, jstring s) {
  const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
  printf("[Sentinel3Android] %s(\"%s\")\n", name, c ? c : "(null)");
  fflush(stdout);
  if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void print_two_strings(JNIEnv *env, const char *name, jstring a, jstring b) {
  const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
  const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
  printf("[Sentinel3Android] %s(\"%s\", \"%s\")\n", name, ca ? ca : "(null)", cb ? cb : "(null)");
  fflush(stdout);
  if (ca) (*env)->ReleaseStringUTFChars(env, a, ca);
  if (cb) (*env)->ReleaseStringUTFChars(env, b, cb);
}

static void print_ints(const char *name, int count, int a, int b) {
  if (count == 0) printf("[Sentinel3Android] %s()\n", name);
  else if (count == 1) printf("[Sentinel3Android] %s(%d)\n", name, a);
  else printf("[Sentinel3Android] %s(%d, %d)\n", name, a, b);
  fflush(stdout);
}

JNIEXPORT void ENGINE(JNIApplicationOnCreate)(JNIEnv *env, jclass cls) {
  print_ints("JNIApplicationOnCreate", 0, 0, 0);
}

JNIEXPORT void ENGINE(JNIApplicationOnTerminate)(JNIEnv *env, jclass cls) {
  print_ints("JNIApplicationOnTerminate", 0, 0, 0);
}

JNIEXPORT void ENGINE(JNIApplicationSetAPKPath)(JNIEnv *env, jclass cls, jstring s) {
  print_string(env, "JNIApplicationSetAPKPath", s);
}

JNIEXPORT void ENGINE(JNIApplicationSetVersionString)(JNIEnv *env, jclass cls, jstring s) {
  print_string(env, "JNIApplicationSetVersionString", s);
}

JNIEXPORT void ENGINE(JNIApplicationSetSaveDataPath)(JNIEnv *env, jclass cls, jstring s) {
  print_string(env, "JNIApplicationSetSaveDataPath", s);
}

JNIEXPORT void ENGINE(JNIApplicationSetExternalDataPath)(JNIEnv *env, jclass cls, jstring s) {
  print_string(env, "JNIApplicationSetExternalDataPath", s);
}

JNIEXPORT void ENGINE(JNIApplicationSetExternalBackupPath)(JNIEnv *env, jclass cls, jstring s) {
  print_string(env, "JNIApplicationSetExternalBackupPath", s);
}

JNIEXPORT void ENGINE(JNIApplicationSetCurrentISOLanguage)(JNIEnv *env, jclass cls, jstring s) {
  print_string(env, "JNIApplicationSetCurrentISOLanguage", s);
}

JNIEXPORT void ENGINE(JNIApplicationSetExpansionFilePaths)(JNIEnv *env, jclass cls, jstring main, jstring patch) {
  print_two_strings(env, "JNIApplicationSetExpansionFilePaths", main, patch);
}

JNIEXPORT void JNICALL Java_com_Lanberex_OEJavaLib_OEJavaDataDownloadManager_JNIDDLDownloadThreadFinished(
    JNIEnv *env, jclass cls, jint slot, jint error) {
  print_ints("JNIDDLDownloadThreadFinished", 2, slot, error);
}

JNIEXPORT void ACTIVITY(JNICloudOnEvent)(JNIEnv *env, jclass cls, jint event) {
  print_ints("JNICloudOnEvent", 1, event, 0);
}

JNIEXPORT void ACTIVITY(JNISocialOnEvent)(JNIEnv *env, jclass cls, jint event) {
  print_ints("JNISocialOnEvent", 1, event, 0);
}

JNIEXPORT void ACTIVITY(JNISocialPlayerChanged)(JNIEnv *env, jclass cls, jstring name, jstring id) {
  print_two_strings(env, "JNISocialPlayerChanged", name, id);
}
