/*
 * libbn_crash_log: the native half of the crash SDK (com.jaltano.nativecrashcatching.bncrash.CrashCatching).
 *
 * initNative(pname, appId) installs handlers for the fatal signals. On a crash the handler appends one record, in the
 * framing NativeCrashCatching splits and ProtobufUtils dates:
 *     "@#$---\nTime:yyyy-MM-dd HH:mm:ss\nSignal:…\nCode:…\nFault addr:…\nPackage:…\nThread:…\n---@#$\n"
 * to the file NativeCrashCatching reads (its crashPath + appId + ".log"), then hands the signal back to the handler
 * that was there before, so the process dies as it would have. dieNative() crashes on purpose.
 *
 * The handlers are installed with sigaction; the runtime chains them behind its own (ART's sigchain on a device,
 * HotSpot's libjsig when it is preloaded), so faults the runtime uses itself never reach them.
 */
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <stdint.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>

static const int SIGNALS[] = {SIGSEGV, SIGABRT, SIGBUS, SIGFPE, SIGILL};
static const char *const NAMES[] = {"SIGSEGV", "SIGABRT", "SIGBUS", "SIGFPE", "SIGILL"};
#define SIGNAL_COUNT (sizeof(SIGNALS) / sizeof(SIGNALS[0]))

static struct sigaction old_actions[SIGNAL_COUNT];
static int installed;
static volatile sig_atomic_t recorded;
static char log_path[1024];
static char package_name[256];

static void put(char *buf, size_t *len, size_t cap, const char *text) {
    while (*text != '\0' && *len + 1 < cap) {
        buf[(*len)++] = *text++;
    }
}

static void put_number(char *buf, size_t *len, size_t cap, uintptr_t value, unsigned base) {
    char digits[2 * sizeof(uintptr_t) + 1];
    int n = 0;
    do {
        digits[n++] = "0123456789abcdef"[value % base];
        value /= base;
    } while (value != 0);
    while (n > 0 && *len + 1 < cap) {
        buf[(*len)++] = digits[--n];
    }
}

static void write_record(int index, const siginfo_t *info) {
    char record[1024];
    size_t len = 0;
    char stamp[32] = "";
    time_t now = time(NULL);
    struct tm local;
    if (localtime_r(&now, &local) != NULL) {
        strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S", &local);
    }
    put(record, &len, sizeof(record), "@#$---\nTime:");
    put(record, &len, sizeof(record), stamp);
    put(record, &len, sizeof(record), "\nSignal:");
    put_number(record, &len, sizeof(record), (uintptr_t) SIGNALS[index], 10);
    put(record, &len, sizeof(record), " (");
    put(record, &len, sizeof(record), NAMES[index]);
    put(record, &len, sizeof(record), ")\nCode:");
    if (info->si_code < 0) {
        put(record, &len, sizeof(record), "-");
        put_number(record, &len, sizeof(record), (uintptr_t) -info->si_code, 10);
    } else {
        put_number(record, &len, sizeof(record), (uintptr_t) info->si_code, 10);
    }
    put(record, &len, sizeof(record), "\nFault addr:0x");
    put_number(record, &len, sizeof(record), (uintptr_t) info->si_addr, 16);
    put(record, &len, sizeof(record), "\nPackage:");
    put(record, &len, sizeof(record), package_name);
    put(record, &len, sizeof(record), "\nThread:");
    put_number(record, &len, sizeof(record), (uintptr_t) syscall(SYS_gettid), 10);
    put(record, &len, sizeof(record), "\n");
    /* the closing frame always fits: the body above stops short of it */
    if (len > sizeof(record) - 9) {
        len = sizeof(record) - 9;
    }
    memcpy(record + len, "---@#$\n", 7);
    len += 7;

    int fd = open(log_path, O_WRONLY | O_CREAT | O_APPEND, 0644);
    if (fd >= 0) {
        ssize_t unused = write(fd, record, len);
        (void) unused;
        close(fd);
    }
}

static void on_signal(int sig, siginfo_t *info, void *context) {
    (void) context;
    for (size_t i = 0; i < SIGNAL_COUNT; i++) {
        if (SIGNALS[i] != sig) {
            continue;
        }
        /* one record a crash: the abort that often follows a fault is not written again */
        if (!recorded) {
            recorded = 1;
            write_record((int) i, info);
        }
        sigaction(sig, &old_actions[i], NULL);
        break;
    }
    /* a fault recurs on return and reaches the old handler; a sent signal is sent again */
    if (info->si_code <= 0) {
        raise(sig);
    }
}

static void make_dirs(const char *dir) {
    char path[sizeof(log_path)];
    size_t len = strlen(dir);
    if (len == 0 || len >= sizeof(path)) {
        return;
    }
    memcpy(path, dir, len + 1);
    for (size_t i = 1; i <= len; i++) {
        if (path[i] == '/' || path[i] == '\0') {
            char keep = path[i];
            path[i] = '\0';
            mkdir(path, 0755);
            path[i] = keep;
        }
    }
}

static void copy_string(JNIEnv *env, jstring value, char *into, size_t cap) {
    into[0] = '\0';
    if (value == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars != NULL) {
        strncpy(into, chars, cap - 1);
        into[cap - 1] = '\0';
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

/* The folder NativeCrashCatching reads native crash files from (its crashPath), or "" */
static void crash_dir(JNIEnv *env, char *into, size_t cap) {
    into[0] = '\0';
    jclass type = (*env)->FindClass(env, "com/jaltano/nativecrashcatching/bncrash/NativeCrashCatching");
    if (type == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jfieldID instance = (*env)->GetStaticFieldID(env, type, "instance",
                                                 "Lcom/jaltano/nativecrashcatching/bncrash/NativeCrashCatching;");
    jfieldID path = (*env)->GetFieldID(env, type, "crashPath", "Ljava/lang/String;");
    if (instance == NULL || path == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jobject catcher = (*env)->GetStaticObjectField(env, type, instance);
    if (catcher != NULL) {
        copy_string(env, (jstring) (*env)->GetObjectField(env, catcher, path), into, cap);
    }
}

/* Called with (package name, app id): see CrashCatchingSDK.init; the file is keyed by the app id. */
JNIEXPORT void JNICALL
Java_com_jaltano_nativecrashcatching_bncrash_CrashCatching_initNative(JNIEnv *env, jclass type, jstring pname,
                                                                      jstring appId) {
    (void) type;
    char dir[sizeof(log_path)];
    char key[256];
    crash_dir(env, dir, sizeof(dir));
    copy_string(env, appId, key, sizeof(key));
    if (dir[0] == '\0' || key[0] == '\0' || strlen(dir) + strlen(key) + 5 > sizeof(log_path)) {
        return;
    }
    make_dirs(dir);
    strcpy(log_path, dir);
    strcat(log_path, key);
    strcat(log_path, ".log");
    copy_string(env, pname, package_name, sizeof(package_name));
    tzset();

    if (installed) {
        return;
    }
    installed = 1;
    struct sigaction action;
    memset(&action, 0, sizeof(action));
    sigemptyset(&action.sa_mask);
    action.sa_sigaction = on_signal;
    action.sa_flags = SA_SIGINFO | SA_ONSTACK;
    for (size_t i = 0; i < SIGNAL_COUNT; i++) {
        sigaction(SIGNALS[i], &action, &old_actions[i]);
    }
}

JNIEXPORT void JNICALL
Java_com_jaltano_nativecrashcatching_bncrash_CrashCatching_dieNative(JNIEnv *env, jclass type) {
    (void) env;
    (void) type;
    int *volatile nowhere = NULL;
    *nowhere = 1;
}
