/*
 * Stand-in for the native kernels (Cutil, Calc2D, Calc3D, IRCheck, CompareNMR, AnalyzeNMR,
 * TLogP), which can't be had. Every JNI entry point the programs declare forwards its arguments
 * to a static method of the Java class Kernels, IRKernel or NMRKernel (stubs/), which does the work; the
 * calling object is handed on where the kernel calls back CallbackShow.
 */
#include <jni.h>

static jmethodID find(JNIEnv *env, jclass *cls, const char *cls_name, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, cls_name);
	if (*cls == NULL)
		return NULL;
	return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define CALL(type, call, cls_name, name, sig, ...) \
	jclass cls; \
	jmethodID mid = find(env, &cls, cls_name, name, sig); \
	if (mid == NULL) \
		return (type)0; \
	return (*env)->call(env, cls, mid, ##__VA_ARGS__);

#define CALL_VOID(name, sig, ...) \
	jclass cls; \
	jmethodID mid = find(env, &cls, "Kernels", name, sig); \
	if (mid != NULL) \
		(*env)->CallStaticVoidMethod(env, cls, mid, ##__VA_ARGS__);

#define S "Ljava/lang/String;"

/* JUME: structure display, clipboard, index */

JNIEXPORT jstring JNICALL Java_Upstream_JUME_StructureDisplay_JNICalc2D(JNIEnv *env, jclass c,
	jstring inp, jstring outp, jint first, jint last, jint dim, jintArray index, jcharArray keys)
{
	CALL(jstring, CallStaticObjectMethod, "Kernels", "calc2D", "(" S S "III[I[C)" S, inp, outp, first, last, dim, index, keys)
}

JNIEXPORT jstring JNICALL Java_Upstream_JUME_StructureDisplay_JNICalc3D(JNIEnv *env, jclass c,
	jstring inp, jstring outp, jint hmin, jint hmax, jint gen3D, jint pop, jint cross)
{
	CALL(jstring, CallStaticObjectMethod, "Kernels", "calc3D", "(" S S "IIIII)" S, inp, outp, hmin, hmax, gen3D, pop, cross)
}

JNIEXPORT jstring JNICALL Java_Upstream_JUME_StructureDisplay_JNIgetClipboardContents(JNIEnv *env, jclass c)
{
	CALL(jstring, CallStaticObjectMethod, "Kernels", "getClipboardContents", "()" S)
}

JNIEXPORT void JNICALL Java_Upstream_JUME_StructureDisplay_JNIsetClipboardContents(JNIEnv *env, jclass c, jstring s)
{
	CALL_VOID("setClipboardContents", "(" S ")V", s)
}

JNIEXPORT jlong JNICALL Java_Upstream_JUME_IndexThread_JNICreateIndex(JNIEnv *env, jclass c, jstring path)
{
	CALL(jlong, CallStaticLongMethod, "Kernels", "createIndex", "(" S ")J", path)
}

/* IRCheck */

JNIEXPORT jstring JNICALL Java_Upstream_IRCheck_NewModelThread_JNINewModel(JNIEnv *env, jobject self,
	jstring name, jstring comment, jstring log_prog, jstring path_mf, jstring start_mod, jstring log_path,
	jchar presentation, jchar clean_dir)
{
	CALL(jstring, CallStaticObjectMethod, "IRKernel", "newModel", "(Ljava/lang/Object;" S S S S S S "CC)" S,
		self, name, comment, log_prog, path_mf, start_mod, log_path, presentation, clean_dir)
}

JNIEXPORT jstring JNICALL Java_Upstream_IRCheck_UseModelThread_JNIUseIRModel(JNIEnv *env, jobject self,
	jstring name, jfloat stru_corr, jfloat spec_corr, jstring sdf, jstring out, jstring spec, jchar pres, jchar regr)
{
	CALL(jstring, CallStaticObjectMethod, "IRKernel", "useIRModel", "(Ljava/lang/Object;" S "FF" S S S "CC)" S,
		self, name, stru_corr, spec_corr, sdf, out, spec, pres, regr)
}

JNIEXPORT jstring JNICALL Java_Upstream_Ranking_RankingThread_JNIUseIRModel(JNIEnv *env, jobject self,
	jstring name, jfloat stru_corr, jfloat spec_corr, jstring sdf, jstring out, jstring spec, jchar pres, jchar regr)
{
	CALL(jstring, CallStaticObjectMethod, "IRKernel", "useIRModel", "(Ljava/lang/Object;" S "FF" S S S "CC)" S,
		self, name, stru_corr, spec_corr, sdf, out, spec, pres, regr)
}

/* Ranking */

JNIEXPORT jstring JNICALL Java_Upstream_Ranking_RankingThread_JNIUseModel(JNIEnv *env, jobject self,
	jstring model, jstring input, jstring output, jstring format, jchar opt1, jchar opt2)
{
	CALL(jstring, CallStaticObjectMethod, "NMRKernel", "useModel", "(Ljava/lang/Object;" S S S S "CC)" S,
		self, model, input, output, format, opt1, opt2)
}

JNIEXPORT jstring JNICALL Java_Upstream_Ranking_RankingThread_JNICompareNMR(JNIEnv *env, jobject self,
	jstring input, jstring output, jshort tech, jshort count, jfloatArray shifts, jshortArray nuc, jshortArray pat)
{
	CALL(jstring, CallStaticObjectMethod, "NMRKernel", "compareNMR", "(Ljava/lang/Object;" S S "SS[F[S[S)" S,
		self, input, output, tech, count, shifts, nuc, pat)
}

JNIEXPORT jstring JNICALL Java_Upstream_Ranking_RankingInput_JNIAnalyzeNMR(JNIEnv *env, jobject self,
	jstring sdf, jstring dx, jstring res, jshort tech)
{
	CALL(jstring, CallStaticObjectMethod, "NMRKernel", "analyzeNMR", "(" S S S "S)" S, sdf, dx, res, tech)
}

/* aborts */

JNIEXPORT void JNICALL Java_Upstream_IRCheck_NewModelThread_JNIAbortKernel(JNIEnv *env, jobject self)
{
	CALL_VOID("abortKernel", "(Ljava/lang/Object;)V", self)
}

JNIEXPORT void JNICALL Java_Upstream_IRCheck_UseModelThread_JNIAbortKernel(JNIEnv *env, jobject self)
{
	CALL_VOID("abortKernel", "(Ljava/lang/Object;)V", self)
}

JNIEXPORT void JNICALL Java_Upstream_Ranking_RankingThread_JNIAbortKernel(JNIEnv *env, jobject self)
{
	CALL_VOID("abortKernel", "(Ljava/lang/Object;)V", self)
}
