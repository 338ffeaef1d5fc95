/*
 * Stand-in for the C++ game (libgame.so), the host program of the Java side. It answers the
 * game's settings and records every call that the Java side makes into the game, prints each
 * one, and hands the record to stubs.GameRecord. Not the game: it plays nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **calls = NULL;
static int count = 0, capacity = 0;

static void record(const char *line) {
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 64;
        calls = realloc(calls, capacity * sizeof(char *));
    }
    calls[count++] = strdup(line);
    fprintf(stderr, "[game] %s\n", line);
    pthread_mutex_unlock(&lock);
}

/* Records name(args) where args are the Java strings given, joined by ", ". */
static void recordStrings(JNIEnv *env, const char *name, int n, jstring *args) {
    size_t size = strlen(name) + 3;
    const char *texts[8];
    for (int i = 0; i < n; i++) {
        texts[i] = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : "null";
        size += strlen(texts[i]) + 2;
    }
    char *line = malloc(size);
    strcpy(line, name);
    strcat(line, "(");
    for (int i = 0; i < n; i++) {
        if (i) strcat(line, ", ");
        strcat(line, texts[i]);
        if (args[i]) (*env)->ReleaseStringUTFChars(env, args[i], texts[i]);
    }
    strcat(line, ")");
    record(line);
    free(line);
}

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

/* The game's settings: the external environment on production-like host names. */
#define SETTING(cls, name, value) \
    JNIEXPORT jstring JNICALL Java_com_fensaria_utility_##cls##_##name(JNIEnv *env, jobject self) { return str(env, value); }
SETTING(DefaultConfig, GetCdnConfigDomain, "http://cdn.game-portal.example/")
SETTING(DefaultConfig, GetGameConfigUrl, "http://cdn.game-portal.example/config/%s.xml")
SETTING(DefaultConfig, GetGtConfigUrl, "http://cdn.game-portal.example/gt/config.xml")
SETTING(DefaultConfig, GetGtBoardContentUrl, "http://www.game-portal.example/board/content.aspx?id=")
SETTING(DefaultConfig, GetGtBoardAdUrl, "http://www.game-portal.example/board/ad.aspx?id=")
SETTING(DefaultConfig, GetFacebookLoginUrl, "https://ma.game-portal.example/Webs/Facebook2/Login.aspx?appid=%s&uid=%s&token=%s")
SETTING(GameConfig, GetBannerAdIdentifier, "AD_TW")
SETTING(GameConfig, GetBannerAdIdentifierEn, "AD_EN")
SETTING(GameConfig, GetBannerAdNewsIdentifier, "NEWS_TW")
SETTING(GameConfig, GetBannerAdNewsIdentifierEn, "NEWS_EN")
SETTING(GameConfig, GetFacebookAppId, "100200300400500")
SETTING(GameConfig, GetBundleIdentifier, "com.fensaria.TexasHoldem")

JNIEXPORT jint JNICALL Java_com_fensaria_utility_DefaultConfig_GetSystemEnvironment(JNIEnv *env, jobject self) { return 2; }
JNIEXPORT jint JNICALL Java_com_fensaria_utility_GameConfig_GetGameKind(JNIEnv *env, jobject self) { return 31; }
JNIEXPORT jint JNICALL Java_com_fensaria_utility_GameConfig_GetClientType(JNIEnv *env, jobject self) { return 2; }

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_MultiLanguage_GetLocalizedStringWithCPlus(JNIEnv *env, jobject self, jstring key, jstring table) {
    static const char *strings[][2] = {
        {"STRING_SYSTEM_INFO", "\xe7\xb3\xbb\xe7\xb5\xb1\xe8\xa8\x8a\xe6\x81\xaf"}, /* 系統訊息 */
    };
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    jstring result = key;
    for (size_t i = 0; i < sizeof(strings) / sizeof(strings[0]); i++) {
        if (strcmp(k, strings[i][0]) == 0) result = str(env, strings[i][1]);
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
    return result;
}

/* Calls into the game: recorded. */
#define CALL0(cls, name) \
    JNIEXPORT void JNICALL Java_com_fensaria_utility_##cls##_##name(JNIEnv *env, jobject self) { record(#name "()"); }
#define CALL1(cls, name) \
    JNIEXPORT void JNICALL Java_com_fensaria_utility_##cls##_##name(JNIEnv *env, jobject self, jstring a) { recordStrings(env, #name, 1, &a); }
#define CALL2(cls, name) \
    JNIEXPORT void JNICALL Java_com_fensaria_utility_##cls##_##name(JNIEnv *env, jobject self, jstring a, jstring b) { jstring s[] = {a, b}; recordStrings(env, #name, 2, s); }
#define CALLBOOL(cls, name) \
    JNIEXPORT void JNICALL Java_com_fensaria_utility_##cls##_##name(JNIEnv *env, jobject self, jboolean b) { record(b ? #name "(true)" : #name "(false)"); }

CALL0(UrlConnect, ClickBackButton)
CALL2(UrlConnect, ShowAlert)
CALL0(UrlConnect, CallExitGame)
CALL1(UrlConnect, ShowMessage)
CALL1(UrlConnect, SetLoginAccount)
CALL2(UrlConnect, SetIsAutoLoginFromLobby)
CALL0(UrlConnect, ForceLogout)
CALLBOOL(NicknameRegister, nativeCallNotifyRegisterNicknameResult)
CALL0(UserPictureChanger, ClearTexture)
CALL0(CPlusConnect, nativeCallRegisterCancel)
CALLBOOL(CPlusConnect, nativeSetNetWorkState)
CALL1(CPlusConnect, nativeCallLoadPayWebWithUrl)

/* Records the picture's size from its PNG header (as the game's texture would be), or its byte count. */
JNIEXPORT void JNICALL Java_com_fensaria_utility_UserPictureChanger_PictoTexture(JNIEnv *env, jobject self, jbyteArray data, jint size) {
    char line[64];
    jsize length = (*env)->GetArrayLength(env, data);
    unsigned char header[24];
    if (length >= 24) (*env)->GetByteArrayRegion(env, data, 0, 24, (jbyte *) header);
    if (length >= 24 && memcmp(header, "\x89PNG", 4) == 0 && memcmp(header + 12, "IHDR", 4) == 0) {
        unsigned w = header[16] << 24 | header[17] << 16 | header[18] << 8 | header[19];
        unsigned h = header[20] << 24 | header[21] << 16 | header[22] << 8 | header[23];
        snprintf(line, sizeof line, "PictoTexture(PNG %ux%u)", w, h);
    } else {
        snprintf(line, sizeof line, "PictoTexture(%d bytes)", (int) length);
    }
    record(line);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_FacebookAdapter_AddFbFriend(JNIEnv *env, jobject self, jstring name, jint coins, jint level, jstring uid, jint wins) {
    char numbers[3][16];
    snprintf(numbers[0], 16, "%d", coins);
    snprintf(numbers[1], 16, "%d", level);
    snprintf(numbers[2], 16, "%d", wins);
    jstring s[] = {name, str(env, numbers[0]), str(env, numbers[1]), uid, str(env, numbers[2])};
    recordStrings(env, "AddFbFriend", 5, s);
}

/* stubs.GameRecord: the calls recorded so far, oldest first. */
JNIEXPORT jobjectArray JNICALL Java_stubs_GameRecord_recorded(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) (*env)->SetObjectArrayElement(env, result, i, str(env, calls[i]));
    pthread_mutex_unlock(&lock);
    return result;
}
