#!/bin/bash
TOOLS=${TOOLS:-/work/tools}
# usage: fixpoint.sh OUTDIR  -> OUTDIR/excl.txt (Java files to exclude) and OUTDIR/kt.txt (Kotlin files that compile)
REPO=${REPO:-$(pwd)}
OUT=$1; mkdir -p $OUT
$(dirname $0)/gen-r.sh $OUT >/dev/null
: > $OUT/kt.txt; rm -rf $OUT/kclasses
for round in 1 2 3; do
  ( cd $REPO; find src/main/java -regex '.*\.[0-9]+\.java'; cat ${BASE_EXCL:-/dev/null} ) | sort -u > $OUT/excl.txt
  for i in $(seq 1 40); do
    EXTRA_CP=$OUT/kclasses $(dirname $0)/javac-all.sh $OUT $OUT/excl.txt > $OUT/last.txt
    n=$(grep ': error:' $OUT/errors.txt | cut -d: -f1 | sort -u | grep -c .)
    echo "round $round iter $i: $(cat $OUT/last.txt)"
    [ "$n" = 0 ] && break
    grep ': error:' $OUT/errors.txt | cut -d: -f1 | sort -u >> $OUT/excl.txt
    sort -u -o $OUT/excl.txt $OUT/excl.txt
  done
  # Kotlin against the Java classes that compile
  ( cd $REPO; find src/main/java -name '*.kt' | sort ) > $OUT/ktcand.txt
  old=$(cat $OUT/kt.txt | md5sum)
  for j in $(seq 1 30); do
    [ -s $OUT/ktcand.txt ] || break
    rm -rf $OUT/kclasses
    (cd $REPO; $(dirname $0)/kotlinc-check.sh $OUT $(cat $OUT/ktcand.txt)) > $OUT/kerrors.txt 2>&1
    bad=$(grep -oE '^src/main/java/[^:]+\.kt' $OUT/kerrors.txt | sort -u)
    [ -z "$bad" ] && break
    grep -vxF "$bad" $OUT/ktcand.txt > $OUT/ktcand2.txt; mv $OUT/ktcand2.txt $OUT/ktcand.txt
  done
  [ -s $OUT/ktcand.txt ] || rm -rf $OUT/kclasses
  cp $OUT/ktcand.txt $OUT/kt.txt
  echo "round $round kotlin: $(grep -c . $OUT/kt.txt) files compile"
  [ "$(cat $OUT/kt.txt | md5sum)" = "$old" ] && break
  # another round only when an excluded Java file names a Kotlin class that compiles now
  names=$(for f in $(cat $OUT/kt.txt); do basename $f .kt; done | paste -sd'|')
  [ -z "$names" ] && break
  (cd $REPO; grep -lwE "$names" $(grep '^src/main/java' $OUT/excl.txt) 2>/dev/null | grep -q .) || break
done
