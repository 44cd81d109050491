/*
 * Stand-in for the native runtime that embeds this library: it is not part of this project.
 * It provides JDBCDataSource's five native methods and passes each call on to the Java class
 * NativeHost (stubs/NativeHost.java), which keeps what was delivered per data-source handle.
 * The Maven build compiles this file into target/libjdbchost.so.
 */
#include <jni.h>
#include <stdarg.h>

/* Calls the static method NativeHost.name(signature) with the given arguments. A failed
 * look-up leaves its Java exception pending, and JDBCDataSource's caller sees it. */
static void deliver(JNIEnv *env, const char *name, const char *signature, ...)
{
	jclass host = (*env)->FindClass(env, "NativeHost");
	if (host == NULL)
		return;
	jmethodID method = (*env)->GetStaticMethodID(env, host, name, signature);
	if (method != NULL) {
		va_list args;
		va_start(args, signature);
		(*env)->CallStaticVoidMethodV(env, host, method, args);
		va_end(args);
	}
	(*env)->DeleteLocalRef(env, host);
}

JNIEXPORT void JNICALL Java_JDBCDataSource_setColumnName(JNIEnv *env, jobject self,
		jlong handle, jint column, jstring name)
{
	deliver(env, "columnName", "(JILjava/lang/String;)V", handle, column, name);
}

JNIEXPORT void JNICALL Java_JDBCDataSource_setColumnValue(JNIEnv *env, jobject self,
		jlong handle, jint row, jint column, jint type, jstring value)
{
	deliver(env, "cell", "(JIILjava/lang/Object;)V", handle, row, column, value);
}

JNIEXPORT void JNICALL Java_JDBCDataSource_setColumnBinValue(JNIEnv *env, jobject self,
		jlong handle, jint row, jint column, jint type, jbyteArray value)
{
	deliver(env, "cell", "(JIILjava/lang/Object;)V", handle, row, column, value);
}

JNIEXPORT void JNICALL Java_JDBCDataSource_setNewParameterValue(JNIEnv *env, jobject self,
		jlong handle, jint index, jstring value)
{
	deliver(env, "newParameter", "(JILjava/lang/Object;)V", handle, index, value);
}

JNIEXPORT void JNICALL Java_JDBCDataSource_setNewParameterBinValue(JNIEnv *env, jobject self,
		jlong handle, jint index, jbyteArray value)
{
	deliver(env, "newParameter", "(JILjava/lang/Object;)V", handle, index, value);
}
