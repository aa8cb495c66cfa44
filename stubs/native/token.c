/*
 * Stand-in for the app's token library libnethospital.so (not in the first commit), loaded by
 * MyApplication with System.loadLibrary("nethospital"). BaseRequest.getToken(time) returns the
 * FNV-1a 64-bit hash of a fixed key followed by the time string, as 16 upper-case hex digits.
 * The server stand-in (stubs/server, Token.java) computes the same value to check each request.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static const char TOKEN_KEY[] = "nethospital-stub-key:";

static uint64_t fnv1a(uint64_t hash, const unsigned char *bytes)
{
    for (; *bytes; bytes++) {
        hash ^= *bytes;
        hash *= 1099511628211ULL;
    }
    return hash;
}

JNIEXPORT jstring JNICALL
Java_com_rendaro_nethospital_net_BaseRequest_getToken(JNIEnv *env, jclass clazz, jstring time)
{
    uint64_t hash = fnv1a(14695981039346656037ULL, (const unsigned char *) TOKEN_KEY);
    char out[17];
    (void) clazz;
    if (time != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, time, NULL);
        if (chars == NULL) {
            return NULL; /* OutOfMemoryError is pending */
        }
        hash = fnv1a(hash, (const unsigned char *) chars);
        (*env)->ReleaseStringUTFChars(env, time, chars);
    }
    snprintf(out, sizeof out, "%016llX", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, out);
}
