#!/bin/bash
TOOLS=${TOOLS:-/work/tools}
# usage: whyout.sh OUT FILE.java  -- compiles FILE and only what it uses (javac -sourcepath); prints the files whose
# errors keep it out of the build, most errors first. Run gen-r.sh OUT first. Run from the repo root.
OUT=$1; F=$2
CP=$(cat $TOOLS/cp.txt | tr ':' '\n' | grep -v '\.aar$' | paste -sd:):$(cat $TOOLS/cp_prov.txt):$TOOLS/aarclasses
rm -rf $OUT/sp && mkdir -p $OUT/sp
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -proc:none -implicit:class -d $OUT/sp -cp "$CP" \
  -sourcepath src/main/java:stubs:$OUT/r $F > $OUT/whyout.txt 2>&1
grep ': error' $OUT/whyout.txt | cut -d: -f1 | sort | uniq -c | sort -rn | head -${N:-30}
