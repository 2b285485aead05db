#!/bin/bash
# Run by exec-maven-plugin in generate-sources (see pom.xml), after maven-dependency-plugin
# copied every AAR to target/aar/main/*.aar (compile scope) and target/aar/test/*.aar (test-only).
#  1. unzip each AAR; its classes.jar (+ libs/*.jar) -> target/classes or target/test-classes
#  2. aapt (v1): app res + AAR res -> R.java for the app package and for every library package,
#     and the binary resource APK target/resources.ap_ (resources.arsc + compiled manifest/xml)
#  3. target/test-classes/com/android/tools/test_config.properties, read by Robolectric
set -euo pipefail
shopt -s nullglob
BASE=$(cd "$(dirname "$0")" && pwd)
T=${1:-$BASE/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
  echo "need Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1
fi

for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for a in "$T"/aar/$scope/*.aar; do
    d=$T/aar-unpacked/$scope/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$dest"; done
  done
done

# -S order = priority: app first, then libraries by R.txt size descending, which puts
# each library before its dependencies (a library's R.txt includes its dependencies' ids).
RES=(-S "$BASE/src/main/res")
PKGS=(com.almetix.iappoffice)
while read -r _ d; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done < <(for d in "$T"/aar-unpacked/main/*; do
           [ -s "$d/R.txt" ] && echo "$(wc -l < "$d/R.txt") $d"; done | sort -rn)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_merged_assets=$BASE/src/main/assets
android_custom_package=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
EOF
