/*
 * Stand-in for the SDK's native algorithm library "brirotro" (loaded by
 * com.brirotro.sdk.jni.NativeLoader for the JNI classes in com.brirotro.sdk.core).
 * Written from the Java callers; built by the pom into target/native/libbrirotro.so.
 *
 * Computed here:
 *  - AES128 / EcgCryptor: FIPS-197 AES-128, ECB, key built from serial number and hardware
 *    version as FrameCipher.buildKey does; whole 16-byte blocks are processed, a shorter tail is
 *    copied unchanged (as FrameCipher.cryptWithKeyBytes does).
 *  - QRSDetector: R peaks found by a threshold on the first difference with a 250 ms refractory
 *    period; RR intervals in ms, heart rate from their mean, RMSSD.
 *  - BaselineFilter / HighPassFilter / QRSDetector.hr_denoise: input minus its centred moving
 *    average (high-pass / baseline removal).
 *  - KalmanFilter: scalar random-walk Kalman smoother.
 *  - BatteryUtils: linear curve between 3400 mV (0 %) and 4200 mV (100 %).
 * Proprietary algorithms answer "no finding": HRCalculator hands the RRIs back unmodified,
 * AFib/pause predict 0 (none), detectAfib an empty array, activity false / level No / 0.0,
 * compression and decompression (format unknown) an empty array, NewRR (respiration rate) -1
 * (none), posture "unknown" with no calibration, blood pressure no estimate.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <stdint.h>

/* ---------------- AES-128 (FIPS-197) ---------------- */

static const unsigned char sbox[256] = {
0x63,0x7c,0x77,0x7b,0xf2,0x6b,0x6f,0xc5,0x30,0x01,0x67,0x2b,0xfe,0xd7,0xab,0x76,
0xca,0x82,0xc9,0x7d,0xfa,0x59,0x47,0xf0,0xad,0xd4,0xa2,0xaf,0x9c,0xa4,0x72,0xc0,
0xb7,0xfd,0x93,0x26,0x36,0x3f,0xf7,0xcc,0x34,0xa5,0xe5,0xf1,0x71,0xd8,0x31,0x15,
0x04,0xc7,0x23,0xc3,0x18,0x96,0x05,0x9a,0x07,0x12,0x80,0xe2,0xeb,0x27,0xb2,0x75,
0x09,0x83,0x2c,0x1a,0x1b,0x6e,0x5a,0xa0,0x52,0x3b,0xd6,0xb3,0x29,0xe3,0x2f,0x84,
0x53,0xd1,0x00,0xed,0x20,0xfc,0xb1,0x5b,0x6a,0xcb,0xbe,0x39,0x4a,0x4c,0x58,0xcf,
0xd0,0xef,0xaa,0xfb,0x43,0x4d,0x33,0x85,0x45,0xf9,0x02,0x7f,0x50,0x3c,0x9f,0xa8,
0x51,0xa3,0x40,0x8f,0x92,0x9d,0x38,0xf5,0xbc,0xb6,0xda,0x21,0x10,0xff,0xf3,0xd2,
0xcd,0x0c,0x13,0xec,0x5f,0x97,0x44,0x17,0xc4,0xa7,0x7e,0x3d,0x64,0x5d,0x19,0x73,
0x60,0x81,0x4f,0xdc,0x22,0x2a,0x90,0x88,0x46,0xee,0xb8,0x14,0xde,0x5e,0x0b,0xdb,
0xe0,0x32,0x3a,0x0a,0x49,0x06,0x24,0x5c,0xc2,0xd3,0xac,0x62,0x91,0x95,0xe4,0x79,
0xe7,0xc8,0x37,0x6d,0x8d,0xd5,0x4e,0xa9,0x6c,0x56,0xf4,0xea,0x65,0x7a,0xae,0x08,
0xba,0x78,0x25,0x2e,0x1c,0xa6,0xb4,0xc6,0xe8,0xdd,0x74,0x1f,0x4b,0xbd,0x8b,0x8a,
0x70,0x3e,0xb5,0x66,0x48,0x03,0xf6,0x0e,0x61,0x35,0x57,0xb9,0x86,0xc1,0x1d,0x9e,
0xe1,0xf8,0x98,0x11,0x69,0xd9,0x8e,0x94,0x9b,0x1e,0x87,0xe9,0xce,0x55,0x28,0xdf,
0x8c,0xa1,0x89,0x0d,0xbf,0xe6,0x42,0x68,0x41,0x99,0x2d,0x0f,0xb0,0x54,0xbb,0x16};

static unsigned char inv_sbox[256];
static unsigned char round_keys[176];

static unsigned char xtime(unsigned char x) { return (unsigned char) ((x << 1) ^ ((x & 0x80) ? 0x1b : 0)); }

static unsigned char gmul(unsigned char a, unsigned char b) {
    unsigned char p = 0;
    while (b) {
        if (b & 1) p ^= a;
        a = xtime(a);
        b >>= 1;
    }
    return p;
}

static void key_expansion(const unsigned char key[16], unsigned char *w) {
    unsigned char rcon = 1;
    memcpy(w, key, 16);
    for (int i = 4; i < 44; i++) {
        unsigned char t[4];
        memcpy(t, w + 4 * (i - 1), 4);
        if (i % 4 == 0) {
            unsigned char u = t[0];
            t[0] = (unsigned char) (sbox[t[1]] ^ rcon);
            t[1] = sbox[t[2]];
            t[2] = sbox[t[3]];
            t[3] = sbox[u];
            rcon = xtime(rcon);
        }
        for (int j = 0; j < 4; j++) w[4 * i + j] = (unsigned char) (w[4 * (i - 4) + j] ^ t[j]);
    }
}

static void add_round_key(unsigned char *s, const unsigned char *k) {
    for (int i = 0; i < 16; i++) s[i] ^= k[i];
}

/* state is column-major: s[4 * col + row] */
static void encrypt_block(unsigned char *s, const unsigned char *w) {
    unsigned char t[16];
    add_round_key(s, w);
    for (int round = 1; round <= 10; round++) {
        for (int i = 0; i < 16; i++) s[i] = sbox[s[i]];
        for (int c = 0; c < 4; c++)
            for (int r = 0; r < 4; r++) t[4 * c + r] = s[4 * ((c + r) % 4) + r];
        if (round < 10) {
            for (int c = 0; c < 4; c++) {
                unsigned char *a = t + 4 * c;
                s[4 * c + 0] = (unsigned char) (xtime(a[0]) ^ (xtime(a[1]) ^ a[1]) ^ a[2] ^ a[3]);
                s[4 * c + 1] = (unsigned char) (a[0] ^ xtime(a[1]) ^ (xtime(a[2]) ^ a[2]) ^ a[3]);
                s[4 * c + 2] = (unsigned char) (a[0] ^ a[1] ^ xtime(a[2]) ^ (xtime(a[3]) ^ a[3]));
                s[4 * c + 3] = (unsigned char) ((xtime(a[0]) ^ a[0]) ^ a[1] ^ a[2] ^ xtime(a[3]));
            }
        } else {
            memcpy(s, t, 16);
        }
        add_round_key(s, w + 16 * round);
    }
}

static void decrypt_block(unsigned char *s, const unsigned char *w) {
    unsigned char t[16];
    add_round_key(s, w + 160);
    for (int round = 9; round >= 0; round--) {
        for (int c = 0; c < 4; c++)
            for (int r = 0; r < 4; r++) t[4 * ((c + r) % 4) + r] = s[4 * c + r];
        for (int i = 0; i < 16; i++) s[i] = inv_sbox[t[i]];
        add_round_key(s, w + 16 * round);
        if (round > 0) {
            for (int c = 0; c < 4; c++) {
                unsigned char a[4];
                memcpy(a, s + 4 * c, 4);
                s[4 * c + 0] = (unsigned char) (gmul(a[0], 14) ^ gmul(a[1], 11) ^ gmul(a[2], 13) ^ gmul(a[3], 9));
                s[4 * c + 1] = (unsigned char) (gmul(a[0], 9) ^ gmul(a[1], 14) ^ gmul(a[2], 11) ^ gmul(a[3], 13));
                s[4 * c + 2] = (unsigned char) (gmul(a[0], 13) ^ gmul(a[1], 9) ^ gmul(a[2], 14) ^ gmul(a[3], 11));
                s[4 * c + 3] = (unsigned char) (gmul(a[0], 11) ^ gmul(a[1], 13) ^ gmul(a[2], 9) ^ gmul(a[3], 14));
            }
        }
    }
}

/* 16-byte key as FrameCipher.buildKey: serial number (zero padded / cut to 14 bytes) + 2 bytes hw. */
static void build_key(JNIEnv *env, jstring sn, jstring hw, unsigned char key[16]) {
    const char *s = sn ? (*env)->GetStringUTFChars(env, sn, NULL) : NULL;
    const char *h = hw ? (*env)->GetStringUTFChars(env, hw, NULL) : NULL;
    memset(key, 0, 16);
    if (s) {
        size_t n = strlen(s);
        memcpy(key, s, n < 14 ? n : 14);
    }
    if (h) {
        if (strcmp(h, "0") == 0) {
            key[14] = '0';
            key[15] = '0';
        } else {
            size_t n = strlen(h);
            memcpy(key + 14, h, n < 2 ? n : 2);
        }
    }
    if (s) (*env)->ReleaseStringUTFChars(env, sn, s);
    if (h) (*env)->ReleaseStringUTFChars(env, hw, h);
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_aes_AES128_aes128_1init(JNIEnv *env, jclass cls, jstring key, jstring iv) {
    unsigned char k[16];
    for (int i = 0; i < 256; i++) inv_sbox[sbox[i]] = (unsigned char) i;
    build_key(env, key, iv, k);
    key_expansion(k, round_keys);
}

static jbyteArray aes_ecb(JNIEnv *env, jbyteArray text, int encrypt) {
    if (!text) return NULL;
    jsize n = (*env)->GetArrayLength(env, text);
    unsigned char *buf = malloc(n > 0 ? n : 1);
    (*env)->GetByteArrayRegion(env, text, 0, n, (jbyte *) buf);
    for (jsize i = 0; i + 16 <= n; i += 16) {
        if (encrypt) encrypt_block(buf + i, round_keys);
        else decrypt_block(buf + i, round_keys);
    }
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) buf);
    free(buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_brirotro_sdk_core_aes_AES128_aes128_1Encrypt(JNIEnv *env, jclass cls, jbyteArray text) {
    return aes_ecb(env, text, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_brirotro_sdk_core_aes_AES128_aes128_1Decrypt(JNIEnv *env, jclass cls, jbyteArray text) {
    return aes_ecb(env, text, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_brirotro_sdk_core_crypt_EcgCryptor_getKeyBytes(JNIEnv *env, jclass cls, jstring ak, jstring sk) {
    unsigned char k[16];
    build_key(env, ak, sk, k);
    jbyteArray out = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, out, 0, 16, (jbyte *) k);
    return out;
}

/* ---------------- filters ---------------- */

/* x minus its centred moving average over win samples. */
static void remove_baseline(const double *x, double *y, int n, int win) {
    int half = win / 2;
    for (int i = 0; i < n; i++) {
        int a = i - half < 0 ? 0 : i - half;
        int b = i + half >= n ? n - 1 : i + half;
        double sum = 0;
        for (int j = a; j <= b; j++) sum += x[j];
        y[i] = x[i] - sum / (b - a + 1);
    }
}

static jdoubleArray filter_doubles(JNIEnv *env, jdoubleArray src, int win) {
    if (!src) return NULL;
    jsize n = (*env)->GetArrayLength(env, src);
    double *x = malloc(sizeof(double) * (n > 0 ? n : 1));
    double *y = malloc(sizeof(double) * (n > 0 ? n : 1));
    (*env)->GetDoubleArrayRegion(env, src, 0, n, x);
    remove_baseline(x, y, n, win);
    jdoubleArray out = (*env)->NewDoubleArray(env, n);
    (*env)->SetDoubleArrayRegion(env, out, 0, n, y);
    free(x);
    free(y);
    return out;
}

JNIEXPORT jdoubleArray JNICALL Java_com_brirotro_sdk_core_baseline_BaselineFilter_filter(JNIEnv *env, jclass cls, jdoubleArray src) {
    return filter_doubles(env, src, 125);
}

JNIEXPORT jdoubleArray JNICALL Java_com_brirotro_sdk_core_audio_HighPassFilter_filtfilt(JNIEnv *env, jclass cls, jdoubleArray src, jint plotn) {
    return filter_doubles(env, src, 125);
}

JNIEXPORT jfloatArray JNICALL Java_com_brirotro_sdk_core_ecg_KalmanFilter_filterEcg(JNIEnv *env, jclass cls, jfloatArray src, jboolean is_fast) {
    if (!src) return NULL;
    jsize n = (*env)->GetArrayLength(env, src);
    float *x = malloc(sizeof(float) * (n > 0 ? n : 1));
    (*env)->GetFloatArrayRegion(env, src, 0, n, x);
    const double q = 1.0, r = 1.0;
    double est = n > 0 ? x[0] : 0, p = 1.0;
    for (jsize i = 0; i < n; i++) {
        p += q;
        double k = p / (p + r);
        est += k * (x[i] - est);
        p *= 1 - k;
        x[i] = (float) est;
    }
    jfloatArray out = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, out, 0, n, x);
    free(x);
    return out;
}

/* ---------------- QRS detection ---------------- */

#define RR_KEEP 8

typedef struct {
    long long pos;        /* samples seen so far */
    long long last_peak;  /* absolute index of the last R peak, -1 if none */
    int prev;             /* last sample of the previous packet */
    int has_prev;
    double amp;           /* decaying maximum of the first difference */
    int rr[RR_KEEP];      /* recent RR intervals, ms */
    int rr_count;
} qrs_state;

static jobject new_qrs_result(JNIEnv *env, int code, int hr, int rmssd, const int rwl[5], const int rri[5], jintArray ecg) {
    jclass cls = (*env)->FindClass(env, "com/brirotro/sdk/core/qrs/QRSResult");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "code", "I"), code);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "HR", "I"), hr);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "rMSSD", "I"), rmssd);
    jintArray a = (*env)->NewIntArray(env, 5);
    (*env)->SetIntArrayRegion(env, a, 0, 5, (const jint *) rwl);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "rwl", "[I"), a);
    jintArray b = (*env)->NewIntArray(env, 5);
    (*env)->SetIntArrayRegion(env, b, 0, 5, (const jint *) rri);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "rri", "[I"), b);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "ecg", "[I"), ecg);
    return obj;
}

static jobject qrs_calculate(JNIEnv *env, jlong id, jintArray raw, int sfreq) {
    int rwl[5] = {-1, -1, -1, -1, -1};
    int rri[5] = {0, 0, 0, 0, 0};
    qrs_state *st = (qrs_state *) (intptr_t) id;
    if (!raw || id == 0 || id == -1) return new_qrs_result(env, -1, -401, 0, rwl, rri, (*env)->NewIntArray(env, 0));
    jsize n = (*env)->GetArrayLength(env, raw);
    if (sfreq <= 0) sfreq = n;
    if (n < 2 || sfreq <= 0) return new_qrs_result(env, -1, -401, 0, rwl, rri, raw);
    int *x = malloc(sizeof(int) * n);
    (*env)->GetIntArrayRegion(env, raw, 0, n, x);

    double packet_max = 0;
    for (jsize i = 0; i < n; i++) {
        int p = i > 0 ? x[i - 1] : (st->has_prev ? st->prev : x[0]);
        double d = x[i] - p;
        if (d > packet_max) packet_max = d;
    }
    st->amp = packet_max > st->amp * 0.7 ? packet_max : st->amp * 0.7;
    double thr = st->amp * 0.5;
    long long refractory = sfreq / 4;   /* 250 ms */
    int found = 0;
    for (jsize i = 0; i < n; i++) {
        int p = i > 0 ? x[i - 1] : (st->has_prev ? st->prev : x[0]);
        double d = x[i] - p;
        long long abs_i = st->pos + i;
        if (thr > 0 && d > thr && (st->last_peak < 0 || abs_i - st->last_peak > refractory)) {
            /* the R peak is the local maximum following the steep upslope */
            jsize k = i;
            while (k + 1 < n && x[k + 1] >= x[k]) k++;
            long long peak = st->pos + k;
            if (found < 5) {
                rwl[found] = (int) k;
                if (st->last_peak >= 0) {
                    int ms = (int) ((peak - st->last_peak) * 1000 / sfreq);
                    rri[found] = ms;
                    if (st->rr_count == RR_KEEP) {
                        memmove(st->rr, st->rr + 1, sizeof(int) * (RR_KEEP - 1));
                        st->rr_count--;
                    }
                    st->rr[st->rr_count++] = ms;
                }
                found++;
            }
            st->last_peak = peak;
            i = k;
        }
    }
    st->prev = x[n - 1];
    st->has_prev = 1;
    st->pos += n;
    free(x);

    int hr = -401, rmssd = 0;
    if (st->rr_count > 0) {
        double sum = 0;
        for (int i = 0; i < st->rr_count; i++) sum += st->rr[i];
        hr = (int) lround(60000.0 * st->rr_count / sum);
        if (st->rr_count > 1) {
            double sq = 0;
            for (int i = 1; i < st->rr_count; i++) {
                double dd = st->rr[i] - st->rr[i - 1];
                sq += dd * dd;
            }
            rmssd = (int) lround(sqrt(sq / (st->rr_count - 1)));
        }
    }
    return new_qrs_result(env, 0, hr, rmssd, rwl, rri, raw);
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1calculate(JNIEnv *env, jobject self, jlong id, jintArray raw, jint double_growth, jint sfreq) {
    return qrs_calculate(env, id, raw, sfreq);
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1calculate_1new(JNIEnv *env, jobject self, jlong id, jintArray raw, jboolean double_growth) {
    return qrs_calculate(env, id, raw, 0);
}

JNIEXPORT jlong JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1create(JNIEnv *env, jobject self) {
    qrs_state *st = calloc(1, sizeof(qrs_state));
    st->last_peak = -1;
    return (jlong) (intptr_t) st;
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1destroy(JNIEnv *env, jobject self, jlong id) {
    if (id != 0 && id != -1) free((void *) (intptr_t) id);
}

JNIEXPORT jlong JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1clear(JNIEnv *env, jobject self, jlong id) {
    if (id == 0 || id == -1) return Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1create(env, self);
    qrs_state *st = (qrs_state *) (intptr_t) id;
    memset(st, 0, sizeof(qrs_state));
    st->last_peak = -1;
    return id;
}

JNIEXPORT jintArray JNICALL Java_com_brirotro_sdk_core_qrs_QRSDetector_hr_1denoise(JNIEnv *env, jobject self, jlong id, jintArray raw, jint plotn) {
    if (!raw) return NULL;
    jsize n = (*env)->GetArrayLength(env, raw);
    int *xi = malloc(sizeof(int) * (n > 0 ? n : 1));
    double *x = malloc(sizeof(double) * (n > 0 ? n : 1));
    double *y = malloc(sizeof(double) * (n > 0 ? n : 1));
    (*env)->GetIntArrayRegion(env, raw, 0, n, xi);
    for (jsize i = 0; i < n; i++) x[i] = xi[i];
    remove_baseline(x, y, n, 125);
    for (jsize i = 0; i < n; i++) xi[i] = (int) lround(y[i]);
    jintArray out = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, out, 0, n, xi);
    free(xi);
    free(x);
    free(y);
    return out;
}

/* ---------------- HRCalculator: RRIs handed back unmodified ---------------- */

typedef struct {
    int *rri;
    int n;
} hr_state;

static jobject new_hr_result(JNIEnv *env, const int *rri, int n) {
    jclass cls = (*env)->FindClass(env, "com/brirotro/sdk/core/hr/HRResult");
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jintArray a = (*env)->NewIntArray(env, n);
    if (n > 0) (*env)->SetIntArrayRegion(env, a, 0, n, (const jint *) rri);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "dest_rri", "[I"), a);
    (*env)->SetBooleanField(env, obj, (*env)->GetFieldID(env, cls, "is_modified", "Z"), JNI_FALSE);
    return obj;
}

JNIEXPORT jlong JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_newInstance(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(hr_state));
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_releaseInstance(JNIEnv *env, jobject self, jlong id) {
    if (id == 0 || id == -1) return;
    hr_state *st = (hr_state *) (intptr_t) id;
    free(st->rri);
    free(st);
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_calculate_1hr_1from_1rri(JNIEnv *env, jobject self, jlong id, jintArray rwl) {
    jsize n = rwl ? (*env)->GetArrayLength(env, rwl) : 0;
    int *x = malloc(sizeof(int) * (n > 0 ? n : 1));
    if (n > 0) (*env)->GetIntArrayRegion(env, rwl, 0, n, x);
    jobject r = new_hr_result(env, x, n);
    if (id != 0 && id != -1) {
        hr_state *st = (hr_state *) (intptr_t) id;
        free(st->rri);
        st->rri = x;
        st->n = n;
    } else {
        free(x);
    }
    return r;
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_clear_1inst_1next_1time(JNIEnv *env, jobject self, jlong id) {
}

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_clear_1inst_1params(JNIEnv *env, jobject self, jlong id) {
    if (id == 0 || id == -1) return;
    hr_state *st = (hr_state *) (intptr_t) id;
    free(st->rri);
    st->rri = NULL;
    st->n = 0;
}

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_hr_HRCalculator_getCurrentResult(JNIEnv *env, jobject self, jlong id) {
    if (id == 0 || id == -1) return new_hr_result(env, NULL, 0);
    hr_state *st = (hr_state *) (intptr_t) id;
    return new_hr_result(env, st->rri, st->n);
}

/* ---------------- battery ---------------- */

JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_battery_BatteryUtils_calculatePercentage(JNIEnv *env, jclass cls, jint voltage, jobject status, jint previous) {
    if (voltage <= 3400) return 0;
    if (voltage >= 4200) return 100;
    return (voltage - 3400) * 100 / 800;
}

/* ---------------- proprietary: no finding ---------------- */

JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_afib_AfibDetector_afib_1init(JNIEnv *env, jclass cls, jstring path, jstring params) { return 0; }
JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_afib_AfibDetector_afib_1predict(JNIEnv *env, jclass cls, jdoubleArray src) { return 0; }
JNIEXPORT jintArray JNICALL Java_com_brirotro_sdk_core_afib_AfibDetector_detectAfib(JNIEnv *env, jclass cls, jdoubleArray rri) { return (*env)->NewIntArray(env, 0); }
JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_afib_AfibDetector_pause_1init(JNIEnv *env, jclass cls, jstring path, jstring params) { return 0; }
JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_afib_AfibDetector_pause_1predict(JNIEnv *env, jclass cls, jdoubleArray rri) { return 0; }

JNIEXPORT jboolean JNICALL Java_com_brirotro_sdk_core_activity_ActivityDetector_detectActivity(JNIEnv *env, jclass cls, jfloatArray x, jfloatArray y, jfloatArray z, jshortArray acc) { return JNI_FALSE; }

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_activity_ActivityDetector_detectActivityNew(JNIEnv *env, jclass cls, jdouble var, jdoubleArray rri, jdoubleArray x, jdoubleArray y, jint len, jint rate) {
    jclass rc = (*env)->FindClass(env, "com/brirotro/sdk/core/activity/ActivityResult");
    return (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "()V"));
}

JNIEXPORT jdouble JNICALL Java_com_brirotro_sdk_core_activity_ActivityDetector_calibration(JNIEnv *env, jclass cls, jdoubleArray x, jdoubleArray y, jdoubleArray z, jint len, jint rate) { return 0.0; }

JNIEXPORT jintArray JNICALL Java_com_brirotro_sdk_core_compress_EcgCompression_compression_1data(JNIEnv *env, jclass cls, jintArray raw, jint soft) { return (*env)->NewIntArray(env, 0); }
JNIEXPORT jintArray JNICALL Java_com_brirotro_sdk_core_compress_EcgCompression_decompression_1data(JNIEnv *env, jclass cls, jintArray raw) { return (*env)->NewIntArray(env, 0); }
JNIEXPORT jintArray JNICALL Java_com_brirotro_sdk_core_compress_AccCompression_compression_1ACC_1data(JNIEnv *env, jclass cls, jintArray buf) { return (*env)->NewIntArray(env, 0); }
JNIEXPORT jintArray JNICALL Java_com_brirotro_sdk_core_compress_AccCompression_decompression_1ACC_1data(JNIEnv *env, jclass cls, jintArray buf) { return (*env)->NewIntArray(env, 0); }

/* ---------------- proprietary: respiration rate, posture, blood pressure ("no finding") ---------------- */

JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_rr_NewRR_setEcgSamplingFrequency(JNIEnv *env, jobject self, jint frequency) {}
JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_rr_NewRR_useLegacyProtocol(JNIEnv *env, jobject self) {}
JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_rr_NewRR_getLastRR(JNIEnv *env, jobject self) { return -1; }
JNIEXPORT jfloat JNICALL Java_com_brirotro_sdk_core_rr_NewRR_calculateRR(JNIEnv *env, jobject self, jfloat acc_accuracy, jobject data, jint multiple) { return -1.0f; }
JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_rr_NewRR_update(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_rr_NewRR_release(JNIEnv *env, jobject self) {}

static jlong posture_instances = 0;
JNIEXPORT jlong JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_create_1posture_1instance(JNIEnv *env, jclass cls) { return ++posture_instances; }
JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_destroy_1posture_1instance(JNIEnv *env, jclass cls, jlong id) {}
/* PostureState.unknown */
JNIEXPORT jint JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_detect_1posture(JNIEnv *env, jclass cls, jlong id, jintArray x, jintArray y, jintArray z, jint re, jint rate) { return 8; }
JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_update_1sitting_1calibration(JNIEnv *env, jclass cls, jlong id, jintArray x, jintArray y, jintArray z, jint re, jint rate) { return NULL; }
JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_init_1sitting_1param(JNIEnv *env, jclass cls, jlong id, jobject param) {}
JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_get_1sitting_1param(JNIEnv *env, jclass cls, jlong id) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_update_1lying_1calibration(JNIEnv *env, jclass cls, jlong id, jintArray x, jintArray y, jintArray z, jint re, jint rate) { return NULL; }
JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_init_1lying_1param(JNIEnv *env, jclass cls, jlong id, jobject param) {}
JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_posture_PostureDetector_get_1lying_1param(JNIEnv *env, jclass cls, jlong id) { return NULL; }

JNIEXPORT jobject JNICALL Java_com_brirotro_sdk_core_bp_BloodPressure_estimate_1bp_1new(JNIEnv *env, jclass cls, jint mag, jint acc, jobjectArray ecg, jobjectArray times, jobjectArray x, jobjectArray y, jobjectArray z) { return NULL; }
JNIEXPORT jintArray JNICALL Java_com_brirotro_sdk_core_bp_BloodPressure_estimate_1bp(JNIEnv *env, jclass cls, jint mag, jint acc, jobjectArray ecg, jobjectArray times, jobjectArray x, jobjectArray y, jobjectArray z) { return (*env)->NewIntArray(env, 0); }
JNIEXPORT void JNICALL Java_com_brirotro_sdk_core_bp_BloodPressure_init_1calibrate(JNIEnv *env, jclass cls, jint mag, jint acc, jobjectArray ecg, jobjectArray times, jobjectArray x, jobjectArray y, jobjectArray z, jint sys, jint dia, jint age, jint gender, jint ethnicity, jint height, jint weight) {}
