/*
 * Stand-in for the gallery's native library "gallery_fileextender" (outside code that can't be had),
 * loaded by com.oplus.gallery.foundation.fileaccess.extension.FileExtendedContainer. It implements the
 * native calls the app makes, over this container format (all integers little-endian):
 *   original bytes | blocks: (u32 nameLen, name, u32 dataLen, data)* | u32 tagLen, tag |
 *   u32 blockCount | u64 originalLength | "GFEXTCN1"
 * Edits are kept in memory from nativeBeginWrite and written to the file by nativeEndWrite.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAGIC "GFEXTCN1"
#define FOOTER_SIZE 20
#define RESULT_OK 0
#define RESULT_ERROR (-1)

typedef struct {
    char *name;
    uint32_t nameLen;
    unsigned char *data;
    uint32_t dataLen;
} Block;

typedef struct {
    Block *blocks;
    uint32_t count;
    unsigned char *tag;
    uint32_t tagLen;
} Extensions;

typedef struct {
    int fd;
    int writable;
    uint64_t originalLength;
    Extensions saved;
    Extensions pending;
    int writing;
} Container;

static void freeExtensions(Extensions *ext) {
    for (uint32_t i = 0; i < ext->count; i++) {
        free(ext->blocks[i].name);
        free(ext->blocks[i].data);
    }
    free(ext->blocks);
    free(ext->tag);
    memset(ext, 0, sizeof(*ext));
}

static void *copyBytes(const void *src, uint32_t len) {
    void *dst = malloc(len ? len : 1);
    if (dst != NULL && len) memcpy(dst, src, len);
    return dst;
}

static int copyExtensions(Extensions *dst, const Extensions *src) {
    memset(dst, 0, sizeof(*dst));
    dst->blocks = calloc(src->count ? src->count : 1, sizeof(Block));
    if (dst->blocks == NULL) return RESULT_ERROR;
    for (uint32_t i = 0; i < src->count; i++) {
        Block *b = &dst->blocks[dst->count++];
        b->nameLen = src->blocks[i].nameLen;
        b->dataLen = src->blocks[i].dataLen;
        b->name = copyBytes(src->blocks[i].name, b->nameLen);
        b->data = copyBytes(src->blocks[i].data, b->dataLen);
    }
    if (src->tag != NULL) {
        dst->tag = copyBytes(src->tag, src->tagLen);
        dst->tagLen = src->tagLen;
    }
    return RESULT_OK;
}

static uint32_t readU32(const unsigned char *p) {
    return (uint32_t) p[0] | (uint32_t) p[1] << 8 | (uint32_t) p[2] << 16 | (uint32_t) p[3] << 24;
}

static void writeU32(unsigned char *p, uint32_t v) {
    for (int i = 0; i < 4; i++) p[i] = (unsigned char) (v >> (8 * i));
}

static int readFully(int fd, void *buf, size_t len, off_t offset) {
    size_t done = 0;
    while (done < len) {
        ssize_t n = pread(fd, (char *) buf + done, len - done, offset + (off_t) done);
        if (n <= 0) return RESULT_ERROR;
        done += (size_t) n;
    }
    return RESULT_OK;
}

static int writeFully(int fd, const void *buf, size_t len, off_t offset) {
    size_t done = 0;
    while (done < len) {
        ssize_t n = pwrite(fd, (const char *) buf + done, len - done, offset + (off_t) done);
        if (n <= 0) return RESULT_ERROR;
        done += (size_t) n;
    }
    return RESULT_OK;
}

/* Reads the extension part after the original bytes; a file without the footer has none. */
static int parseFile(Container *c) {
    struct stat st;
    if (fstat(c->fd, &st) != 0) return RESULT_ERROR;
    uint64_t size = (uint64_t) st.st_size;
    c->originalLength = size;
    unsigned char footer[FOOTER_SIZE];
    if (size < FOOTER_SIZE || readFully(c->fd, footer, FOOTER_SIZE, (off_t) (size - FOOTER_SIZE)) != RESULT_OK
        || memcmp(footer + 12, MAGIC, 8) != 0) {
        return RESULT_OK;
    }
    uint32_t count = readU32(footer);
    uint64_t originalLength = (uint64_t) readU32(footer + 4) | (uint64_t) readU32(footer + 8) << 32;
    if (originalLength > size - FOOTER_SIZE) return RESULT_OK;
    size_t sectionLen = (size_t) (size - FOOTER_SIZE - originalLength);
    unsigned char *section = malloc(sectionLen ? sectionLen : 1);
    if (section == NULL || readFully(c->fd, section, sectionLen, (off_t) originalLength) != RESULT_OK) {
        free(section);
        return RESULT_ERROR;
    }
    Extensions ext = {calloc(count ? count : 1, sizeof(Block)), 0, NULL, 0};
    size_t pos = 0;
    int ok = ext.blocks != NULL;
    for (uint32_t i = 0; ok && i < count; i++) {
        Block *b = &ext.blocks[ext.count];
        ok = pos + 4 <= sectionLen && (b->nameLen = readU32(section + pos)) <= sectionLen - pos - 4;
        if (!ok) break;
        b->name = copyBytes(section + pos + 4, b->nameLen);
        pos += 4 + b->nameLen;
        ok = pos + 4 <= sectionLen && (b->dataLen = readU32(section + pos)) <= sectionLen - pos - 4;
        if (!ok) { free(b->name); break; }
        b->data = copyBytes(section + pos + 4, b->dataLen);
        pos += 4 + b->dataLen;
        ext.count++;
    }
    if (ok && pos + 4 <= sectionLen && (ext.tagLen = readU32(section + pos)) == sectionLen - pos - 4) {
        ext.tag = copyBytes(section + pos + 4, ext.tagLen);
        c->originalLength = originalLength;
        c->saved = ext;
    } else {
        freeExtensions(&ext);
    }
    free(section);
    return RESULT_OK;
}

static int findBlock(const Extensions *ext, const char *name, uint32_t nameLen) {
    for (uint32_t i = 0; i < ext->count; i++) {
        if (ext->blocks[i].nameLen == nameLen && memcmp(ext->blocks[i].name, name, nameLen) == 0) return (int) i;
    }
    return -1;
}

static Container *fromPointer(jlong ptr) {
    return (Container *) (intptr_t) ptr;
}

#define FN(name) Java_com_oplus_gallery_foundation_fileaccess_extension_FileExtendedContainer_##name

JNIEXPORT jlong JNICALL FN(nativeSetDataSource)(JNIEnv *env, jobject thiz, jint fd, jint fdMode, jint dataSourceMode) {
    if (dataSourceMode != 1 || fd < 0) return 0;
    Container *c = calloc(1, sizeof(Container));
    if (c == NULL) return 0;
    c->fd = fd;
    c->writable = fdMode == 1;
    if (parseFile(c) != RESULT_OK) {
        free(c);
        return 0;
    }
    return (jlong) (intptr_t) c;
}

JNIEXPORT jbyteArray JNICALL FN(nativeGetExtensionData)(JNIEnv *env, jobject thiz, jlong ptr, jbyteArray name) {
    Container *c = fromPointer(ptr);
    if (c == NULL || name == NULL) return NULL;
    jsize nameLen = (*env)->GetArrayLength(env, name);
    jbyte *nameBytes = (*env)->GetByteArrayElements(env, name, NULL);
    int index = findBlock(&c->saved, (const char *) nameBytes, (uint32_t) nameLen);
    (*env)->ReleaseByteArrayElements(env, name, nameBytes, JNI_ABORT);
    if (index < 0) return NULL;
    Block *b = &c->saved.blocks[index];
    jbyteArray result = (*env)->NewByteArray(env, (jsize) b->dataLen);
    if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, (jsize) b->dataLen, (const jbyte *) b->data);
    return result;
}

JNIEXPORT jint JNICALL FN(nativeBeginWrite)(JNIEnv *env, jobject thiz, jlong ptr) {
    Container *c = fromPointer(ptr);
    if (c == NULL || !c->writable) return RESULT_ERROR;
    freeExtensions(&c->pending);
    if (copyExtensions(&c->pending, &c->saved) != RESULT_OK) return RESULT_ERROR;
    c->writing = 1;
    return RESULT_OK;
}

/* Empty data removes the named block; other data replaces it or adds it at the end. */
JNIEXPORT jint JNICALL FN(nativeAddExtensionData)(JNIEnv *env, jobject thiz, jlong ptr, jbyteArray name, jbyteArray data, jint length) {
    Container *c = fromPointer(ptr);
    if (c == NULL || !c->writing || name == NULL || data == NULL) return RESULT_ERROR;
    if (length < 0 || length > (*env)->GetArrayLength(env, data)) return RESULT_ERROR;
    Extensions *ext = &c->pending;
    jsize nameLen = (*env)->GetArrayLength(env, name);
    jbyte *nameBytes = (*env)->GetByteArrayElements(env, name, NULL);
    int index = findBlock(ext, (const char *) nameBytes, (uint32_t) nameLen);
    if (index >= 0) {
        free(ext->blocks[index].name);
        free(ext->blocks[index].data);
        memmove(&ext->blocks[index], &ext->blocks[index + 1], (ext->count - index - 1) * sizeof(Block));
        ext->count--;
    }
    int result = RESULT_OK;
    if (length > 0) {
        Block *blocks = realloc(ext->blocks, (ext->count + 1) * sizeof(Block));
        if (blocks == NULL) {
            result = RESULT_ERROR;
        } else {
            ext->blocks = blocks;
            Block *b = &blocks[ext->count++];
            b->name = copyBytes(nameBytes, (uint32_t) nameLen);
            b->nameLen = (uint32_t) nameLen;
            b->data = malloc((size_t) length);
            b->dataLen = (uint32_t) length;
            (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) b->data);
        }
    }
    (*env)->ReleaseByteArrayElements(env, name, nameBytes, JNI_ABORT);
    return result;
}

JNIEXPORT jint JNICALL FN(nativeSetTag)(JNIEnv *env, jobject thiz, jlong ptr, jbyteArray tag) {
    Container *c = fromPointer(ptr);
    if (c == NULL || !c->writing || tag == NULL) return RESULT_ERROR;
    jsize len = (*env)->GetArrayLength(env, tag);
    free(c->pending.tag);
    c->pending.tag = malloc(len ? (size_t) len : 1);
    c->pending.tagLen = (uint32_t) len;
    (*env)->GetByteArrayRegion(env, tag, 0, len, (jbyte *) c->pending.tag);
    return RESULT_OK;
}

/* Writes the pending blocks and tag after the original bytes and cuts the file there. */
JNIEXPORT jint JNICALL FN(nativeEndWrite)(JNIEnv *env, jobject thiz, jlong ptr) {
    Container *c = fromPointer(ptr);
    if (c == NULL || !c->writing) return RESULT_ERROR;
    Extensions *ext = &c->pending;
    size_t len = 4 + ext->tagLen + FOOTER_SIZE;
    for (uint32_t i = 0; i < ext->count; i++) len += 8 + (size_t) ext->blocks[i].nameLen + ext->blocks[i].dataLen;
    unsigned char *out = malloc(len);
    if (out == NULL) return RESULT_ERROR;
    size_t pos = 0;
    for (uint32_t i = 0; i < ext->count; i++) {
        Block *b = &ext->blocks[i];
        writeU32(out + pos, b->nameLen);
        memcpy(out + pos + 4, b->name, b->nameLen);
        pos += 4 + b->nameLen;
        writeU32(out + pos, b->dataLen);
        memcpy(out + pos + 4, b->data, b->dataLen);
        pos += 4 + b->dataLen;
    }
    writeU32(out + pos, ext->tagLen);
    if (ext->tagLen) memcpy(out + pos + 4, ext->tag, ext->tagLen);
    pos += 4 + ext->tagLen;
    writeU32(out + pos, ext->count);
    writeU32(out + pos + 4, (uint32_t) c->originalLength);
    writeU32(out + pos + 8, (uint32_t) (c->originalLength >> 32));
    memcpy(out + pos + 12, MAGIC, 8);
    int result = writeFully(c->fd, out, len, (off_t) c->originalLength) == RESULT_OK
                 && ftruncate(c->fd, (off_t) (c->originalLength + len)) == 0 ? RESULT_OK : RESULT_ERROR;
    free(out);
    if (result == RESULT_OK) {
        freeExtensions(&c->saved);
        c->saved = *ext;
        memset(ext, 0, sizeof(*ext));
        c->writing = 0;
    }
    return result;
}

JNIEXPORT jint JNICALL FN(nativeReleaseContainer)(JNIEnv *env, jobject thiz, jlong ptr) {
    Container *c = fromPointer(ptr);
    if (c == NULL) return RESULT_ERROR;
    freeExtensions(&c->saved);
    freeExtensions(&c->pending);
    free(c);
    return RESULT_OK;
}
