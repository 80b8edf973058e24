/* Stand-in written for this project for libencode (recorder and player over FFmpeg): frames are stored as given, no codec. */
/*
 * Container written by MainActivity.initial/encode/flush/close and read by VideoPlayerTest:
 *   header, 32 bytes:  "MOAV", u32 version (1), u32 width, u32 height, u32 bit_rate,
 *                      u32 frame_count, i64 duration_ms (count and duration are 0 until flush/close)
 *   then one record a frame:  i64 pts_ms (since initial), u32 size, size bytes (the preview frame as given)
 * All numbers in the machine's byte order. The duration is the last frame's pts plus the gap before it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define HEADER_SIZE 32
#define MAX_PACE_MS 1000

static int64_t now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static int write_header(FILE *f, uint32_t w, uint32_t h, uint32_t rate, uint32_t count, int64_t duration) {
    uint32_t v[5] = {1, w, h, rate, count};
    if (fseek(f, 0, SEEK_SET) != 0) return -1;
    if (fwrite("MOAV", 1, 4, f) != 4 || fwrite(v, 4, 5, f) != 5 || fwrite(&duration, 8, 1, f) != 1) return -1;
    return fseek(f, 0, SEEK_END);
}

/* ---------------- recorder: com.example.ffmpegtest.MainActivity ---------------- */

static pthread_mutex_t rec_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *rec_file;
static uint32_t rec_w, rec_h, rec_rate, rec_count;
static int64_t rec_start, rec_last_pts, rec_prev_pts;

static int64_t rec_duration(void) {
    return rec_count == 0 ? 0 : rec_last_pts + (rec_count > 1 ? rec_last_pts - rec_prev_pts : 0);
}

static int rec_close_locked(void) {
    int r = 0;
    if (rec_file == NULL) return -1;
    if (write_header(rec_file, rec_w, rec_h, rec_rate, rec_count, rec_duration()) != 0) r = -1;
    if (fclose(rec_file) != 0) r = -1;
    rec_file = NULL;
    return r;
}

/* Opens a new file (closing one still open); 0 ok, -1 error. */
JNIEXPORT jint JNICALL Java_com_example_ffmpegtest_MainActivity_initial(JNIEnv *env, jobject thiz, jint width,
        jint height, jint bit_rate, jstring fileName) {
    const char *path;
    int r = 0;
    if (fileName == NULL) return -1;
    path = (*env)->GetStringUTFChars(env, fileName, NULL);
    if (path == NULL) return -1;
    pthread_mutex_lock(&rec_lock);
    if (rec_file != NULL) rec_close_locked();
    rec_file = fopen(path, "wb");
    if (rec_file == NULL) {
        r = -1;
    } else {
        rec_w = width; rec_h = height; rec_rate = bit_rate;
        rec_count = 0; rec_last_pts = rec_prev_pts = 0;
        rec_start = now_ms();
        if (write_header(rec_file, rec_w, rec_h, rec_rate, 0, 0) != 0) r = -1;
    }
    pthread_mutex_unlock(&rec_lock);
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    return r;
}

/* Appends one frame stamped with the time since initial; returns the number of frames in the file, -1 on error. */
JNIEXPORT jint JNICALL Java_com_example_ffmpegtest_MainActivity_encode(JNIEnv *env, jobject thiz, jbyteArray buffer) {
    jint r;
    jsize len;
    jbyte *data;
    if (buffer == NULL) return -1;
    len = (*env)->GetArrayLength(env, buffer);
    data = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (data == NULL) return -1;
    pthread_mutex_lock(&rec_lock);
    if (rec_file == NULL) {
        r = -1;
    } else {
        int64_t pts = now_ms() - rec_start;
        uint32_t size = (uint32_t) len;
        if (fwrite(&pts, 8, 1, rec_file) != 1 || fwrite(&size, 4, 1, rec_file) != 1
                || fwrite(data, 1, size, rec_file) != size) {
            r = -1;
        } else {
            rec_prev_pts = rec_count > 0 ? rec_last_pts : pts;
            rec_last_pts = pts;
            r = (jint) ++rec_count;
        }
    }
    pthread_mutex_unlock(&rec_lock);
    (*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
    return r;
}

/* Writes out what is buffered and the header's count and duration so far; 0 ok, -1 when no file is open. */
JNIEXPORT jint JNICALL Java_com_example_ffmpegtest_MainActivity_flush(JNIEnv *env, jobject thiz) {
    int r = -1;
    pthread_mutex_lock(&rec_lock);
    if (rec_file != NULL && write_header(rec_file, rec_w, rec_h, rec_rate, rec_count, rec_duration()) == 0
            && fflush(rec_file) == 0) r = 0;
    pthread_mutex_unlock(&rec_lock);
    return r;
}

/* Finishes the header and closes the file; 0 ok, -1 when no file is open. */
JNIEXPORT jint JNICALL Java_com_example_ffmpegtest_MainActivity_close(JNIEnv *env, jobject thiz) {
    int r;
    pthread_mutex_lock(&rec_lock);
    r = rec_close_locked();
    pthread_mutex_unlock(&rec_lock);
    return r;
}

/* ---------------- player: com.example.ffmpegtest.utils.VideoPlayerTest ---------------- */

static pthread_mutex_t play_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *play_file;
static int64_t *play_pts;    /* pts of each frame */
static long *play_off;       /* file offset of each frame's data */
static uint32_t *play_size;
static int play_n, play_cur;
static int64_t play_duration, play_shown_pts = -1;
static char *play_buf;
static uint32_t play_buf_size;

static void play_close_locked(void) {
    if (play_file != NULL) fclose(play_file);
    free(play_pts); free(play_off); free(play_size); free(play_buf);
    play_file = NULL; play_pts = NULL; play_off = NULL; play_size = NULL; play_buf = NULL;
    play_n = play_cur = 0; play_duration = 0; play_shown_pts = -1; play_buf_size = 0;
}

/* Indexes the frames of a recorded file. Files left unfinished (no count in the header) are scanned as far as whole records go. */
static int play_open_locked(const char *path) {
    char magic[4];
    uint32_t v[5];
    int64_t duration, pts;
    uint32_t size;
    int cap = 64;
    play_file = fopen(path, "rb");
    if (play_file == NULL) return -1;
    if (fread(magic, 1, 4, play_file) != 4 || memcmp(magic, "MOAV", 4) != 0 || fread(v, 4, 5, play_file) != 5
            || fread(&duration, 8, 1, play_file) != 1) return -1;
    play_pts = malloc(cap * sizeof *play_pts);
    play_off = malloc(cap * sizeof *play_off);
    play_size = malloc(cap * sizeof *play_size);
    if (play_pts == NULL || play_off == NULL || play_size == NULL) return -1;
    while (fread(&pts, 8, 1, play_file) == 1 && fread(&size, 4, 1, play_file) == 1) {
        long off = ftell(play_file);
        if (fseek(play_file, size, SEEK_CUR) != 0) break;
        if (play_n == cap) {
            cap *= 2;
            play_pts = realloc(play_pts, cap * sizeof *play_pts);
            play_off = realloc(play_off, cap * sizeof *play_off);
            play_size = realloc(play_size, cap * sizeof *play_size);
            if (play_pts == NULL || play_off == NULL || play_size == NULL) return -1;
        }
        play_pts[play_n] = pts; play_off[play_n] = off; play_size[play_n] = size;
        play_n++;
    }
    /* a truncated last record ends the file */
    fseek(play_file, 0, SEEK_END);
    if (play_n > 0 && play_off[play_n - 1] + (long) play_size[play_n - 1] > ftell(play_file)) play_n--;
    if (duration <= 0 && play_n > 0)
        duration = play_pts[play_n - 1] + (play_n > 1 ? play_pts[play_n - 1] - play_pts[play_n - 2] : 0);
    play_duration = duration;
    return 0;
}

/* Opens a file for playing; returns its duration in microseconds (0: nothing to play), -1 when it can't be read. */
JNIEXPORT jint JNICALL Java_com_example_ffmpegtest_utils_VideoPlayerTest_init(JNIEnv *env, jobject thiz, jstring path,
        jobject surface) {
    const char *p;
    jint r;
    if (path == NULL) return -1;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return -1;
    pthread_mutex_lock(&play_lock);
    play_close_locked();
    if (play_open_locked(p) != 0) {
        play_close_locked();
        r = -1;
    } else {
        int64_t us = play_duration * 1000;
        r = (jint) (us > 0x7fffffff ? 0x7fffffff : us);
    }
    pthread_mutex_unlock(&play_lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r;
}

/*
 * Shows the next frame: waits the frame's gap after the one shown before (at most 1 s), reads its
 * data (the surface is not drawn on) and returns its pts in ms; at the end it returns the duration in ms.
 */
JNIEXPORT jint JNICALL Java_com_example_ffmpegtest_utils_VideoPlayerTest_render(JNIEnv *env, jobject thiz,
        jobject surface) {
    int64_t wait = 0, pts;
    pthread_mutex_lock(&play_lock);
    if (play_cur >= play_n) {
        pts = play_duration;
        pthread_mutex_unlock(&play_lock);
        return (jint) pts;
    }
    if (play_shown_pts >= 0) wait = play_pts[play_cur] - play_shown_pts;
    pthread_mutex_unlock(&play_lock);
    if (wait > 0) usleep((useconds_t) (wait > MAX_PACE_MS ? MAX_PACE_MS : wait) * 1000);
    pthread_mutex_lock(&play_lock);
    if (play_cur >= play_n) {
        pts = play_duration;
    } else {
        uint32_t size = play_size[play_cur];
        if (size > play_buf_size) {
            char *b = realloc(play_buf, size);
            if (b != NULL) { play_buf = b; play_buf_size = size; }
        }
        if (size <= play_buf_size && fseek(play_file, play_off[play_cur], SEEK_SET) == 0)
            fread(play_buf, 1, size, play_file);
        pts = play_pts[play_cur++];
        play_shown_pts = pts;
    }
    pthread_mutex_unlock(&play_lock);
    return (jint) pts;
}

/* Seconds of a time that render returned. */
JNIEXPORT jint JNICALL Java_com_example_ffmpegtest_utils_VideoPlayerTest_gettime(JNIEnv *env, jobject thiz,
        jint pts_ms) {
    return pts_ms / 1000;
}

/* Goes to the first frame at or after the given second. */
JNIEXPORT void JNICALL Java_com_example_ffmpegtest_utils_VideoPlayerTest_seekframe(JNIEnv *env, jobject thiz,
        jint second) {
    int i = 0;
    pthread_mutex_lock(&play_lock);
    while (i < play_n && play_pts[i] < (int64_t) second * 1000) i++;
    play_cur = i;
    play_shown_pts = -1;
    pthread_mutex_unlock(&play_lock);
}

JNIEXPORT void JNICALL Java_com_example_ffmpegtest_utils_VideoPlayerTest_close(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&play_lock);
    play_close_locked();
    pthread_mutex_unlock(&play_lock);
}
