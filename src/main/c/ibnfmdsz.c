/*
 * libibnfmdsz: BnFmdsz.ulRole, which builds the `data` field of the red-packet role report (/cash/reportLevel).
 *
 * EnvelopeManager calls ulRole(context, "rl,sid,server_time,rctime", user_id, access_token, app_id). The result is the
 * standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks) of this UTF-8 JSON object, the four arguments in
 * their order:
 *     {"role":"<rl,sid,server_time,rctime>","user_id":"<user_id>","access_token":"<access_token>","app_id":"<app_id>"}
 * String values are JSON-escaped; a null argument is "".
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char *const KEYS[] = {"role", "user_id", "access_token", "app_id"};

/* Appends value as a JSON string to out (when out is not NULL); returns the bytes it takes. */
static size_t json_string(const char *value, char *out) {
    size_t n = 0;
    if (out) out[n] = '"';
    n++;
    for (const unsigned char *p = (const unsigned char *) value; *p != '\0'; p++) {
        if (*p == '"' || *p == '\\') {
            if (out) {
                out[n] = '\\';
                out[n + 1] = (char) *p;
            }
            n += 2;
        } else if (*p < 0x20) {
            if (out) {
                out[n] = '\\';
                out[n + 1] = 'u';
                out[n + 2] = '0';
                out[n + 3] = '0';
                out[n + 4] = "0123456789abcdef"[*p >> 4];
                out[n + 5] = "0123456789abcdef"[*p & 15];
            }
            n += 6;
        } else {
            if (out) out[n] = (char) *p;
            n++;
        }
    }
    if (out) out[n] = '"';
    return n + 1;
}

/* Builds the JSON object into out (when out is not NULL); returns its length. */
static size_t build_json(const char *const values[4], char *out) {
    size_t n = 0;
    if (out) out[n] = '{';
    n++;
    for (int i = 0; i < 4; i++) {
        if (i > 0) {
            if (out) out[n] = ',';
            n++;
        }
        n += json_string(KEYS[i], out ? out + n : NULL);
        if (out) out[n] = ':';
        n++;
        n += json_string(values[i], out ? out + n : NULL);
    }
    if (out) out[n] = '}';
    return n + 1;
}

static void base64(const unsigned char *in, size_t len, char *out) {
    static const char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t o = 0;
    for (size_t i = 0; i < len; i += 3) {
        unsigned long chunk = (unsigned long) in[i] << 16;
        if (i + 1 < len) chunk |= (unsigned long) in[i + 1] << 8;
        if (i + 2 < len) chunk |= in[i + 2];
        out[o++] = ALPHABET[(chunk >> 18) & 63];
        out[o++] = ALPHABET[(chunk >> 12) & 63];
        out[o++] = i + 1 < len ? ALPHABET[(chunk >> 6) & 63] : '=';
        out[o++] = i + 2 < len ? ALPHABET[chunk & 63] : '=';
    }
    out[o] = '\0';
}

JNIEXPORT jstring JNICALL
Java_com_jaltano_bnnative_BnFmdsz_ulRole(JNIEnv *env, jobject thiz, jobject context, jstring role, jstring serverId,
                                         jstring roleName, jstring roleLevel) {
    (void) thiz;
    (void) context;
    jstring args[4] = {role, serverId, roleName, roleLevel};
    const char *values[4];
    for (int i = 0; i < 4; i++) {
        values[i] = args[i] == NULL ? NULL : (*env)->GetStringUTFChars(env, args[i], NULL);
    }
    const char *texts[4];
    for (int i = 0; i < 4; i++) {
        texts[i] = values[i] == NULL ? "" : values[i];
    }

    jstring result = NULL;
    size_t json_len = build_json(texts, NULL);
    char *json = malloc(json_len);
    char *encoded = malloc((json_len + 2) / 3 * 4 + 1);
    if (json != NULL && encoded != NULL) {
        build_json(texts, json);
        base64((const unsigned char *) json, json_len, encoded);
        result = (*env)->NewStringUTF(env, encoded);
    }
    free(json);
    free(encoded);
    for (int i = 0; i < 4; i++) {
        if (values[i] != NULL) {
            (*env)->ReleaseStringUTFChars(env, args[i], values[i]);
        }
    }
    return result;
}
