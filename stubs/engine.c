/* Stand-in for the game's native engine (Lua, renderer), which is not rebuilt here. Every native
 * method of the Java side logs "name(arg1, arg2, ...)" through android.util.Log.i with tag "Engine"
 * and returns zero/false. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* types: I int, Z boolean, S string (null as null) */
static void logcall(JNIEnv *e, const char *name, const char *types, ...) {
    char *buf = NULL;
    size_t len = 0;
    FILE *f = open_memstream(&buf, &len);
    va_list ap;
    va_start(ap, types);
    fprintf(f, "%s(", name);
    for (const char *t = types; *t; t++) {
        if (t != types) fputs(", ", f);
        if (*t == 'I') fprintf(f, "%d", va_arg(ap, int));
        else if (*t == 'Z') fputs(va_arg(ap, int) ? "true" : "false", f);
        else {
            jstring s = va_arg(ap, jstring);
            const char *u = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
            fputs(u ? u : "null", f);
            if (u) (*e)->ReleaseStringUTFChars(e, s, u);
        }
    }
    va_end(ap);
    fputc(')', f);
    fclose(f);
    jclass log = (*e)->FindClass(e, "android/util/Log");
    if (log) {
        jmethodID i = (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
        jstring tag = (*e)->NewStringUTF(e, "Engine"), msg = (*e)->NewStringUTF(e, buf);
        (*e)->CallStaticIntMethod(e, log, i, tag, msg);
        (*e)->DeleteLocalRef(e, tag);
        (*e)->DeleteLocalRef(e, msg);
        (*e)->DeleteLocalRef(e, log);
    }
    free(buf);
}

#define CAT2(c, n) c##_##n
#define CAT(c, n) CAT2(c, n)
#define HEAD(c, n) JNIEXPORT void JNICALL CAT(c, n)(JNIEnv *e, jclass k
#define V(c, n) HEAD(c, n)) { logcall(e, #n, ""); }
#define I(c, n) HEAD(c, n), jint a) { logcall(e, #n, "I", a); }
#define Z(c, n) HEAD(c, n), jboolean a) { logcall(e, #n, "Z", a); }
#define S(c, n) HEAD(c, n), jstring a) { logcall(e, #n, "S", a); }
#define SS(c, n) HEAD(c, n), jstring a, jstring b) { logcall(e, #n, "SS", a, b); }
#define SSS(c, n) HEAD(c, n), jstring a, jstring b, jstring d) { logcall(e, #n, "SSS", a, b, d); }
#define ZSSS(c, n) HEAD(c, n), jboolean a, jstring b, jstring d, jstring f) \
    { logcall(e, #n, "ZSSS", a, b, d, f); }
#define ZSSSS(c, n) HEAD(c, n), jboolean a, jstring b, jstring d, jstring f, jstring g) \
    { logcall(e, #n, "ZSSSS", a, b, d, f, g); }

#define CU Java_com_minelor_spartanwar_utils_common_CommonUtils
#define SU Java_com_minelor_spartanwar_utils_store_StoreUtils
#define SO Java_com_minelor_spartanwar_utils_socail_SoCailUtils
#define NU Java_com_minelor_spartanwar_utils_notification_NotificationUtils
#define GH Java_com_minelor_GamePlatformExt_StaticGameHelper

V(CU, callLuaOnPause)
V(CU, callLuaOnResume)
I(CU, callLuaOnAlertViewCanceled)
V(CU, initJNI)
V(CU, releaseJNI)
S(CU, callRegisterGcmId)
SS(CU, setUDIDPath)
V(CU, restartGame)
S(CU, callLuaHandleWebViewURL)
JNIEXPORT jboolean JNICALL CAT(CU, backKeyPressed)(JNIEnv *e, jclass k) {
    logcall(e, "backKeyPressed", "");
    return JNI_FALSE;
}

Z(SU, getSecureNonce)
Z(SU, transactionFailed)
SSS(SU, verifyPurchase)
V(SU, initJNI)
V(SU, releaseJNI)

V(SO, initJNI)
ZSSS(SO, onFBLoginSucess)
S(SO, FBOnInviteFriendsSucceeded)
S(SO, FBOnInviteFriendsFailed)
S(SO, FBOnSendGiftSuccess)
S(SO, FBOnSendGiftFailed)
ZSSSS(SO, FBOnLogin)
S(SO, FBOnGetFriendsListSucceeded)
S(SO, FBOnGetFriendsListFailed)
S(SO, FBOnShareLinkSuccess)
S(SO, FBOnShareLinkFailed)
S(SO, FBOnShareGraphStorySucceeded)
S(SO, FBOnShareGraphStoryFailed)

V(NU, initJNI)
V(NU, releaseJNI)

SS(GH, nativeSetConfigure)
I(GH, nativeSetAchievementsupport)
I(GH, nativeSetLeaderBoardsupport)
