/*
 * Stand-in for the app's native library "studio" (com.app.free.studio.libs.Native), which can't
 * be had. The strings the real library hides (shader sources, keypad letters, signatures) stay
 * hidden: every text getter returns the empty string. The checks refuse: getSign and getTime give
 * "-", which no certificate digest equals or starts with, and getType gives 0. The flag getters
 * give plain window flags for their callers.
 */
#include <jni.h>

#define FLAG_NOT_FOCUSABLE 0x00000008
#define FLAG_NOT_TOUCH_MODAL 0x00000020
#define FLAG_LAYOUT_IN_SCREEN 0x00000100
#define FLAG_FULLSCREEN 0x00000400
#define FLAG_SHOW_WHEN_LOCKED 0x00080000
#define FLAG_HARDWARE_ACCELERATED 0x01000000

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

#define TEXT(name) \
    JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_##name(JNIEnv *env, jclass cls, jobject context) \
    { return empty(env); }

TEXT(getVi)
TEXT(getFi)
TEXT(getBuffer)
TEXT(getLikeone)
TEXT(getLikeSecond)
TEXT(getLikeUone)
TEXT(getLikeUSecond)
TEXT(getLikeUThree)
TEXT(getLikeUFour)
TEXT(getLikeUFive)
TEXT(getLikeLig)
TEXT(getLikeBut)
TEXT(getLikeFir)
TEXT(getLikeBug)
TEXT(getLikeSta)
TEXT(getLikePop)
TEXT(getParvOne)
TEXT(getParFOne)

JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getLet(JNIEnv *env, jclass cls)
{ return empty(env); }

JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getSign(JNIEnv *env, jclass cls)
{ return (*env)->NewStringUTF(env, "-"); }

JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getTime(JNIEnv *env, jclass cls)
{ return (*env)->NewStringUTF(env, "-"); }

JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_getType(JNIEnv *env, jobject self, jobject context)
{ return 0; }

/* The lock window without the system status bar: over the keyguard, full screen. */
JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_getFlag1(JNIEnv *env, jobject self, jobject context)
{ return FLAG_SHOW_WHEN_LOCKED | FLAG_LAYOUT_IN_SCREEN | FLAG_FULLSCREEN | FLAG_HARDWARE_ACCELERATED; }

/* The lock window with the system status bar shown above it. */
JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_getFlag2(JNIEnv *env, jobject self, jobject context)
{ return FLAG_SHOW_WHEN_LOCKED | FLAG_LAYOUT_IN_SCREEN | FLAG_HARDWARE_ACCELERATED; }

/* The status-bar cover of TextActivity: takes no focus and lets touches outside pass. */
JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_getFlag3(JNIEnv *env, jobject self, jobject context)
{ return FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_IN_SCREEN; }
