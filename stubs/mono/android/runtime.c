/* Stand-in for the Xamarin.Android (Mono) runtime's native bridge, which no registry serves.
 * Runtime.bind registers a peer's native method to one trampoline slot. A trampoline boxes the
 * arguments, hands the call to Runtime.invoke (the managed side) and, for a void method, then runs
 * the Java superclass method. Arguments may be ints and object references, at most three: the
 * trampolines read them as register-sized integers, as x86-64 and arm64 pass them. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 32

static char *owners[SLOTS], *names[SLOTS], *signatures[SLOTS];

static jlong forward(JNIEnv *env, int slot, jobject self, jlong first, jlong second, jlong third) {
    jlong raw[3] = {first, second, third};
    jvalue values[3];
    char kinds[3];
    int count = 0;
    const char *p;
    for (p = signatures[slot] + 1; *p != ')'; p++) {
        kinds[count++] = *p;
        if (*p == 'L') p = strchr(p, ';');
    }
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    jobjectArray args = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/Object"), NULL);
    for (int i = 0; i < count; i++) {
        jobject boxed;
        if (kinds[i] == 'I') {
            values[i].i = (jint) raw[i];
            boxed = (*env)->CallStaticObjectMethod(env, integer, valueOf, values[i].i);
        } else {
            boxed = values[i].l = (jobject) (intptr_t) raw[i];
        }
        (*env)->SetObjectArrayElement(env, args, i, boxed);
    }
    jclass runtime = (*env)->FindClass(env, "mono/android/Runtime");
    jmethodID invoke = (*env)->GetStaticMethodID(env, runtime, "invoke", "(ILjava/lang/Object;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, runtime, invoke, slot, self, args);
    if (!(*env)->ExceptionCheck(env) && p[1] == 'V') {
        jclass base = (*env)->GetSuperclass(env, (*env)->FindClass(env, owners[slot]));
        jmethodID method = (*env)->GetMethodID(env, base, names[slot] + 2, signatures[slot]);
        if (method != NULL) (*env)->CallNonvirtualVoidMethodA(env, self, base, method, values);
    }
    return 0;
}

#define T(k) static jlong t##k(JNIEnv *e, jobject s, jlong a, jlong b, jlong c) { return forward(e, k, s, a, b, c); }
T(0) T(1) T(2) T(3) T(4) T(5) T(6) T(7) T(8) T(9) T(10) T(11) T(12) T(13) T(14) T(15)
T(16) T(17) T(18) T(19) T(20) T(21) T(22) T(23) T(24) T(25) T(26) T(27) T(28) T(29) T(30) T(31)
static void *trampolines[SLOTS] = {t0, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15,
    t16, t17, t18, t19, t20, t21, t22, t23, t24, t25, t26, t27, t28, t29, t30, t31};

static char *copy(JNIEnv *env, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return result;
}

JNIEXPORT void JNICALL Java_mono_android_Runtime_bind(JNIEnv *env, jclass runtime, jclass type,
        jstring owner, jstring name, jstring signature, jint slot) {
    if (slot >= SLOTS) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "no free bridge slot");
        return;
    }
    owners[slot] = copy(env, owner);
    names[slot] = copy(env, name);
    signatures[slot] = copy(env, signature);
    JNINativeMethod method = {names[slot], signatures[slot], trampolines[slot]};
    (*env)->RegisterNatives(env, type, &method, 1);
}
