#!/usr/bin/env bash
# Robolectric's android-all for the tests and the start command (robolectric.dependency.dir), less the few
# org.apache.http classes that Android keeps from its legacy HTTP client: under Robolectric they would hide
# httpclient's (the app's org.apache.http.legacy on a device) and break its https.
set -euo pipefail
cd "$(dirname "$0")/.."
name=android-all-15-robolectric-14663667-2.jar
src=$1/org/robolectric/android-all/15-robolectric-14663667-2/$name
out=target/robolectric-deps/$name
[ -f "$out" ] && [ "$out" -nt "$src" ] && exit 0
mkdir -p target/robolectric-deps
cp "$src" "$out.tmp"
zip -qd "$out.tmp" 'org/apache/http/*'
mv "$out.tmp" "$out"
