/*
 * Stand-in for the terminal's serial barcode scanner driver (libscanner), not the device's own
 * driver. The serial line is the file named by the Java system property scanner.port: each line
 * is one scanned code. The position read so far is kept across close and re-open while the path
 * stays the same, so each code is delivered once, as on a serial line.
 * Only the natives that the Java code calls are here.
 */
#include <jni.h>
#include <fcntl.h>
#include <limits.h>
#include <string.h>
#include <unistd.h>

static int fd = -1;
static off_t offset;
static char port[PATH_MAX];

JNIEXPORT jint JNICALL Java_com_zenrador_scanner_SerialScannerNativeMethod_initDevice(JNIEnv *env, jclass c)
{
    if (fd >= 0)
        return fd;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "scanner.port"));
    if (value == NULL)
        return -1;
    const char *path = (*env)->GetStringUTFChars(env, value, NULL);
    if (strcmp(path, port) != 0) {
        strncpy(port, path, sizeof port - 1);
        offset = 0;
    }
    (*env)->ReleaseStringUTFChars(env, value, path);
    fd = open(port, O_RDONLY);
    return fd;
}

/* The next complete line without its line ending, or null when none has come yet. */
JNIEXPORT jstring JNICALL Java_com_zenrador_scanner_SerialScannerNativeMethod_readValue(JNIEnv *env, jclass c)
{
    char buf[4096];
    ssize_t n = fd < 0 ? -1 : pread(fd, buf, sizeof buf - 1, offset);
    if (n <= 0)
        return NULL;
    char *end = memchr(buf, '\n', n);
    if (end == NULL)
        return NULL;
    offset += end - buf + 1;
    if (end > buf && end[-1] == '\r')
        end--;
    *end = '\0';
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_com_zenrador_scanner_SerialScannerNativeMethod_uinitDevice(JNIEnv *env, jclass c)
{
    if (fd < 0)
        return -1;
    int ret = close(fd);
    fd = -1;
    return ret;
}
