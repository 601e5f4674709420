/* Stand-in for tess-two's Android-only liblept: the JNI methods of the com.googlecode.leptonica.android
   classes the imaging library calls, built for this machine on Debian's leptonica (libleptonica-dev). */
#include <jni.h>
#include <leptonica/allheaders.h>

#define PIX_(h) ((PIX *)(intptr_t)(h))
#define J(cls, name) Java_com_googlecode_leptonica_android_##cls##_##name

JNIEXPORT jlong JNICALL J(Pix, nativeCreatePix)(JNIEnv *env, jclass c, jint w, jint h, jint d) { return (jlong)(intptr_t)pixCreate(w, h, d); }
JNIEXPORT jlong JNICALL J(Pix, nativeClone)(JNIEnv *env, jclass c, jlong p) { return (jlong)(intptr_t)pixClone(PIX_(p)); }
JNIEXPORT void JNICALL J(Pix, nativeDestroy)(JNIEnv *env, jclass c, jlong p) { PIX *pix = PIX_(p); pixDestroy(&pix); }
JNIEXPORT jint JNICALL J(Pix, nativeGetWidth)(JNIEnv *env, jclass c, jlong p) { return pixGetWidth(PIX_(p)); }
JNIEXPORT jint JNICALL J(Pix, nativeGetHeight)(JNIEnv *env, jclass c, jlong p) { return pixGetHeight(PIX_(p)); }
JNIEXPORT jint JNICALL J(Pix, nativeGetDepth)(JNIEnv *env, jclass c, jlong p) { return pixGetDepth(PIX_(p)); }
JNIEXPORT jint JNICALL J(Pix, nativeGetInputFormat)(JNIEnv *env, jclass c, jlong p) { return pixGetInputFormat(PIX_(p)); }
JNIEXPORT jboolean JNICALL J(Pix, nativeGetDimensions)(JNIEnv *env, jclass c, jlong p, jintArray dims) {
    jint d[3] = { pixGetWidth(PIX_(p)), pixGetHeight(PIX_(p)), pixGetDepth(PIX_(p)) };
    (*env)->SetIntArrayRegion(env, dims, 0, 3, d);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL J(ReadFile, nativeReadFile)(JNIEnv *env, jclass c, jstring path) {
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    PIX *pix = pixRead(s);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return (jlong)(intptr_t)pix;
}
JNIEXPORT jboolean JNICALL J(WriteFile, nativeWriteImpliedFormat)(JNIEnv *env, jclass c, jlong p, jstring path) {
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    l_ok r = pixWriteImpliedFormat(s, PIX_(p), 0, 0);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return r == 0;
}

JNIEXPORT jlong JNICALL J(Scale, nativeScale)(JNIEnv *env, jclass c, jlong p, jfloat sx, jfloat sy) { return (jlong)(intptr_t)pixScale(PIX_(p), sx, sy); }
JNIEXPORT jlong JNICALL J(Rotate, nativeRotateOrth)(JNIEnv *env, jclass c, jlong p, jint quads) { return (jlong)(intptr_t)pixRotateOrth(PIX_(p), quads); }
JNIEXPORT jlong JNICALL J(Rotate, nativeRotate)(JNIEnv *env, jclass c, jlong p, jfloat degrees, jboolean quality, jboolean resize) {
    PIX *pix = PIX_(p);
    l_float32 rad = degrees * 3.14159265f / 180.0f;
    return (jlong)(intptr_t)pixRotate(pix, rad, quality ? L_ROTATE_AREA_MAP : L_ROTATE_SAMPLING, L_BRING_IN_WHITE,
                                      resize ? pixGetWidth(pix) : 0, resize ? pixGetHeight(pix) : 0); /* the size to enlarge from */
}
JNIEXPORT jlong JNICALL J(Clip, nativeClipRectangle)(JNIEnv *env, jclass c, jlong p, jlong b) {
    return (jlong)(intptr_t)pixClipRectangle(PIX_(p), (BOX *)(intptr_t)b, NULL);
}
JNIEXPORT jlong JNICALL J(Convert, nativeConvertTo8)(JNIEnv *env, jclass c, jlong p) { return (jlong)(intptr_t)pixConvertTo8(PIX_(p), 0); }

JNIEXPORT jlong JNICALL J(Box, nativeCreate)(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h) { return (jlong)(intptr_t)boxCreate(x, y, w, h); }
JNIEXPORT jint JNICALL J(Box, nativeGetX)(JNIEnv *env, jclass c, jlong b) { return ((BOX *)(intptr_t)b)->x; }
JNIEXPORT jint JNICALL J(Box, nativeGetY)(JNIEnv *env, jclass c, jlong b) { return ((BOX *)(intptr_t)b)->y; }
JNIEXPORT jint JNICALL J(Box, nativeGetWidth)(JNIEnv *env, jclass c, jlong b) { return ((BOX *)(intptr_t)b)->w; }
JNIEXPORT jint JNICALL J(Box, nativeGetHeight)(JNIEnv *env, jclass c, jlong b) { return ((BOX *)(intptr_t)b)->h; }
JNIEXPORT void JNICALL J(Box, nativeDestroy)(JNIEnv *env, jclass c, jlong b) { BOX *box = (BOX *)(intptr_t)b; boxDestroy(&box); }

/* a 32 bpp pix of the Bitmap, read through Bitmap.getPixels (ARGB) */
JNIEXPORT jlong JNICALL J(ReadFile, nativeReadBitmap)(JNIEnv *env, jclass c, jobject bitmap) {
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    int w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    jintArray argb = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V"), argb, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return 0;
    PIX *pix = pixCreate(w, h, 32);
    jint *px = (*env)->GetIntArrayElements(env, argb, NULL);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            l_uint32 v = (l_uint32)px[y * w + x];
            composeRGBPixel((v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff, pixGetData(pix) + y * pixGetWpl(pix) + x);
        }
    (*env)->ReleaseIntArrayElements(env, argb, px, JNI_ABORT);
    return (jlong)(intptr_t)pix;
}

/* copies the pix into the Bitmap through Bitmap.setPixels (ARGB) */
JNIEXPORT jboolean JNICALL J(WriteFile, nativeWriteBitmap)(JNIEnv *env, jclass c, jlong p, jobject bitmap) {
    PIX *pix = pixConvertTo32(PIX_(p));
    if (!pix) return JNI_FALSE;
    int w = pixGetWidth(pix), h = pixGetHeight(pix);
    jintArray argb = (*env)->NewIntArray(env, w * h);
    jint *px = (*env)->GetIntArrayElements(env, argb, NULL);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            l_int32 r, g, b;
            extractRGBValues(pixGetData(pix)[y * pixGetWpl(pix) + x], &r, &g, &b);
            px[y * w + x] = (jint)(0xff000000u | (r << 16) | (g << 8) | b);
        }
    (*env)->ReleaseIntArrayElements(env, argb, px, 0);
    pixDestroy(&pix);
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, set, argb, 0, w, 0, 0, w, h);
    return !(*env)->ExceptionCheck(env);
}
