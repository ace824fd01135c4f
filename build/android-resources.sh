#!/bin/bash
# Unpacks the Android libraries that Maven copied (AARs, the pull-to-refresh apklib), puts their
# classes on the class path, makes R with Debian's aapt and tells Robolectric where the resources are.
set -euo pipefail
T="$1"; B="$(cd "$T/.." && pwd)"
rm -rf "$T/aar" "$T/apklib" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/apklib" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S "$B/src/main/res"); PKGS=()
for f in "$T"/android-libs/*.aar "$T"/android-libs/*.apklib; do
  n="$(basename "${f%.*}")"
  case "$f" in *.aar) d="$T/aar/$n";; *) d="$T/apklib/$n";; esac
  unzip -qo "$f" -d "$d"
  dest="$T/classes"; case "$n" in androidx.test.*) dest="$T/test-classes";; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.sina.rwxchina.aichediandianbussiness
PROPS
