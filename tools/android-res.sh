#!/bin/sh
# Run by Maven (generate-sources) from the project root, after maven-dependency-plugin
# copied every AAR dependency to target/aar/<groupId>.<artifactId>.aar.
# 1. unpack each AAR; its classes.jar goes into target/classes (target/test-classes for androidx.test*),
#    so javac and surefire see it;
# 2. aapt: app res + every AAR's res -> R.java for the app and each library package, and the
#    resource APK that Robolectric loads (named in src/test/resources/com/android/tools/test_config.properties).
set -eu
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
set --
pkgs=
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q "$aar" -d "$d"
  case ${d##*/} in androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  unzip -q -o "$d/classes.jar" -d "$out"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    set -- "$@" -S "$d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
if [ -d src/main/assets ]; then set -- "$@" -A src/main/assets; fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "$@" \
  --extra-packages "${pkgs#:}" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_
