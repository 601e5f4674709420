/* Stand-in for the maker's mrc_jni engine (com.dranotia.imaging.mrc.JniFuncs), built for this machine:
   the MRC command line (ca) crops, rotates and converts images with Debian's leptonica, the PDF
   functions (fa, fb, fc, fh) run poppler-utils (pdfinfo, pdftoppm) and ghostscript (pwgraster).
   Auto-crop corners (bd) come from an Otsu split against the image border. Only the entry points the
   app's jobs call are here. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>
#include <leptonica/allheaders.h>

#define J(name) Java_com_dranotia_imaging_mrc_JniFuncs_##name

static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* runs argv; with out != NULL its stdout is read into out */
static int run(char *const argv[], char *out, size_t outlen) {
    int fd[2];
    if (out && pipe(fd) != 0) return -1;
    pid_t pid = fork();
    if (pid == 0) {
        if (out) { dup2(fd[1], 1); close(fd[0]); }
        else freopen("/dev/null", "w", stdout);
        execvp(argv[0], argv);
        _exit(127);
    }
    size_t n = 0;
    if (out) {
        close(fd[1]);
        ssize_t r;
        while (n + 1 < outlen && (r = read(fd[0], out + n, outlen - 1 - n)) > 0) n += r;
        out[n] = 0;
        close(fd[0]);
    }
    int status;
    waitpid(pid, &status, 0);
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

static int pdfinfo(const char *src, int first, int last, char *out, size_t outlen) {
    char f[16], l[16];
    snprintf(f, sizeof f, "%d", first);
    snprintf(l, sizeof l, "%d", last);
    char *argv[] = { "pdfinfo", "-f", f, "-l", l, (char *)src, NULL };
    return run(argv, out, outlen);
}

static int pageCount(const char *src) {
    static char out[65536];
    if (src == NULL || pdfinfo(src, 1, 1, out, sizeof out) != 0) return -1;
    char *p = strstr(out, "\nPages:");
    return p ? atoi(p + 7) : -1;
}

/* width/height in points and rotation of pages first..last; returns the pages found */
static int pageInfos(const char *src, int first, int last, double *w, double *h, int *rot) {
    static char out[1 << 20];
    if (pdfinfo(src, first, last, out, sizeof out) != 0) return -1;
    int n = 0;
    for (char *p = out; (p = strstr(p, "\nPage ")) != NULL; p++) {
        int page; double pw, ph; int r;
        if (sscanf(p, "\nPage %d size: %lf x %lf", &page, &pw, &ph) == 3 && page - first < last - first + 1) {
            w[page - first] = pw; h[page - first] = ph; n++;
        } else if (sscanf(p, "\nPage %d rot: %d", &page, &r) == 2 && page - first < last - first + 1) {
            rot[page - first] = r;
        }
    }
    return n;
}

JNIEXPORT jstring JNICALL J(cg)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "mrc stand-in 1.0"); }

JNIEXPORT jint JNICALL J(fc)(JNIEnv *env, jclass c, jstring src, jstring pw) {
    char *s = jstr(env, src);
    int n = pageCount(s);
    free(s);
    return n;
}

JNIEXPORT jint JNICALL J(fh)(JNIEnv *env, jclass c, jstring src, jstring pw, jdoubleArray w, jdoubleArray h, jintArray rot) {
    char *s = jstr(env, src);
    int count = (*env)->GetArrayLength(env, w);
    double *ws = calloc(count, sizeof(double)), *hs = calloc(count, sizeof(double));
    int *rs = calloc(count, sizeof(int));
    int n = pageInfos(s, 1, count, ws, hs, rs);
    if (n > 0) {
        (*env)->SetDoubleArrayRegion(env, w, 0, n, ws);
        (*env)->SetDoubleArrayRegion(env, h, 0, n, hs);
        (*env)->SetIntArrayRegion(env, rot, 0, n, rs);
    }
    free(s); free(ws); free(hs); free(rs);
    return n;
}

/* page number of entry i of the print order (1-based numbers; none given: page i + 1) */
static int orderPage(JNIEnv *env, jintArray order, int i) {
    jint p = 0;
    if (order != NULL && i < (*env)->GetArrayLength(env, order)) (*env)->GetIntArrayRegion(env, order, i, 1, &p);
    return p > 0 ? p : i + 1;
}

/* PDF pages to raster files, one output name per page: .jpg (JPEG) or else PPM */
JNIEXPORT jint JNICALL J(fa)(JNIEnv *env, jclass c, jstring src, jobjectArray outs, jstring pw, jintArray order,
                            jstring tmp, jstring res, jint dpi) {
    char *s = jstr(env, src);
    int n = (*env)->GetArrayLength(env, outs), done = 0;
    for (int i = 0; i < n; i++) {
        char *out = jstr(env, (*env)->GetObjectArrayElement(env, outs, i));
        char base[4096], pg[16], r[16];
        size_t len = strlen(out);
        int jpeg = len > 4 && strcasecmp(out + len - 4, ".jpg") == 0;
        snprintf(base, sizeof base, "%.*s", (int)(len > 4 ? len - 4 : len), out);
        snprintf(pg, sizeof pg, "%d", orderPage(env, order, i));
        snprintf(r, sizeof r, "%d", dpi > 0 ? dpi : 150);
        char *argv[] = { "pdftoppm", "-f", pg, "-l", pg, "-r", r, jpeg ? "-jpeg" : "-singlefile", "-singlefile", s, base, NULL };
        if (run(argv, NULL, 0) == 0) done++;
        free(out);
    }
    free(s);
    return done > 0 ? done : -10;
}

/* PDF to PWG raster with ghostscript; returns the page count */
JNIEXPORT jint JNICALL J(fb)(JNIEnv *env, jclass c, jstring src, jstring outfile, jstring pw, jintArray order,
                            jstring tmp, jstring res, jstring pjl, jint dpi, jdouble mediaW, jdouble mediaH,
                            jboolean mono, jint rotate, jint duplex, jboolean shortEdge) {
    char *s = jstr(env, src), *o = jstr(env, outfile);
    int pages = pageCount(s);
    if (pages <= 0) { free(s); free(o); return -1; }
    int n = order != NULL ? (*env)->GetArrayLength(env, order) : pages;
    char list[8192] = "", r[32], of[4200], mw[48], mh[48];
    for (int i = 0; i < n && strlen(list) < sizeof list - 16; i++)
        sprintf(list + strlen(list), "%s%d", i ? "," : "", orderPage(env, order, i));
    char pl[8300];
    snprintf(pl, sizeof pl, "-sPageList=%s", list);
    snprintf(r, sizeof r, "-r%d", dpi > 0 ? dpi : 300);
    snprintf(of, sizeof of, "-sOutputFile=%s", o);
    char *argv[20] = { "gs", "-q", "-dNOPAUSE", "-dBATCH", "-dSAFER", "-sDEVICE=pwgraster", r, of, pl };
    int a = 9;
    if (mono) { argv[a++] = "-dcupsColorSpace=18"; argv[a++] = "-dcupsBitsPerColor=8"; }
    if (mediaW > 0 && mediaH > 0) {
        snprintf(mw, sizeof mw, "-dDEVICEWIDTHPOINTS=%d", (int)lround(mediaW));
        snprintf(mh, sizeof mh, "-dDEVICEHEIGHTPOINTS=%d", (int)lround(mediaH));
        argv[a++] = mw; argv[a++] = mh; argv[a++] = "-dFIXEDMEDIA"; argv[a++] = "-dPDFFitPage";
    }
    argv[a++] = s;
    argv[a] = NULL;
    int rc = run(argv, NULL, 0);
    free(s); free(o);
    return rc == 0 ? n : -10;
}

/* crop output size of a unit quad (tl, tr, bl, br) on a width x height image */
JNIEXPORT jlong JNICALL J(ba)(JNIEnv *env, jclass c, jint w, jint h, jfloat mode, jfloatArray tl, jfloatArray tr,
                             jfloatArray bl, jfloatArray br) {
    float p[4][2];
    jfloatArray a[4] = { tl, tr, bl, br };
    for (int i = 0; i < 4; i++) (*env)->GetFloatArrayRegion(env, a[i], 0, 2, p[i]);
#define D(i, j) hypotf((p[i][0] - p[j][0]) * w, (p[i][1] - p[j][1]) * h)
    int ow = (int)lroundf(fmaxf(D(0, 1), D(2, 3))), oh = (int)lroundf(fmaxf(D(0, 2), D(1, 3)));
    return ow > 0 && oh > 0 ? (jlong)(intptr_t)boxCreate(0, 0, ow, oh) : 0;
}

/* auto-crop corners: the bounding box of what differs from the image border (Otsu split) */
JNIEXPORT jboolean JNICALL J(bd)(JNIEnv *env, jclass c, jlong src, jint flags, jintArray params, jfloatArray xs,
                                jfloatArray ys) {
    PIX *g = pixConvertTo8((PIX *)(intptr_t)src, 0);
    l_int32 thresh;
    l_uint32 corner;
    BOX *box = NULL;
    if (g && pixSplitDistributionFgBg(g, 0.0, 1, &thresh, NULL, NULL, NULL) == 0) {
        PIX *b = pixThresholdToBinary(g, thresh);
        pixGetPixel(g, 0, 0, &corner);
        if ((l_int32)corner < thresh) pixInvert(b, b);
        pixClipToForeground(b, NULL, &box);
        pixDestroy(&b);
    }
    pixDestroy(&g);
    if (!box) return JNI_FALSE;
    l_int32 bx, by, bw, bh;
    boxGetGeometry(box, &bx, &by, &bw, &bh);
    boxDestroy(&box);
    float x[4] = { bx, bx, bx + bw, bx + bw }, y[4] = { by, by + bh, by + bh, by };
    (*env)->SetFloatArrayRegion(env, xs, 0, 4, x);
    (*env)->SetFloatArrayRegion(env, ys, 0, 4, y);
    return JNI_TRUE;
}

static int parseFloats(const char *s, float *v, int max) {
    int n = 0;
    while (n < max && *s) {
        char *end;
        v[n] = strtof(s, &end);
        if (end == s) break;
        n++;
        s = end;
        while (*s == ',' || *s == ' ') s++;
    }
    return n;
}

/* perspective crop of a unit quad tl, bl, br, tr */
static PIX *cropQuad(PIX *pix, const float *q) {
    int w = pixGetWidth(pix), h = pixGetHeight(pix);
    float x[4], y[4];
    for (int i = 0; i < 4; i++) { x[i] = q[2 * i] * w; y[i] = q[2 * i + 1] * h; }
    int ow = (int)fmaxf(hypotf(x[3] - x[0], y[3] - y[0]), hypotf(x[2] - x[1], y[2] - y[1]));
    int oh = (int)fmaxf(hypotf(x[1] - x[0], y[1] - y[0]), hypotf(x[2] - x[3], y[2] - y[3]));
    if (ow < 1 || oh < 1) return pixClone(pix);
    PTA *ptas = ptaCreate(4), *ptad = ptaCreate(4);
    float dx[4] = { 0, 0, ow, ow }, dy[4] = { 0, oh, oh, 0 };
    for (int i = 0; i < 4; i++) { ptaAddPt(ptas, x[i], y[i]); ptaAddPt(ptad, dx[i], dy[i]); }
    PIX *warped = pixProjectivePta(pix, ptad, ptas, L_BRING_IN_WHITE);
    BOX *box = boxCreate(0, 0, ow, oh);
    PIX *out = warped ? pixClipRectangle(warped, box, NULL) : pixClone(pix);
    boxDestroy(&box);
    pixDestroy(&warped);
    ptaDestroy(&ptas);
    ptaDestroy(&ptad);
    return out;
}

static void replace(PIX **pix, PIX *next) {
    if (next) { pixDestroy(pix); *pix = next; }
}

/* the MRC command line: [options] per-image options, input ... [clone inputs] output */
JNIEXPORT jboolean JNICALL J(ca)(JNIEnv *env, jclass c, jobjectArray params) {
    int argc = (*env)->GetArrayLength(env, params);
    if (argc < 2) return JNI_FALSE;
    char **argv = calloc(argc, sizeof(char *));
    for (int i = 0; i < argc; i++) argv[i] = jstr(env, (*env)->GetObjectArrayElement(env, params, i));
    const char *out = argv[argc - 1], *title = NULL;
    PIXA *pixa = pixaCreate(0);
    int rot = 0, depth = 0, nq = 0, nr = 0, res = 0;
    float q[12], rect[4], page[2] = { 0, 0 };
    for (int i = 0; i < argc - 1; i++) {
        char *a = argv[i];
        if (!strcmp(a, "--title") || !strcmp(a, "--compat")) { if (a[2] == 't') title = argv[i + 1]; i++; }
        else if (!strncmp(a, "-E", 2)) { int e = atoi(a + 2); rot = e == 8 ? 3 : e == 3 ? 2 : e == 6 ? 1 : 0; }
        else if (!strncmp(a, "-C", 2)) nq = parseFloats(a + 2, q, 12);
        else if (!strncmp(a, "-T", 2)) nr = parseFloats(a + 2, rect, 4);
        else if (!strncmp(a, "-d", 2)) depth = atoi(a + 2);
        else if (!strncmp(a, "-t", 2)) parseFloats(a + 2, page, 2);
        else if (a[0] != '-') {
            PIX *pix = pixRead(a);
            if (pix == NULL) continue;
            if (rot) replace(&pix, pixRotateOrth(pix, rot));
            if (nq >= 8) replace(&pix, cropQuad(pix, q));
            else if (nr == 4) {
                int w = pixGetWidth(pix), h = pixGetHeight(pix);
                BOX *box = boxCreate(rect[0] * w, rect[1] * h, rect[2] * w, rect[3] * h);
                replace(&pix, pixClipRectangle(pix, box, NULL));
                boxDestroy(&box);
            }
            if (nq == 10 && q[8] > 0 && q[9] > 0) replace(&pix, pixScaleToSize(pix, (int)q[8], (int)q[9]));
            if (nq == 12 && q[10] > 0) res = (int)q[10];
            if (depth == 8) replace(&pix, pixConvertTo8(pix, 0));
            else if (depth == 1) replace(&pix, pixConvertTo1(pix, 128));
            else if (depth == 24) replace(&pix, pixConvertTo32(pix));
            if (page[0] > 0 && page[1] > 0)
                res = (int)ceilf(fmaxf(pixGetWidth(pix) / page[0], pixGetHeight(pix) / page[1]));
            pixaAddPix(pixa, pix, L_INSERT);
            rot = depth = nq = nr = 0;
            page[0] = page[1] = 0;
        }
    }
    int n = pixaGetCount(pixa), ok = n > 0;
    size_t len = strlen(out);
    const char *ext = len > 4 ? out + len - 4 : out;
    if (!ok) {
    } else if (!strcasecmp(ext, ".pdf")) {
        ok = pixaConvertToPdf(pixa, res > 0 ? res : 300, 1.0, 0, 0, title, out) == 0;
    } else if (!strcasecmp(ext, ".tif") || !strcasecmp(ext, "tiff")) {
        for (int i = 0; i < n && ok; i++) {
            PIX *pix = pixaGetPix(pixa, i, L_CLONE);
            ok = pixWriteTiff(out, pix, pixGetDepth(pix) == 1 ? IFF_TIFF_G4 : IFF_TIFF_ZIP, i ? "a" : "w") == 0;
            pixDestroy(&pix);
        }
    } else {
        PIX *pix = pixaGetPix(pixa, 0, L_CLONE);
        ok = pixWriteImpliedFormat(out, pix, 0, 0) == 0;
        pixDestroy(&pix);
    }
    pixaDestroy(&pixa);
    for (int i = 0; i < argc; i++) free(argv[i]);
    free(argv);
    return ok ? JNI_TRUE : JNI_FALSE;
}
