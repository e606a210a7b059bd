/*
 * Stands in for the native library embedded_as_native of the embedded analytic engine, which copies the
 * rows of the engine's data object into buffers for MemCachedMPIProvider.
 *
 * The data object behind a handle is a generated data set of <handle> rows; row r holds, per field type,
 * the integer r, the real r + 0.5 or the string "row<r>". fillCache lays the rows out as BufferHelper
 * describes (native byte order, no value split between buffers, each buffer ending after its last value),
 * hands the buffers to addBuffer once every row is copied and returns the row count. cancelInit stops the
 * running or else the next fillCache of a handle, which then frees what it copied and throws.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BUFFER_SIZE 256

enum { INTEGER, REAL, STRING };

typedef struct DataSet {
	jlong handle;
	volatile int cancelled;
	int count;
	char **buffers;
	jint *sizes;
	struct DataSet *next;
} DataSet;

static DataSet *dataSets;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static DataSet *find(jlong handle) {
	pthread_mutex_lock(&lock);
	DataSet *ds = dataSets;
	while (ds != NULL && ds->handle != handle) ds = ds->next;
	if (ds == NULL) {
		ds = calloc(1, sizeof(DataSet));
		ds->handle = handle;
		ds->next = dataSets;
		dataSets = ds;
	}
	pthread_mutex_unlock(&lock);
	return ds;
}

static void freeBuffers(DataSet *ds) {
	for (int i = 0; i < ds->count; i++) free(ds->buffers[i]);
	free(ds->buffers);
	free(ds->sizes);
	ds->buffers = NULL;
	ds->sizes = NULL;
	ds->count = 0;
}

/* Appends one value, starting a new buffer when it does not fit in the current one. */
static void put(DataSet *ds, const char *value, jint len) {
	if (ds->count == 0 || ds->sizes[ds->count - 1] + len > BUFFER_SIZE) {
		ds->buffers = realloc(ds->buffers, (ds->count + 1) * sizeof(char *));
		ds->sizes = realloc(ds->sizes, (ds->count + 1) * sizeof(jint));
		ds->buffers[ds->count] = malloc(BUFFER_SIZE);
		ds->sizes[ds->count++] = 0;
	}
	memcpy(ds->buffers[ds->count - 1] + ds->sizes[ds->count - 1], value, len);
	ds->sizes[ds->count - 1] += len;
}

JNIEXPORT jint JNICALL Java_com_ibm_spss_eas_adaptor_local_provider_MemCachedMPIProvider_fillCache
		(JNIEnv *env, jobject self, jlong handle, jintArray fieldTypes) {
	DataSet *ds = find(handle);
	freeBuffers(ds);
	jsize fields = (*env)->GetArrayLength(env, fieldTypes);
	jint *types = (*env)->GetIntArrayElements(env, fieldTypes, NULL);
	int rows = (int) handle;
	char value[32];
	for (int r = 0; r < rows && !ds->cancelled; r++) {
		for (int f = 0; f < fields; f++) {
			jlong integer = r;
			jdouble real = r + 0.5;
			jint len;
			switch (types[f]) {
			case INTEGER: memcpy(value, &integer, 8); put(ds, value, 8); break;
			case REAL: memcpy(value, &real, 8); put(ds, value, 8); break;
			case STRING:
				len = sprintf(value + 4, "row%d", r);
				memcpy(value, &len, 4);
				put(ds, value, 4 + len);
				break;
			default:
				(*env)->ReleaseIntArrayElements(env, fieldTypes, types, JNI_ABORT);
				freeBuffers(ds);
				(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "unknown field type");
				return 0;
			}
		}
	}
	(*env)->ReleaseIntArrayElements(env, fieldTypes, types, JNI_ABORT);
	if (ds->cancelled) {
		ds->cancelled = 0;
		freeBuffers(ds);
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/util/concurrent/CancellationException"), "initialization cancelled");
		return 0;
	}
	jmethodID addBuffer = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "addBuffer", "(Ljava/nio/ByteBuffer;)V");
	for (int i = 0; i < ds->count; i++) {
		jobject buffer = (*env)->NewDirectByteBuffer(env, ds->buffers[i], ds->sizes[i]);
		(*env)->CallVoidMethod(env, self, addBuffer, buffer);
		(*env)->DeleteLocalRef(env, buffer);
	}
	return rows;
}

JNIEXPORT void JNICALL Java_com_ibm_spss_eas_adaptor_local_provider_MemCachedMPIProvider_cancelInit
		(JNIEnv *env, jobject self, jlong handle) {
	find(handle)->cancelled = 1;
}

JNIEXPORT void JNICALL Java_com_ibm_spss_eas_adaptor_local_provider_MemCachedMPIProvider_disposeBuffers
		(JNIEnv *env, jobject self, jlong handle) {
	freeBuffers(find(handle));
}
