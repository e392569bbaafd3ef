#!/bin/bash
TOOLS=${TOOLS:-/work/tools}
# usage: kotlinc-check.sh OUTDIR FILE.kt...  -- compiles the given Kotlin files against the Java classes that
# javac-all.sh put into OUTDIR/classes (run that first). Errors are printed.
OUT=$1; shift
CP=$(cat $TOOLS/cp.txt | tr ':' '\n' | grep -v '\.aar$' | paste -sd:):$(cat $TOOLS/cp_prov.txt):$TOOLS/aarclasses:$OUT/classes
mkdir -p $OUT/kclasses
java -cp "$(cat $TOOLS/kotlinc-cp.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 \
  -Xnullability-annotations=@android.annotation:warn -nowarn -cp "$CP" ${KJAVA:+-Xjava-source-roots=$KJAVA} -d $OUT/kclasses "$@" 2>&1 | grep -v '^warning' 
