#!/usr/bin/env bash
# Unpacks the androidx AARs (classes into target/classes, resources for aapt), then has Debian's aapt
# make R and target/resources.ap_, and tells Robolectric where the manifest and resources are.
set -euo pipefail
FRAMEWORK=$1
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-unpacked && mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES_ARGS=() ; PKGS=()
for aar in $T/aars/*.aar; do
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" --auto-add-overlay \
  --extra-packages "$EXTRA" -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_
ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/target/resources.ap_
android_custom_package=com.example.mutiltab
PROPS
