#!/usr/bin/env bash
# The start command: builds, then runs the app under Robolectric with its console
# (src/test/java/.../AppConsole.java), which starts the backend stand-in on a free loopback port,
# then CustomApp and MainActivity, and plays the Dart side and the device: lines from the file
# given as $1, else from standard input. The build folder is $BDIR (default: target).
set -euo pipefail
cd "$(dirname "$0")/.."
b=$(realpath -m "${BDIR:-target}")
mvn -q -Dbdir="$b" test-compile dependency:build-classpath -Dmdep.outputFile="$b/test-classpath.txt" -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false ${1:+-Dscript="$1"} \
  -cp "$b/test-classes:$b/classes:$(cat "$b/test-classpath.txt")" jp.co.oblaren.BBCouponAppJoyfull.AppConsole
