/* Stand-in written for this project for libbsdiff: bspatch hands the work to the bspatch program (Debian package bsdiff). */
#include <jni.h>
#include <errno.h>
#include <spawn.h>
#include <stdio.h>
#include <sys/types.h>
#include <sys/wait.h>

extern char **environ;

/* Runs "bspatch old new patch"; returns its exit status (0: the new file is written), -1 when it could not run. */
JNIEXPORT jint JNICALL Java_com_example_upgradetest_utils_BsPatch_bspatch(JNIEnv *env, jclass cls, jstring oldapk,
        jstring newapk, jstring patch) {
    const char *o, *n, *p;
    pid_t pid;
    int status, r = -1;
    if (oldapk == NULL || newapk == NULL || patch == NULL) return -1;
    o = (*env)->GetStringUTFChars(env, oldapk, NULL);
    n = (*env)->GetStringUTFChars(env, newapk, NULL);
    p = (*env)->GetStringUTFChars(env, patch, NULL);
    if (o && n && p) {
        char *argv[] = {"bspatch", (char *) o, (char *) n, (char *) p, NULL};
        int e = posix_spawnp(&pid, "bspatch", NULL, NULL, argv, environ);
        if (e != 0) {
            fprintf(stderr, "bspatch: cannot run: %d\n", e);
        } else {
            pid_t w;
            while ((w = waitpid(pid, &status, 0)) < 0 && errno == EINTR) {
            }
            if (w == pid && WIFEXITED(status)) r = WEXITSTATUS(status);
        }
    }
    if (o) (*env)->ReleaseStringUTFChars(env, oldapk, o);
    if (n) (*env)->ReleaseStringUTFChars(env, newapk, n);
    if (p) (*env)->ReleaseStringUTFChars(env, patch, p);
    return r;
}
