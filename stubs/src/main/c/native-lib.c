/*
 * Stand-in for the pen SDK's native noise filter "native-lib", which
 * com.lanritix.blepen.helper.BlePenDataHelper loads with System.loadLibrary("native-lib") and which
 * is not in the tree. It exports the two methods the class declares native:
 *
 *   List<OID_DOT_VAL> filterNoiseFromJNI(List<OID_DOT_VAL> newDotArr, boolean isNewStroke,
 *                                        S_STROKE_TIME strokeTime, S_STROKE_STRUCT pre_stroke,
 *                                        List<OID_DOT_VAL> tmpDotArray,
 *                                        PRE_STROKE_USEFUL_DOT_SET sset);
 *   String initJNI();
 *
 * The filter keeps every dot: it hands back a new list of the dots it is given, in their order
 * (an empty list for none). initJNI sets nothing up and answers "".
 */
#include <jni.h>

JNIEXPORT jobject JNICALL
Java_com_lanritix_blepen_helper_BlePenDataHelper_filterNoiseFromJNI(JNIEnv *env, jobject self,
        jobject newDotArr, jboolean isNewStroke, jobject strokeTime, jobject preStroke,
        jobject tmpDotArray, jobject sset) {
    jclass arrayList = (*env)->FindClass(env, "java/util/ArrayList");
    if (newDotArr == NULL) {
        return (*env)->NewObject(env, arrayList, (*env)->GetMethodID(env, arrayList, "<init>", "()V"));
    }
    jmethodID copy = (*env)->GetMethodID(env, arrayList, "<init>", "(Ljava/util/Collection;)V");
    return (*env)->NewObject(env, arrayList, copy, newDotArr);
}

JNIEXPORT jstring JNICALL
Java_com_lanritix_blepen_helper_BlePenDataHelper_initJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
