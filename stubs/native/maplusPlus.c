/*
 * Stand-in for the voice library libmaplusPlus: the JNI natives of
 * jp.co.cysaren.maplusPlus.maplusvoice.MaplusVoiceCtrl. It reads the voice files of a skin
 * (skinNNNN/sound/voice.dat for guide lines, kind 1, and info.dat for info lines, kind 0) and
 * hands out the stored WAV sounds and "<animCode>,<text>" texts by kind, id and variant.
 *
 * File format of voice.dat and info.dat (all numbers little-endian):
 *
 *   offset 0   char[4]  magic "MPVD"
 *   offset 4   uint32   format version, 1
 *   offset 8   uint32   number of entries N
 *   offset 12  N entries of 20 bytes each:
 *                int32   id          voice id (guide cue id or info id)
 *                uint32  wavOffset   byte offset of the sound from the start of the file
 *                uint32  wavSize     size of the sound, a whole WAV file: 44-byte header
 *                                    ("RIFF", "WAVE", "fmt " of 16 bytes, PCM, mono, 22050 Hz,
 *                                    16 bit, "data" with wavSize - 44 bytes of samples)
 *                uint32  textOffset  byte offset of the text
 *                uint32  textSize    size of the text: UTF-8 "<animCode>,<text>", no terminator
 *   then the sounds and texts the entries point to.
 *
 * Several entries may carry the same id: they are the variants of that id, numbered 0, 1, 2, ...
 * in the order of the table. A file that breaks any rule above is refused as a whole.
 *
 * Results: MvSetVoiceFile gives 0 when both files were read (the previous setting stays when
 * one of them fails: -1 cannot read, -2 bad format); MvGetVoiceFileSetting the voice id of the
 * last successful MvSetVoiceFile (-1 before one); MvGetVoiceDataCnt the number of variants of an
 * id; MvGetVoiceDataSize the size of its largest WAV (0 = no such id), which is the buffer size
 * the caller allocates; MvGetVoiceData copies one variant's WAV and returns its size in bytes
 * (the caller plays that many bytes, header included), or -13 when there is no such variant and
 * -3 when the buffer is too small; MvGetTextDataSize / MvGetTextData the same for the text
 * (0 = no text).
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MV_OK           0
#define MV_ERR_READ    (-1)
#define MV_ERR_FORMAT  (-2)
#define MV_ERR_BUFFER  (-3)
#define MV_ERR_NODATA  (-13)

#define MV_KIND_INFO    0
#define MV_KIND_GUIDE   1

#define MV_HEADER_SIZE  12
#define MV_ENTRY_SIZE   20
#define MV_WAV_HEADER   44

typedef struct {
    int32_t id;
    uint32_t wavOffset;
    uint32_t wavSize;
    uint32_t textOffset;
    uint32_t textSize;
} MvEntry;

typedef struct {
    unsigned char *data;
    size_t length;
    uint32_t count;
    MvEntry *entries;
} MvFile;

static pthread_mutex_t mvLock = PTHREAD_MUTEX_INITIALIZER;
static MvFile mvFiles[2];          /* [MV_KIND_INFO], [MV_KIND_GUIDE] */
static int mvVoiceId = -1;

static uint32_t readU32(const unsigned char *p)
{
    return (uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16) | ((uint32_t) p[3] << 24);
}

static uint16_t readU16(const unsigned char *p)
{
    return (uint16_t) (p[0] | (p[1] << 8));
}

static void freeFile(MvFile *file)
{
    free(file->data);
    free(file->entries);
    memset(file, 0, sizeof(*file));
}

/* True when [offset, offset + size) lies inside a file of the given length. */
static int inside(uint32_t offset, uint32_t size, size_t length)
{
    return (uint64_t) offset + size <= length;
}

static int checkWav(const unsigned char *wav, uint32_t size)
{
    if (size < MV_WAV_HEADER) {
        return 0;
    }
    return memcmp(wav, "RIFF", 4) == 0
        && readU32(wav + 4) == size - 8
        && memcmp(wav + 8, "WAVE", 4) == 0
        && memcmp(wav + 12, "fmt ", 4) == 0
        && readU32(wav + 16) == 16
        && readU16(wav + 20) == 1          /* PCM */
        && readU16(wav + 22) == 1          /* mono */
        && readU32(wav + 24) == 22050
        && readU32(wav + 28) == 22050 * 2  /* byte rate */
        && readU16(wav + 32) == 2          /* block align */
        && readU16(wav + 34) == 16
        && memcmp(wav + 36, "data", 4) == 0
        && readU32(wav + 40) == size - MV_WAV_HEADER;
}

static int loadFile(const char *path, MvFile *out)
{
    MvFile file;
    FILE *fp;
    long length;
    uint32_t i;

    memset(&file, 0, sizeof(file));
    fp = fopen(path, "rb");
    if (fp == NULL) {
        return MV_ERR_READ;
    }
    if (fseek(fp, 0, SEEK_END) != 0 || (length = ftell(fp)) < 0 || fseek(fp, 0, SEEK_SET) != 0) {
        fclose(fp);
        return MV_ERR_READ;
    }
    file.length = (size_t) length;
    file.data = malloc(file.length > 0 ? file.length : 1);
    if (file.data == NULL || fread(file.data, 1, file.length, fp) != file.length) {
        fclose(fp);
        freeFile(&file);
        return MV_ERR_READ;
    }
    fclose(fp);

    if (file.length < MV_HEADER_SIZE || memcmp(file.data, "MPVD", 4) != 0 || readU32(file.data + 4) != 1) {
        freeFile(&file);
        return MV_ERR_FORMAT;
    }
    file.count = readU32(file.data + 8);
    if ((uint64_t) MV_HEADER_SIZE + (uint64_t) file.count * MV_ENTRY_SIZE > file.length) {
        freeFile(&file);
        return MV_ERR_FORMAT;
    }
    file.entries = calloc(file.count > 0 ? file.count : 1, sizeof(MvEntry));
    if (file.entries == NULL) {
        freeFile(&file);
        return MV_ERR_READ;
    }
    for (i = 0; i < file.count; i++) {
        const unsigned char *p = file.data + MV_HEADER_SIZE + (size_t) i * MV_ENTRY_SIZE;
        MvEntry *e = &file.entries[i];
        e->id = (int32_t) readU32(p);
        e->wavOffset = readU32(p + 4);
        e->wavSize = readU32(p + 8);
        e->textOffset = readU32(p + 12);
        e->textSize = readU32(p + 16);
        if (!inside(e->wavOffset, e->wavSize, file.length)
                || !inside(e->textOffset, e->textSize, file.length)
                || !checkWav(file.data + e->wavOffset, e->wavSize)) {
            freeFile(&file);
            return MV_ERR_FORMAT;
        }
    }
    *out = file;
    return MV_OK;
}

static const MvFile *fileOf(int kind)
{
    if (kind != MV_KIND_INFO && kind != MV_KIND_GUIDE) {
        return NULL;
    }
    return &mvFiles[kind];
}

/* The variant'th entry with this id, or NULL. */
static const MvEntry *findEntry(int kind, int id, int variant)
{
    const MvFile *file = fileOf(kind);
    uint32_t i;
    int seen = 0;

    if (file == NULL || variant < 0) {
        return NULL;
    }
    for (i = 0; i < file->count; i++) {
        if (file->entries[i].id == id) {
            if (seen == variant) {
                return &file->entries[i];
            }
            seen++;
        }
    }
    return NULL;
}

/* A Java char[] path (UTF-16) as a NUL-terminated UTF-8 string; the caller frees it. */
static char *pathOf(JNIEnv *env, jcharArray chars)
{
    jsize n, i;
    jchar *src;
    char *dst, *q;

    if (chars == NULL) {
        return NULL;
    }
    n = (*env)->GetArrayLength(env, chars);
    src = (*env)->GetCharArrayElements(env, chars, NULL);
    if (src == NULL) {
        return NULL;
    }
    dst = malloc((size_t) n * 3 + 1);
    if (dst != NULL) {
        q = dst;
        for (i = 0; i < n; i++) {
            uint32_t c = src[i];
            if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n && src[i + 1] >= 0xDC00 && src[i + 1] <= 0xDFFF) {
                c = 0x10000 + ((c - 0xD800) << 10) + (src[i + 1] - 0xDC00);
                i++;
            }
            if (c < 0x80) {
                *q++ = (char) c;
            } else if (c < 0x800) {
                *q++ = (char) (0xC0 | (c >> 6));
                *q++ = (char) (0x80 | (c & 0x3F));
            } else if (c < 0x10000) {
                *q++ = (char) (0xE0 | (c >> 12));
                *q++ = (char) (0x80 | ((c >> 6) & 0x3F));
                *q++ = (char) (0x80 | (c & 0x3F));
            } else {
                *q++ = (char) (0xF0 | (c >> 18));
                *q++ = (char) (0x80 | ((c >> 12) & 0x3F));
                *q++ = (char) (0x80 | ((c >> 6) & 0x3F));
                *q++ = (char) (0x80 | (c & 0x3F));
            }
        }
        *q = '\0';
    }
    (*env)->ReleaseCharArrayElements(env, chars, src, JNI_ABORT);
    return dst;
}

JNIEXPORT jint JNICALL
Java_jp_co_cysaren_maplusPlus_maplusvoice_MaplusVoiceCtrl_MvInitialize(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return MV_OK;
}

JNIEXPORT jint JNICALL
Java_jp_co_cysaren_maplusPlus_maplusvoice_MaplusVoiceCtrl_MvFinalize(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&mvLock);
    freeFile(&mvFiles[MV_KIND_INFO]);
    freeFile(&mvFiles[MV_KIND_GUIDE]);
    mvVoiceId = -1;
    pthread_mutex_unlock(&mvLock);
    return MV_OK;
}

JNIEXPORT jint JNICALL
Java_jp_co_cysaren_maplusPlus_maplusvoice_MaplusVoiceCtrl_MvSetVoiceFile(JNIEnv *env, jobject thiz,
        jint voiceId, jcharArray voiceFile, jcharArray infoFile)
{
    char *voicePath = pathOf(env, voiceFile);
    char *infoPath = pathOf(env, infoFile);
    MvFile guide, info;
    int ret;

    (void) thiz;
    memset(&guide, 0, sizeof(guide));
    memset(&info, 0, sizeof(info));
    if (voicePath == NULL || infoPath == NULL) {
        ret = MV_ERR_READ;
    } else {
        ret = loadFile(voicePath, &guide);
        if (ret == MV_OK) {
            ret = loadFile(infoPath, &info);
            if (ret != MV_OK) {
                freeFile(&guide);
            }
        }
    }
    free(voicePath);
    free(infoPath);

    if (ret == MV_OK) {
        pthread_mutex_lock(&mvLock);
        freeFile(&mvFiles[MV_KIND_GUIDE]);
        freeFile(&mvFiles[MV_KIND_INFO]);
        mvFiles[MV_KIND_GUIDE] = guide;
        mvFiles[MV_KIND_INFO] = info;
        mvVoiceId = voiceId;
        pthread_mutex_unlock(&mvLock);
    }
    return ret;
}

JNIEXPORT jint JNICALL
Java_jp_co_cysaren_maplusPlus_maplusvoice_MaplusVoiceCtrl_MvGetVoiceFileSetting(JNIEnv *env, jobject thiz)
{
    int id;

    (void) env; (void) thiz;
    pthread_mutex_lock(&mvLock);
    id = mvVoiceId;
    pthread_mutex_unlock(&mvLock);
    return id;
}

JNIEXPORT jint JNICALL
Java_jp_co_cysaren_maplusPlus_maplusvoice_MaplusVoiceCtrl_MvGetVoiceDataCnt(JNIEnv *env, jobject thiz,
        jint kind, jint id)
{
    int count = 0;

    (void) env; (void) thiz;
    pthread_mutex_lock(&mvLock);
    while (findEntry(kind, id, count) != NULL) {
        count++;
    }
    pthread_mutex_unlock(&mvLock);
    return count;
}

JNIEXPORT jint JNICALL
Java_jp_co_cysaren_maplusPlus_maplusvoice_MaplusVoiceCtrl_MvGetVoiceDataSize(JNIEnv *env, jobject thiz,
        jint kind, jint id)
{
    const MvEntry *e;
    uint32_t size = 0;
    int variant;

    (void) env; (void) thiz;
    pthread_mutex_lock(&mvLock);
    for (variant = 0; (e = findEntry(kind, id, variant)) != NULL; variant++) {
        if (e->wavSize > size) {
            size = e->wavSize;
        }
    }
    pthread_mutex_unlock(&mvLock);
    return (jint) size;
}

JNIEXPORT jint JNICALL
Java_jp_co_cysaren_maplusPlus_maplusvoice_MaplusVoiceCtrl_MvGetVoiceData(JNIEnv *env, jobject thiz,
        jint kind, jint id, jint variant, jbyteArray buffer, jint size)
{
    const MvEntry *e;
    jint ret;

    (void) thiz;
    pthread_mutex_lock(&mvLock);
    e = findEntry(kind, id, variant);
    if (e == NULL) {
        ret = MV_ERR_NODATA;
    } else if (buffer == NULL || size < 0 || (uint32_t) size < e->wavSize
            || (uint32_t) (*env)->GetArrayLength(env, buffer) < e->wavSize) {
        ret = MV_ERR_BUFFER;
    } else {
        (*env)->SetByteArrayRegion(env, buffer, 0, (jsize) e->wavSize,
                (const jbyte *) (fileOf(kind)->data + e->wavOffset));
        ret = (jint) e->wavSize;
    }
    pthread_mutex_unlock(&mvLock);
    return ret;
}

JNIEXPORT jint JNICALL
Java_jp_co_cysaren_maplusPlus_maplusvoice_MaplusVoiceCtrl_MvGetTextDataSize(JNIEnv *env, jobject thiz,
        jint kind, jint id, jint variant)
{
    const MvEntry *e;
    jint ret;

    (void) env; (void) thiz;
    pthread_mutex_lock(&mvLock);
    e = findEntry(kind, id, variant);
    ret = (e == NULL) ? 0 : (jint) e->textSize;
    pthread_mutex_unlock(&mvLock);
    return ret;
}

JNIEXPORT jint JNICALL
Java_jp_co_cysaren_maplusPlus_maplusvoice_MaplusVoiceCtrl_MvGetTextData(JNIEnv *env, jobject thiz,
        jint kind, jint id, jint variant, jbyteArray buffer, jint size)
{
    const MvEntry *e;
    jint ret;
    uint32_t n;

    (void) thiz;
    pthread_mutex_lock(&mvLock);
    e = findEntry(kind, id, variant);
    if (e == NULL) {
        ret = 0;
    } else if (buffer == NULL || size < 0) {
        ret = MV_ERR_BUFFER;
    } else {
        /* Copies as much of the text as the buffer holds. */
        n = e->textSize;
        if ((uint32_t) size < n) {
            n = (uint32_t) size;
        }
        if ((uint32_t) (*env)->GetArrayLength(env, buffer) < n) {
            n = (uint32_t) (*env)->GetArrayLength(env, buffer);
        }
        (*env)->SetByteArrayRegion(env, buffer, 0, (jsize) n,
                (const jbyte *) (fileOf(kind)->data + e->textOffset));
        ret = (jint) n;
    }
    pthread_mutex_unlock(&mvLock);
    return ret;
}
