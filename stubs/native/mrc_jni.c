/* Stand-in for the maker's mrc_jni engine (com.dranotia.imaging.mrc.JniFuncs), built for this machine:
   the MRC command line (ca) and JPEG recompression (cd) crop, rotate, white-balance and convert images
   with Debian's leptonica, the PDF functions (fa, fb, fc, fd, fe, fh) run poppler-utils (pdfinfo,
   pdftoppm) and ghostscript (pwgraster, ps2write, txtwrite). Page corners (bd, bg, bi) are the
   corner-most pixels of the page, split by Otsu from the image border (bc: its bounding box, be: the
   perspective crop); white balance (ea, eb) is leptonica's white-point shift, background clean (aa, ac)
   its clean-to-white, sharpness (ce) the mean Sobel edge strength, TIFF split (da) its multipage TIFF
   reader. Only the entry points the library's code calls are here. */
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

/* ghostscript's DEVICE on the pages of src in the print order, with the extra arguments; returns the pages */
static int gsPages(JNIEnv *env, const char *device, jstring src, jstring outfile, jintArray order, int dpi, char **extra) {
    char *s = jstr(env, src), *o = jstr(env, outfile);
    int pages = pageCount(s);
    if (pages <= 0 || o == NULL) { free(s); free(o); return -1; }
    int n = order != NULL ? (*env)->GetArrayLength(env, order) : pages;
    char list[8192] = "", r[32], of[4200], dev[64];
    for (int i = 0; i < n && strlen(list) < sizeof list - 16; i++)
        sprintf(list + strlen(list), "%s%d", i ? "," : "", orderPage(env, order, i));
    char pl[8300];
    snprintf(pl, sizeof pl, "-sPageList=%s", list);
    snprintf(r, sizeof r, "-r%d", dpi > 0 ? dpi : 300);
    snprintf(of, sizeof of, "-sOutputFile=%s", o);
    snprintf(dev, sizeof dev, "-sDEVICE=%s", device);
    char *argv[24] = { "gs", "-q", "-dNOPAUSE", "-dBATCH", "-dSAFER", dev, r, of, pl };
    int a = 9;
    while (extra != NULL && *extra != NULL) argv[a++] = *extra++;
    argv[a++] = s;
    argv[a] = NULL;
    int rc = run(argv, NULL, 0);
    free(s); free(o);
    return rc == 0 ? n : -10;
}

/* PDF to PWG raster with ghostscript; returns the page count */
JNIEXPORT jint JNICALL J(fb)(JNIEnv *env, jclass c, jstring src, jstring outfile, jstring pw, jintArray order,
                            jstring tmp, jstring res, jstring pjl, jint dpi, jdouble mediaW, jdouble mediaH,
                            jboolean mono, jint rotate, jint duplex, jboolean shortEdge) {
    char mw[48], mh[48], *extra[8];
    int a = 0;
    if (mono) { extra[a++] = "-dcupsColorSpace=18"; extra[a++] = "-dcupsBitsPerColor=8"; }
    if (mediaW > 0 && mediaH > 0) {
        snprintf(mw, sizeof mw, "-dDEVICEWIDTHPOINTS=%d", (int)lround(mediaW));
        snprintf(mh, sizeof mh, "-dDEVICEHEIGHTPOINTS=%d", (int)lround(mediaH));
        extra[a++] = mw; extra[a++] = mh; extra[a++] = "-dFIXEDMEDIA"; extra[a++] = "-dPDFFitPage";
    }
    extra[a] = NULL;
    return gsPages(env, "pwgraster", src, outfile, order, dpi, extra);
}

/* PDF to PostScript (fd) and to text (fe) with ghostscript */
JNIEXPORT jint JNICALL J(fd)(JNIEnv *env, jclass c, jstring src, jstring outfile, jstring pw, jintArray order,
                            jstring tmp, jstring res, jint dpi) {
    return gsPages(env, "ps2write", src, outfile, order, dpi, NULL);
}

JNIEXPORT jint JNICALL J(fe)(JNIEnv *env, jclass c, jstring src, jstring outfile, jstring pw, jintArray order,
                            jstring tmp, jstring res) {
    return gsPages(env, "txtwrite", src, outfile, order, 0, NULL);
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

/* the page: a mask (1 = page) of what differs from the image border by an Otsu split, specks opened away */
static PIX *pageMask(PIX *pix) {
    PIX *g = pix ? pixConvertTo8(pix, 0) : NULL, *b = NULL;
    l_int32 thresh;
    l_uint32 corner;
    if (g && pixSplitDistributionFgBg(g, 0.0, 1, &thresh, NULL, NULL, NULL) == 0) {
        b = pixThresholdToBinary(g, thresh);
        pixGetPixel(g, 0, 0, &corner);
        if ((l_int32)corner < thresh) pixInvert(b, b);
        pixOpenBrick(b, b, 9, 9);
    }
    pixDestroy(&g);
    return b;
}

/* the page's corners, its corner-most pixels: top left, bottom left, bottom right, top right; with the
   share of the quad's area that is page in *quality */
static int pageCorners(PIX *pix, float *x, float *y, float *quality) {
    PIX *mask = pageMask(pix);
    PTA *pta = mask ? pixFindCornerPixels(mask) : NULL;
    int found = pta && ptaGetCount(pta) == 4, order[4] = { 0, 2, 3, 1 }; /* the PTA holds UL, UR, LL, LR */
    l_int32 count = 0;
    for (int i = 0; found && i < 4; i++) ptaGetPt(pta, order[i], &x[i], &y[i]);
    if (found && quality) {
        float area = 0;
        for (int i = 0; i < 4; i++) area += x[i] * y[(i + 1) % 4] - x[(i + 1) % 4] * y[i];
        area = fabsf(area) / 2;
        pixCountPixels(mask, &count, NULL);
        *quality = area > 0 && count > 0 ? fminf(area, count) / fmaxf(area, count) : 0;
    }
    ptaDestroy(&pta);
    pixDestroy(&mask);
    return found;
}

/* sharpness of a region (left, top, width, height as fractions): the mean Sobel edge strength */
static float sharpness(PIX *pix, float l, float t, float w, float h) {
    PIX *g = pixConvertTo8(pix, 0), *region = NULL, *edges = NULL;
    l_float32 mean = -1;
    if (g) {
        int gw = pixGetWidth(g), gh = pixGetHeight(g);
        BOX *box = boxCreate(l * gw, t * gh, fmaxf(1, w * gw), fmaxf(1, h * gh));
        region = pixClipRectangle(g, box, NULL);
        boxDestroy(&box);
    }
    if (region && (edges = pixSobelEdgeFilter(region, L_ALL_EDGES)) != NULL)
        pixGetAverageMasked(edges, NULL, 0, 0, 1, L_MEAN_ABSVAL, &mean);
    pixDestroy(&g); pixDestroy(&region); pixDestroy(&edges);
    return mean;
}

/* auto-crop corners in pixels */
JNIEXPORT jboolean JNICALL J(bd)(JNIEnv *env, jclass c, jlong src, jint flags, jintArray params, jfloatArray xs,
                                jfloatArray ys) {
    float x[4], y[4];
    if (!pageCorners((PIX *)(intptr_t)src, x, y, NULL)) return JNI_FALSE;
    (*env)->SetFloatArrayRegion(env, xs, 0, 4, x);
    (*env)->SetFloatArrayRegion(env, ys, 0, 4, y);
    return JNI_TRUE;
}

/* the rectangular crop: the page's bounding box */
JNIEXPORT jlong JNICALL J(bc)(JNIEnv *env, jclass c, jlong src, jintArray params) {
    PIX *mask = pageMask((PIX *)(intptr_t)src);
    BOX *box = NULL;
    if (mask) pixClipToForeground(mask, NULL, &box);
    pixDestroy(&mask);
    return (jlong)(intptr_t)box;
}

/* fills a CropInfo: the page's quad in unit coordinates, its aspect ratio, its quality (how much of it is
   page) and, when --measuresharp=N asks, its sharpness in mode N */
static jboolean cropInfo(JNIEnv *env, PIX *pix, jobjectArray args, jobject info) {
    float x[4], y[4], quality;
    if (pix == NULL || !pageCorners(pix, x, y, &quality)) { pixDestroy(&pix); return JNI_FALSE; }
    int w = pixGetWidth(pix), h = pixGetHeight(pix), mode = 0;
    for (int i = 0; args != NULL && i < (*env)->GetArrayLength(env, args); i++) {
        char *a = jstr(env, (*env)->GetObjectArrayElement(env, args, i));
        if (a && !strncmp(a, "--measuresharp=", 15)) mode = atoi(a + 15);
        free(a);
    }
    float ux[4], uy[4], minX = 1, minY = 1, maxX = 0, maxY = 0;
    for (int i = 0; i < 4; i++) {
        ux[i] = x[i] / w; uy[i] = y[i] / h;
        minX = fminf(minX, ux[i]); maxX = fmaxf(maxX, ux[i]); minY = fminf(minY, uy[i]); maxY = fmaxf(maxY, uy[i]);
    }
    jclass cls = (*env)->GetObjectClass(env, info);
    (*env)->SetFloatArrayRegion(env, (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, cls, "quadX", "[F")), 0, 4, ux);
    (*env)->SetFloatArrayRegion(env, (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, cls, "quadY", "[F")), 0, 4, uy);
    float across = hypotf(x[3] - x[0], y[3] - y[0]) + hypotf(x[2] - x[1], y[2] - y[1]);
    float down = hypotf(x[1] - x[0], y[1] - y[0]) + hypotf(x[2] - x[3], y[2] - y[3]);
    (*env)->SetFloatField(env, info, (*env)->GetFieldID(env, cls, "ar", "F"), down > 0 ? across / down : 0);
    (*env)->SetFloatField(env, info, (*env)->GetFieldID(env, cls, "quad_quality", "F"), quality);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "sharp_mode", "I"), mode);
    if (mode > 0)
        (*env)->SetFloatField(env, info, (*env)->GetFieldID(env, cls, "sharpness", "F"),
                              sharpness(pix, minX, minY, maxX - minX, maxY - minY));
    pixDestroy(&pix);
    return JNI_TRUE;
}

/* crop info of a Pix (bi) and of a camera preview's gray bytes (bg) */
JNIEXPORT jboolean JNICALL J(bi)(JNIEnv *env, jclass c, jlong src, jobjectArray args, jobject info) {
    return cropInfo(env, pixClone((PIX *)(intptr_t)src), args, info);
}

JNIEXPORT jboolean JNICALL J(bg)(JNIEnv *env, jclass c, jbyteArray gray, jint w, jint h, jobjectArray args,
                                jobject info) {
    if (gray == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, gray) < w * h) return JNI_FALSE;
    PIX *pix = pixCreate(w, h, 8);
    jbyte *bytes = (*env)->GetByteArrayElements(env, gray, NULL);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) SET_DATA_BYTE(pixGetData(pix) + y * pixGetWpl(pix), x, (l_uint8)bytes[y * w + x]);
    (*env)->ReleaseByteArrayElements(env, gray, bytes, JNI_ABORT);
    return cropInfo(env, pix, args, info);
}

/* sharpness of a region of the Pix */
JNIEXPORT jfloat JNICALL J(ce)(JNIEnv *env, jclass c, jlong src, jboolean accelerated, jfloat l, jfloat t, jfloat w,
                              jfloat h) {
    return sharpness((PIX *)(intptr_t)src, l, t, w, h);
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

/* perspective crop of a quad in pixels: tl, bl, br, tr */
static PIX *warpQuad(PIX *pix, const float *x, const float *y) {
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

/* perspective crop of a unit quad tl, bl, br, tr */
static PIX *cropQuad(PIX *pix, const float *q) {
    int w = pixGetWidth(pix), h = pixGetHeight(pix);
    float x[4], y[4];
    for (int i = 0; i < 4; i++) { x[i] = q[2 * i] * w; y[i] = q[2 * i + 1] * h; }
    return warpQuad(pix, x, y);
}

/* perspective crop of the corners tl, tr, bl, br in pixels */
JNIEXPORT jlong JNICALL J(be)(JNIEnv *env, jclass c, jlong src, jfloatArray tl, jfloatArray tr, jfloatArray bl,
                             jfloatArray br) {
    float p[4][2], x[4], y[4];
    jfloatArray a[4] = { tl, bl, br, tr };
    for (int i = 0; i < 4; i++) {
        (*env)->GetFloatArrayRegion(env, a[i], 0, 2, p[i]);
        x[i] = p[i][0]; y[i] = p[i][1];
    }
    return (jlong)(intptr_t)warpQuad((PIX *)(intptr_t)src, x, y);
}

static void replace(PIX **pix, PIX *next) {
    if (next) { pixDestroy(pix); *pix = next; }
}

/* the white reference: the colour of lightness L and chroma a, b (Lab), taken at the lightness where no
   channel clips, its brightest channel raised to 255 */
static int whiteRef(double L, double a, double b, l_int32 *ref) {
    do convertLABToRGB(L, a, b, &ref[0], &ref[1], &ref[2]);
    while ((ref[0] >= 255 || ref[1] >= 255 || ref[2] >= 255) && (L -= 5) > 0);
    int m = fmax(ref[0], fmax(ref[1], ref[2]));
    for (int i = 0; i < 3; i++) ref[i] = m > 0 ? ref[i] * 255 / m : 0;
    return ref[0] > 0 && ref[1] > 0 && ref[2] > 0;
}

/* the white-point shift: the white reference becomes white */
static PIX *whiteShift(PIX *pix, double L, double a, double b) {
    l_int32 ref[3];
    return pixGetDepth(pix) == 32 && whiteRef(L, a, b, ref) ? pixColorShiftWhitePoint(pix, ref[0], ref[1], ref[2]) : NULL;
}

/* per-image options of the MRC command line: rotation, crop quad or rectangle, depth, page size, white point */
struct opts { int rot, depth, nq, nr, nw; float q[12], rect[4], page[2], white[3]; };

static void option(const char *a, struct opts *o) {
    if (!strncmp(a, "-E", 2)) { int e = atoi(a + 2); o->rot = e == 8 ? 3 : e == 3 ? 2 : e == 6 ? 1 : 0; }
    else if (!strncmp(a, "-C", 2)) o->nq = parseFloats(a + 2, o->q, 12);
    else if (!strncmp(a, "-T", 2)) o->nr = parseFloats(a + 2, o->rect, 4);
    else if (!strncmp(a, "-d", 2)) o->depth = atoi(a + 2);
    else if (!strncmp(a, "-t", 2)) parseFloats(a + 2, o->page, 2);
    else if (!strncmp(a, "-w", 2)) o->nw = parseFloats(a + 2, o->white, 3);
}

/* applies the options given so far to an image and clears them; *res: the resolution they ask for */
static PIX *process(PIX *pix, struct opts *o, int *res) {
    if (o->rot) replace(&pix, pixRotateOrth(pix, o->rot));
    if (o->nq >= 8) replace(&pix, cropQuad(pix, o->q));
    else if (o->nr == 4) {
        int w = pixGetWidth(pix), h = pixGetHeight(pix);
        BOX *box = boxCreate(o->rect[0] * w, o->rect[1] * h, o->rect[2] * w, o->rect[3] * h);
        replace(&pix, pixClipRectangle(pix, box, NULL));
        boxDestroy(&box);
    }
    if (o->nq == 10 && o->q[8] > 0 && o->q[9] > 0) replace(&pix, pixScaleToSize(pix, (int)o->q[8], (int)o->q[9]));
    if (o->nq == 12 && o->q[10] > 0) *res = (int)o->q[10];
    if (o->nw == 3) replace(&pix, whiteShift(pix, o->white[0], o->white[1], o->white[2]));
    if (o->depth == 8) replace(&pix, pixConvertTo8(pix, 0));
    else if (o->depth == 1) replace(&pix, pixConvertTo1(pix, 128));
    else if (o->depth == 24) replace(&pix, pixConvertTo32(pix));
    if (o->page[0] > 0 && o->page[1] > 0)
        *res = (int)ceilf(fmaxf(pixGetWidth(pix) / o->page[0], pixGetHeight(pix) / o->page[1]));
    memset(o, 0, sizeof *o);
    return pix;
}

/* the MRC command line: [options] per-image options, input ... [clone inputs] output */
JNIEXPORT jboolean JNICALL J(ca)(JNIEnv *env, jclass c, jobjectArray params) {
    int argc = (*env)->GetArrayLength(env, params);
    if (argc < 2) return JNI_FALSE;
    char **argv = calloc(argc, sizeof(char *));
    for (int i = 0; i < argc; i++) argv[i] = jstr(env, (*env)->GetObjectArrayElement(env, params, i));
    const char *out = argv[argc - 1], *title = NULL;
    PIXA *pixa = pixaCreate(0);
    int res = 0;
    struct opts o = { 0 };
    for (int i = 0; i < argc - 1; i++) {
        char *a = argv[i];
        if (!strcmp(a, "--title") || !strcmp(a, "--compat")) { if (a[2] == 't') title = argv[i + 1]; i++; }
        else if (a[0] == '-') option(a, &o);
        else {
            PIX *pix = pixRead(a);
            if (pix != NULL) pixaAddPix(pixa, process(pix, &o, &res), L_INSERT);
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

/* JPEG recompression with the MRC options (the diskless capture) */
JNIEXPORT jbyteArray JNICALL J(cd)(JNIEnv *env, jclass c, jbyteArray jpeg, jint w, jint h, jobjectArray params) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, jpeg, NULL);
    PIX *pix = pixReadMem((const l_uint8 *)bytes, (*env)->GetArrayLength(env, jpeg));
    (*env)->ReleaseByteArrayElements(env, jpeg, bytes, JNI_ABORT);
    if (pix == NULL) return NULL;
    struct opts o = { 0 };
    int res = 0;
    for (int i = 0; params != NULL && i < (*env)->GetArrayLength(env, params); i++) {
        char *a = jstr(env, (*env)->GetObjectArrayElement(env, params, i));
        if (a) option(a, &o);
        free(a);
    }
    pix = process(pix, &o, &res);
    l_uint8 *data = NULL;
    size_t size = 0;
    jbyteArray out = NULL;
    if (pixWriteMemJpeg(&data, &size, pix, 75, 0) == 0) {
        out = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, out, 0, size, (const jbyte *)data);
    }
    lept_free(data);
    pixDestroy(&pix);
    return out;
}

/* white balance of a Bitmap into another (the Bitmaps go through the leptonica stand-in's own ReadFile and
   WriteFile natives) */
JNIEXPORT jboolean JNICALL J(ea)(JNIEnv *env, jclass c, jobject in, jobject out, jdouble factor, jdouble a, jdouble b) {
    if (in == NULL || out == NULL) return JNI_FALSE;
    jclass rf = (*env)->FindClass(env, "com/googlecode/leptonica/android/ReadFile");
    jclass wf = (*env)->FindClass(env, "com/googlecode/leptonica/android/WriteFile");
    PIX *pix = (PIX *)(intptr_t)(*env)->CallStaticLongMethod(env, rf,
        (*env)->GetStaticMethodID(env, rf, "nativeReadBitmap", "(Landroid/graphics/Bitmap;)J"), in);
    if (pix == NULL) return JNI_FALSE;
    replace(&pix, whiteShift(pix, factor, a, b));
    jboolean ok = (*env)->CallStaticBooleanMethod(env, wf,
        (*env)->GetStaticMethodID(env, wf, "nativeWriteBitmap", "(JLandroid/graphics/Bitmap;)Z"), (jlong)(intptr_t)pix, out);
    pixDestroy(&pix);
    return ok;
}

/* the same white balance as a 3x3 colour matrix (for the camera's GL preview): a gain per channel */
JNIEXPORT jboolean JNICALL J(eb)(JNIEnv *env, jclass c, jdouble factor, jdouble a, jdouble b, jfloatArray m) {
    l_int32 ref[3];
    if (m == NULL || (*env)->GetArrayLength(env, m) < 9 || !whiteRef(factor, a, b, ref)) return JNI_FALSE;
    float gains[9] = { 255.0f / ref[0], 0, 0, 0, 255.0f / ref[1], 0, 0, 0, 255.0f / ref[2] };
    (*env)->SetFloatArrayRegion(env, m, 0, 9, gains);
    return JNI_TRUE;
}

/* background clean: the background made white (leptonica's clean-to-white), blended with the image by
   blend100 percent */
static PIX *clean(PIX *pix, int blend100) {
    PIX *white = pixCleanBackgroundToWhite(pix, NULL, NULL, 1.0, 70, 190);
    if (white && blend100 < 100) replace(&white, pixBlend(pix, white, 0, 0, blend100 / 100.0f));
    return white;
}

/* fills the corrected image and its mask (1 = dark foreground) in place */
JNIEXPORT jboolean JNICALL J(aa)(JNIEnv *env, jclass c, jlong src, jlong corrected, jlong mask, jint blend100) {
    PIX *cleaned = clean((PIX *)(intptr_t)src, blend100), *fg = cleaned ? pixConvertTo1(cleaned, 128) : NULL;
    if (fg == NULL) { pixDestroy(&cleaned); return JNI_FALSE; }
    pixTransferAllData((PIX *)(intptr_t)corrected, &cleaned, 0, 0);
    pixTransferAllData((PIX *)(intptr_t)mask, &fg, 0, 0);
    return JNI_TRUE;
}

/* clean samples: the cleaned image written to each given file */
JNIEXPORT jboolean JNICALL J(ac)(JNIEnv *env, jclass c, jlong src, jstring f1, jstring f2, jstring f3) {
    PIX *cleaned = clean((PIX *)(intptr_t)src, 100);
    jstring files[3] = { f1, f2, f3 };
    int ok = cleaned != NULL;
    for (int i = 0; i < 3 && ok; i++) {
        char *f = jstr(env, files[i]);
        if (f) ok = pixWriteImpliedFormat(f, cleaned, 0, 0) == 0;
        free(f);
    }
    pixDestroy(&cleaned);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* a multi-page TIFF's pages, one output file each; returns the pages written */
JNIEXPORT jint JNICALL J(da)(JNIEnv *env, jclass c, jstring src, jobjectArray outs) {
    char *s = jstr(env, src);
    PIXA *pages = s ? pixaReadMultipageTiff(s) : NULL;
    int n = 0;
    while (pages && n < pixaGetCount(pages) && n < (*env)->GetArrayLength(env, outs)) {
        char *out = jstr(env, (*env)->GetObjectArrayElement(env, outs, n));
        PIX *page = pixaGetPix(pages, n, L_CLONE);
        int ok = out && pixWriteImpliedFormat(out, page, 0, 0) == 0;
        pixDestroy(&page);
        free(out);
        if (!ok) break;
        n++;
    }
    pixaDestroy(&pages);
    free(s);
    return n;
}
