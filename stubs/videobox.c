/*
 * Stand-in for the video box's native libraries (ffmpeg, mvcm, NetworkPlayer, videomanagerV8,
 * videomanager_v9). The box is a device and is not rebuilt: this only answers the JNI calls of
 * cn.calnora.t8.UI.NativePlayer8, NativePlayer9 and Mvcm with the values their comments give,
 * and says on stderr what each call was asked. The build compiles it once per library name.
 */
#include <jni.h>
#include <stdio.h>

static int playing = 0;

static void say_string(JNIEnv *env, const char *what, jstring s)
{
    const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    fprintf(stderr, "videobox: %s(%s)\n", what, text ? text : "null");
    if (text)
        (*env)->ReleaseStringUTFChars(env, s, text);
}

static jint init(jobject surface)
{
    fprintf(stderr, "videobox: Init(surface %s)\n", surface ? "given" : "null");
    return 0;
}

/* 1: a file is already playing and was not stopped */
static jint play(JNIEnv *env, jstring url)
{
    say_string(env, "PlayAVIFile", url);
    if (playing)
        return 1;
    playing = 1;
    return 0;
}

static jint stop(void)
{
    fprintf(stderr, "videobox: Stop()\n");
    playing = 0;
    return 0;
}

#define PLAYER(cls) \
    JNIEXPORT jint JNICALL Java_cn_calnora_t8_UI_##cls##_Init(JNIEnv *env, jobject self, jobject surface) \
    { return init(surface); } \
    JNIEXPORT jint JNICALL Java_cn_calnora_t8_UI_##cls##_PlayAVIFile(JNIEnv *env, jobject self, jstring url) \
    { return play(env, url); } \
    JNIEXPORT jint JNICALL Java_cn_calnora_t8_UI_##cls##_Stop(JNIEnv *env, jobject self) \
    { return stop(); }

PLAYER(NativePlayer8)
PLAYER(NativePlayer9)

JNIEXPORT jint JNICALL Java_cn_calnora_t8_UI_Mvcm_OpenMVCM(JNIEnv *env, jobject self, jstring serverIP,
        jstring serverPort, jstring userName, jstring password, jint channel)
{
    say_string(env, "OpenMVCM serverIP", serverIP);
    say_string(env, "OpenMVCM serverPort", serverPort);
    say_string(env, "OpenMVCM userName", userName);
    fprintf(stderr, "videobox: OpenMVCM channel %d\n", (int) channel);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_calnora_t8_UI_Mvcm_CloseMVCM(JNIEnv *env, jobject self)
{
    fprintf(stderr, "videobox: CloseMVCM()\n");
    return 0;
}
