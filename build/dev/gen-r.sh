#!/bin/bash
TOOLS=${TOOLS:-/work/tools}
# usage: gen-r.sh OUTDIR   -- runs aapt over src/main/res (+ androidx res) and writes R.java files to OUTDIR/r
REPO=${REPO:-$(pwd)}
OUT=$1; rm -rf $OUT/r; mkdir -p $OUT/r
S=""; for d in $TOOLS/aar/*/res; do S="$S -S $d"; done
cd $REPO && aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages com.daltafen:resource:$(cat $TOOLS/aarpkgs.txt) \
  -I /usr/share/android-framework-res/framework-res.apk -J $OUT/r -F $OUT/res.ap_ 2>&1 | grep -v '^warning\|^    ' | head -40
echo "aapt done: $(find $OUT/r -name R.java | wc -l) R files"
