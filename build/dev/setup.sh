#!/bin/bash
# Prepares $TOOLS (default /work/tools) for the scripts here: the androidx resources and classes and the
# classpaths, taken from a Maven run. Run from the repo root. The scripts (run from the repo root too):
#   fixpoint.sh OUT      javac (and kotlinc) over everything, drops what fails until the rest compiles:
#                        OUT/excl.txt, OUT/kt.txt; write_excludes.py OUT/excl.txt OUT/kt.txt puts them in pom.xml
#   gen_public.py        remakes res/values/public.xml and holder_ids.xml from the id holder classes
#   gen-r.sh OUT, javac-all.sh OUT [EXCL]   aapt's R into OUT/r; javac with errors in OUT/errors.txt
#   libnames.py ERRORS   renames shrunk androidx method names at the places javac reports
set -e
TOOLS=${TOOLS:-/work/tools}
mkdir -p $TOOLS/aarclasses
mvn -q -B generate-sources
rm -rf $TOOLS/aar && cp -r target/aar $TOOLS/aar
for j in target/aar/*/classes.jar target/aar/*/libs/*.jar; do unzip -qo $j -x META-INF/MANIFEST.MF -d $TOOLS/aarclasses; done 2>/dev/null || true
cat target/aar/*/AndroidManifest.xml | grep -oE 'package="[^"]+"' | sed 's/package="//; s/"//' | paste -sd: > $TOOLS/aarpkgs.txt
mvn -q -B dependency:build-classpath -Dmdep.outputFile=$TOOLS/cp.txt -Dmdep.includeScope=compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=$TOOLS/cp_prov.txt -Dmdep.includeScope=provided
K=org/jetbrains/kotlin/kotlin-compiler-embeddable/2.1.0
mvn -q -B dependency:get -Dartifact=org.jetbrains.kotlin:kotlin-compiler-embeddable:2.1.0
mvn -q -B dependency:build-classpath -f ~/.m2/repository/$K/kotlin-compiler-embeddable-2.1.0.pom -Dmdep.outputFile=$TOOLS/kotlinc-cp.txt
echo "$(cat $TOOLS/kotlinc-cp.txt):$HOME/.m2/repository/$K/kotlin-compiler-embeddable-2.1.0.jar" > $TOOLS/kotlinc-cp.txt
find src/main/java -regex '.*\.[0-9]+\.java' | sort > $TOOLS/pieces.txt
