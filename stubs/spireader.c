/*
 * Stand-in for the terminal's PH663 reader driver (libspireader), not the device's own driver.
 * The card on the reader is the text file named by the Java system property ph663.card, read at
 * each InitDevice; no such file means no card. One entry a line:
 *   uid <hex>                  4 or 7 bytes
 *   ats <hex>                  the card is a CPU card (ISO 14443-4) with this ATS
 *   block <n> <32 hex digits>  a MIFARE Classic 1K block, 0 to 63
 * Blocks not given are zero; trailers not given hold key A and key B FF..FF, access bits FF 07 80 69.
 * Writes stay in memory. Only the natives that the Java code calls are here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define BLOCKS 64

static int present, uid_len, ats_len, auth_sector = -1;
static unsigned char uid[10], ats[32], blocks[BLOCKS][16];

static int parse_hex(const char *s, unsigned char *out, int max)
{
    int n = 0;
    while (n < max && s[2 * n] && s[2 * n + 1] && sscanf(s + 2 * n, "%2hhx", &out[n]) == 1)
        n++;
    return n;
}

static void load_card(JNIEnv *env)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "ph663.card"));
    present = uid_len = ats_len = 0;
    auth_sector = -1;
    if (value == NULL)
        return;
    const char *path = (*env)->GetStringUTFChars(env, value, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, value, path);
    if (f == NULL)
        return;
    memset(blocks, 0, sizeof blocks);
    for (int s = 0; s < BLOCKS / 4; s++) {
        unsigned char *t = blocks[s * 4 + 3];
        memset(t, 0xFF, 16);
        t[6] = 0xFF; t[7] = 0x07; t[8] = 0x80; t[9] = 0x69;
    }
    char line[256], hex[200];
    int n;
    while (fgets(line, sizeof line, f)) {
        if (sscanf(line, "uid %199s", hex) == 1)
            uid_len = parse_hex(hex, uid, sizeof uid);
        else if (sscanf(line, "ats %199s", hex) == 1)
            ats_len = parse_hex(hex, ats, sizeof ats);
        else if (sscanf(line, "block %d %199s", &n, hex) == 2 && n >= 0 && n < BLOCKS)
            parse_hex(hex, blocks[n], 16);
    }
    fclose(f);
    present = uid_len > 0;
}

/* The block number when its sector is the one last authenticated, or -1. */
static int authenticated(jbyte blk)
{
    int b = blk & 0xFF;
    return b < BLOCKS && b / 4 == auth_sector ? b : -1;
}

JNIEXPORT jbyte JNICALL Java_com_zenrador_icreader_Ph663NativeMethod_InitializeSystem(JNIEnv *env, jclass c)
{
    return 1;
}

JNIEXPORT jbyte JNICALL Java_com_zenrador_icreader_Ph663NativeMethod_InitDevice(JNIEnv *env, jclass c)
{
    load_card(env);
    return 0;
}

JNIEXPORT jbyte JNICALL Java_com_zenrador_icreader_Ph663NativeMethod_PiccRequest(JNIEnv *env, jclass c, jbyte mode, jbyteArray atq)
{
    if (!present)
        return 1;
    jbyte a[2] = { uid_len == 4 ? 0x04 : 0x44, 0x00 };
    (*env)->SetByteArrayRegion(env, atq, 0, 2, a);
    auth_sector = -1;
    return 0;
}

JNIEXPORT jbyte JNICALL Java_com_zenrador_icreader_Ph663NativeMethod_PiccAnticollSelect(JNIEnv *env, jclass c, jbyteArray len, jbyteArray out, jbyteArray sak)
{
    if (!present)
        return 1;
    jbyte l = uid_len, s = ats_len ? 0x20 : 0x08;
    int room = (*env)->GetArrayLength(env, out);
    (*env)->SetByteArrayRegion(env, len, 0, 1, &l);
    (*env)->SetByteArrayRegion(env, out, 0, uid_len < room ? uid_len : room, (jbyte *) uid);
    (*env)->SetByteArrayRegion(env, sak, 0, 1, &s);
    return 0;
}

JNIEXPORT jbyte JNICALL Java_com_zenrador_icreader_Ph663NativeMethod_PiccAuthState(JNIEnv *env, jclass c, jbyte blk, jbyte keyType, jbyte sector, jbyteArray key)
{
    int b = blk & 0xFF, offset = (keyType & 0xFF) == 0x60 ? 0 : (keyType & 0xFF) == 0x61 ? 10 : -1;
    unsigned char k[6];
    auth_sector = -1;
    if (!present || b >= BLOCKS || offset < 0 || (*env)->GetArrayLength(env, key) < 6)
        return 1;
    (*env)->GetByteArrayRegion(env, key, 0, 6, (jbyte *) k);
    if (memcmp(k, blocks[b | 3] + offset, 6) != 0)
        return 1;
    auth_sector = b / 4;
    return 0;
}

JNIEXPORT jbyte JNICALL Java_com_zenrador_icreader_Ph663NativeMethod_PiccRead(JNIEnv *env, jclass c, jbyte blk, jbyteArray out)
{
    int b = authenticated(blk);
    if (b < 0 || (*env)->GetArrayLength(env, out) < 16)
        return 1;
    (*env)->SetByteArrayRegion(env, out, 0, 16, (jbyte *) blocks[b]);
    return 0;
}

JNIEXPORT jbyte JNICALL Java_com_zenrador_icreader_Ph663NativeMethod_PiccWrite(JNIEnv *env, jclass c, jbyte blk, jbyteArray data)
{
    int b = authenticated(blk);
    if (b < 0 || (*env)->GetArrayLength(env, data) < 16)
        return 1;
    (*env)->GetByteArrayRegion(env, data, 0, 16, (jbyte *) blocks[b]);
    return 0;
}

JNIEXPORT jbyte JNICALL Java_com_zenrador_icreader_Ph663NativeMethod_ISO14443A_1Rst(JNIEnv *env, jclass c, jbyteArray len, jbyteArray out)
{
    if (!present || ats_len == 0)
        return 1;
    jbyte l = ats_len;
    int room = (*env)->GetArrayLength(env, out);
    (*env)->SetByteArrayRegion(env, len, 0, 1, &l);
    (*env)->SetByteArrayRegion(env, out, 0, ats_len < room ? ats_len : room, (jbyte *) ats);
    return 0;
}

/* GET CHALLENGE (INS 84) answers Le random bytes and 90 00; any other instruction 6D 00. */
JNIEXPORT jbyte JNICALL Java_com_zenrador_icreader_Ph663NativeMethod_ISO14443_1COS(JNIEnv *env, jclass c, jint len, jbyteArray cmd, jbyteArray rsp)
{
    jbyte apdu[5], out[258];
    int n = 0;
    if (!present || ats_len == 0)
        return 0;
    (*env)->GetByteArrayRegion(env, cmd, 0, len < 5 ? len : 5, apdu);
    if (len >= 5 && (apdu[1] & 0xFF) == 0x84) {
        static int seeded;
        if (!seeded++)
            srand((unsigned) time(NULL));
        for (; n < (apdu[4] & 0xFF); n++)
            out[n] = (jbyte) rand();
        out[n++] = (jbyte) 0x90;
        out[n++] = 0x00;
    } else {
        out[n++] = 0x6D;
        out[n++] = 0x00;
    }
    (*env)->SetByteArrayRegion(env, rsp, 0, n, out);
    return (jbyte) n;
}
