#!/bin/bash
TOOLS=${TOOLS:-/work/tools}
# usage: fixpoint.sh OUTDIR  -> OUTDIR/excl.txt (Java files to exclude) and OUTDIR/kt.txt (Kotlin files that compile)
# Kotlin and Java compile together (kotlinc reads the Java sources that are in): both sets only shrink until stable.
REPO=${REPO:-$(pwd)}
OUT=$1; mkdir -p $OUT
$(dirname $0)/gen-r.sh $OUT >/dev/null
( cd $REPO; find src/main/java -regex '.*\.[0-9]+\.java'; cat ${BASE_EXCL:-/dev/null} ) | sort -u > $OUT/excl.txt
( cd $REPO; find src/main/java -name '*.kt' | sort ) > $OUT/ktcand.txt
for round in 1 2 3 4 5 6 7 8; do
  oldk=$(cat $OUT/ktcand.txt | md5sum); olde=$(cat $OUT/excl.txt | md5sum)
  # stage the Java that is in (src/main/java minus excl; stubs; R) for kotlinc
  rm -rf $OUT/kjava; mkdir -p $OUT/kjava
  ( cd $REPO/src/main/java; find . -name '*.java' | sed 's#^\./##' | grep -vxFf <(sed -n 's#^src/main/java/##p' $OUT/excl.txt) > $OUT/kjava.txt; rsync -a --files-from=$OUT/kjava.txt . $OUT/kjava/ )
  for j in $(seq 1 30); do
    [ -s $OUT/ktcand.txt ] || break
    rm -rf $OUT/kclasses
    (cd $REPO; KJAVA=$OUT/kjava,$REPO/stubs,$OUT/r $(dirname $0)/kotlinc-check.sh $OUT $(cat $OUT/ktcand.txt)) > $OUT/kerrors.txt 2>&1
    bad=$(grep -oE '^src/main/java/[^:]+\.kt' $OUT/kerrors.txt | sort -u)
    [ -z "$bad" ] && break
    grep -vxF "$bad" $OUT/ktcand.txt > $OUT/ktcand2.txt; mv $OUT/ktcand2.txt $OUT/ktcand.txt
  done
  [ -s $OUT/ktcand.txt ] || rm -rf $OUT/kclasses
  echo "round $round kotlin: $(grep -c . $OUT/ktcand.txt) files compile"
  for i in $(seq 1 40); do
    EXTRA_CP=$OUT/kclasses $(dirname $0)/javac-all.sh $OUT $OUT/excl.txt > $OUT/last.txt
    n=$(grep ': error:' $OUT/errors.txt | cut -d: -f1 | sort -u | grep -c .)
    echo "round $round iter $i: $(cat $OUT/last.txt)"
    [ "$n" = 0 ] && break
    grep ': error:' $OUT/errors.txt | cut -d: -f1 | sort -u >> $OUT/excl.txt
    sort -u -o $OUT/excl.txt $OUT/excl.txt
  done
  [ "$(cat $OUT/ktcand.txt | md5sum)" = "$oldk" ] && [ "$(cat $OUT/excl.txt | md5sum)" = "$olde" ] && [ $round -gt 1 ] && break
done
cp $OUT/ktcand.txt $OUT/kt.txt
