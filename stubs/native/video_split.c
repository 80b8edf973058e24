/* Stand-in written for this project for libvideo_split: splits a file into numbered parts and joins them again. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BUF_SIZE 65536

/*
 * Part n's name: the pattern with its one "%d" replaced by n ("%%" gives "%"); NULL for a pattern
 * with no "%d", more than one, or any other "%".
 */
static char *part_name(const char *pattern, int n) {
    char num[16];
    size_t len = strlen(pattern), k = 0;
    int found = 0;
    const char *p;
    char *out = malloc(len + sizeof num);
    if (out == NULL) return NULL;
    snprintf(num, sizeof num, "%d", n);
    for (p = pattern; *p; p++) {
        if (*p != '%') { out[k++] = *p; continue; }
        if (p[1] == '%') { out[k++] = '%'; p++; continue; }
        if (p[1] == 'd' && !found) { strcpy(out + k, num); k += strlen(num); found = 1; p++; continue; }
        free(out);
        return NULL;
    }
    out[k] = 0;
    if (!found) { free(out); return NULL; }
    return out;
}

/* Copies up to n bytes (all when n < 0) from in to out; 0 ok, -1 on a write error or a short read of n bytes. */
static int copy(FILE *in, FILE *out, long n) {
    char *buf = malloc(BUF_SIZE);
    int r = buf == NULL ? -1 : 0;
    while (r == 0 && n != 0) {
        size_t want = n < 0 || n > BUF_SIZE ? BUF_SIZE : (size_t) n;
        size_t got = fread(buf, 1, want, in);
        if (got == 0) {
            if (n > 0) r = -1;
            break;
        }
        if (fwrite(buf, 1, got, out) != got) r = -1;
        if (n > 0) n -= (long) got;
    }
    free(buf);
    return r;
}

/*
 * Splits the file into count parts named by the pattern with the numbers 1..count: each part holds
 * ceil(size / count) bytes (as far as the file goes), the last one the rest.
 */
JNIEXPORT void JNICALL Java_com_example_video_1split_utils_FileSplitUtils_diff(JNIEnv *env, jclass cls,
        jstring source, jstring pattern, jint count) {
    const char *src, *pat;
    FILE *in;
    long size, part, left;
    int i;
    if (source == NULL || pattern == NULL || count <= 0) return;
    src = (*env)->GetStringUTFChars(env, source, NULL);
    pat = (*env)->GetStringUTFChars(env, pattern, NULL);
    in = src && pat ? fopen(src, "rb") : NULL;
    if (in != NULL && fseek(in, 0, SEEK_END) == 0 && (size = ftell(in)) >= 0 && fseek(in, 0, SEEK_SET) == 0) {
        part = (size + count - 1) / count;
        left = size;
        for (i = 1; i <= count; i++) {
            char *name = part_name(pat, i);
            FILE *out = name ? fopen(name, "wb") : NULL;
            long n = i < count && part < left ? part : left;
            int bad = out == NULL || copy(in, out, n) != 0;
            left -= n;
            if (out != NULL && fclose(out) != 0) bad = 1;
            if (bad) fprintf(stderr, "video_split: cannot write part %d of %s\n", i, src);
            free(name);
            if (bad) break;
        }
    } else {
        fprintf(stderr, "video_split: cannot read %s\n", src ? src : "(null)");
    }
    if (in != NULL) fclose(in);
    if (src) (*env)->ReleaseStringUTFChars(env, source, src);
    if (pat) (*env)->ReleaseStringUTFChars(env, pattern, pat);
}

/* Joins the parts 1..count named by the pattern, in order, into the target file. */
JNIEXPORT void JNICALL Java_com_example_video_1split_utils_FileSplitUtils_patch(JNIEnv *env, jclass cls,
        jstring pattern, jint count, jstring target) {
    const char *pat, *dst;
    FILE *out;
    int i;
    if (pattern == NULL || target == NULL || count <= 0) return;
    pat = (*env)->GetStringUTFChars(env, pattern, NULL);
    dst = (*env)->GetStringUTFChars(env, target, NULL);
    out = pat && dst ? fopen(dst, "wb") : NULL;
    if (out == NULL) {
        fprintf(stderr, "video_split: cannot write %s\n", dst ? dst : "(null)");
    } else {
        for (i = 1; i <= count; i++) {
            char *name = part_name(pat, i);
            FILE *in = name ? fopen(name, "rb") : NULL;
            int bad = in == NULL || copy(in, out, -1) != 0;
            if (in != NULL) fclose(in);
            if (bad) fprintf(stderr, "video_split: cannot add part %d to %s\n", i, dst);
            free(name);
            if (bad) break;
        }
        fclose(out);
    }
    if (pat) (*env)->ReleaseStringUTFChars(env, pattern, pat);
    if (dst) (*env)->ReleaseStringUTFChars(env, target, dst);
}
