/*
 * Stand-in for the app's native "proj" library (libproj.so, not in the sources), built for the
 * JVM that runs the program and its tests. It holds the one native method that the projections
 * call, org.rennetor.Projections.transform, and hands the work to proj.ProjLibrary, which
 * transforms the points with the proj4j library.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_org_rennetor_Projections_transform(JNIEnv *env, jobject self,
        jdoubleArray x, jdoubleArray y, jdoubleArray z, jstring defFrom, jstring defTo,
        jlong index, jint count) {
    jclass library = (*env)->FindClass(env, "proj/ProjLibrary");
    if (library == NULL) return;
    jmethodID transform = (*env)->GetStaticMethodID(env, library, "transform",
            "([D[D[DLjava/lang/String;Ljava/lang/String;JI)V");
    if (transform == NULL) return;
    (*env)->CallStaticVoidMethod(env, library, transform, x, y, z, defFrom, defTo, index, count);
}
