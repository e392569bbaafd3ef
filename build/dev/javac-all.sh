#!/bin/bash
TOOLS=${TOOLS:-/work/tools}
# usage: javac-all.sh OUTDIR [EXCLUDE_LIST_FILE]
# compiles all Java of src/main/java + stubs + the R files in OUTDIR/r (make them with gen-r.sh OUTDIR), minus the excluded files.
# errors go to OUTDIR/errors.txt. Run from the repo root.
REPO=${REPO:-$(pwd)}
OUT=$1; EXC=$2
rm -rf $OUT/classes; mkdir -p $OUT/classes
CP=$(cat $TOOLS/cp.txt | tr ':' '\n' | grep -v '\.aar$' | paste -sd:):$(cat $TOOLS/cp_prov.txt):$TOOLS/aarclasses:${EXTRA_CP:-}
( cd $REPO; find src/main/java stubs -name '*.java' 2>/dev/null; find $OUT/r -name '*.java' ) | sort > $OUT/all.txt
if [ -n "$EXC" ]; then grep -vxFf $EXC $OUT/all.txt > $OUT/srcs.txt; else cp $OUT/all.txt $OUT/srcs.txt; fi
cd $REPO && javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 1000000 -proc:none -d $OUT/classes -cp "$CP" @$OUT/srcs.txt > $OUT/errors.txt 2>&1
echo "rc=$? errors: $(grep -c ': error:' $OUT/errors.txt) files: $(grep ': error:' $OUT/errors.txt | cut -d: -f1 | sort -u | wc -l)"
