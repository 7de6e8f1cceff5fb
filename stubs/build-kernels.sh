#!/bin/sh
# Stand-in for the native kernels: compiles kernels.c, which forwards every JNI call to the
# Java class Kernels, and installs it under each library name the programs load.
# usage: build-kernels.sh JAVA_HOME OUTPUT_DIR
set -e
mkdir -p "$2"
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" "$(dirname "$0")/kernels.c" -o "$2/libCutil.so"
for name in Calc2D Calc3D IRCheck CompareNMR AnalyzeNMR TLogP; do
	cp "$2/libCutil.so" "$2/lib$name.so"
done
