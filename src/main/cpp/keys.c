/* The native library "keys" that VolleyApi loads: getMyApiKey returns the Base64 text of the API key,
 * read at run time from the environment variable GARLABEX_API_KEY ("" when it is unset). */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_garlabex_utils_VolleyApi_getMyApiKey(JNIEnv *env, jobject self)
{
    const char *key = getenv("GARLABEX_API_KEY");
    return (*env)->NewStringUTF(env, key ? key : "");
}
