#!/bin/sh
# Stand-in for the native kernels: compiles kernels.c, which forwards every JNI call to the
# Java classes in stubs/, and installs it under each library name the programs load.
# Each library is replaced by a rename, so a program still running keeps the one it loaded.
# usage: build-kernels.sh JAVA_HOME OUTPUT_DIR
set -e
mkdir -p "$2"
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" "$(dirname "$0")/kernels.c" -o "$2/kernels.tmp"
for name in Cutil Calc2D Calc3D IRCheck CompareNMR AnalyzeNMR TLogP; do
	cp "$2/kernels.tmp" "$2/lib$name.so.tmp"
	mv -f "$2/lib$name.so.tmp" "$2/lib$name.so"
done
rm "$2/kernels.tmp"
