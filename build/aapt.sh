#!/usr/bin/env bash
# Packages src/main/res and src/main/assets with Debian's aapt, together with the res/ of the unpacked AARs,
# generates cn.lanbedor.ibst.R and the libraries' R classes, and puts the AARs' classes on the class path.
# The committed src/main/java/cn/lanbedor/ih/R.java stays the source of cn.lanbedor.ih.R: its ids are kept
# by res/values/public.xml, which build/public.py writes for each of its resources that exists.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/aapt
res=(-S src/main/res)
pkgs=cn.lanbedor.ibst
for a in $T/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done
python3 build/public.py
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I $FRAMEWORK -J $T/generated-sources/aapt --extra-packages "$pkgs" \
  -F $T/app-resources.ap_
rm -f $T/generated-sources/aapt/cn/lanbedor/ih/R.java
# the hosts file the JVM is given: every name of stubs/hosts at the stub server's address
sed -n "/^[^#]/s/^/${STUB_IP:-127.0.0.1} /p" stubs/hosts > $T/hosts
