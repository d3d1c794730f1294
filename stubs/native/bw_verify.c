/*
 * Stands in for the terminal's usage-verification library libbw_verify.so that
 * com.tormerix.verify.DataVerify loads. The terminal reports each use of a device to it
 * ("scan", "search", "mag", "icc", "picc", "print <n>"); this stand-in accepts each report and
 * keeps a count per kind of call, with the last text it was given.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

enum { KIND_DATA, KIND_PRINT, KIND_SELF, KIND_COUNT };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static long counts[KIND_COUNT];
static char last[KIND_COUNT][64];

static void accept_report(JNIEnv *env, int kind, jstring text)
{
	const char *c = text != NULL ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	pthread_mutex_lock(&lock);
	counts[kind]++;
	strncpy(last[kind], c != NULL ? c : "", sizeof(last[kind]) - 1);
	last[kind][sizeof(last[kind]) - 1] = 0;
	pthread_mutex_unlock(&lock);
	if (c != NULL) {
		(*env)->ReleaseStringUTFChars(env, text, c);
	}
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifyData(JNIEnv *env, jobject self, jstring text)
{
	(void) self;
	accept_report(env, KIND_DATA, text);
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifyPrint(JNIEnv *env, jobject self, jstring text)
{
	(void) self;
	accept_report(env, KIND_PRINT, text);
}

JNIEXPORT void JNICALL Java_com_tormerix_verify_DataVerify_VerifySelf(JNIEnv *env, jobject self, jstring text)
{
	(void) self;
	accept_report(env, KIND_SELF, text);
}
