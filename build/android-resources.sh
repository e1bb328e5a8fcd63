#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to $1/aar-files), puts their classes into $1/classes,
# and links the app's and the AARs' resources with Debian's aapt into $1/resources.ap_ and
# R.java sources (for the app's package, `sdk` and each AAR's package), which Robolectric and
# the compilers read. $1 is the build directory (default: target).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
rm -rf "$t/aar" "$t/generated-sources/r"; mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res); pkgs=()
for f in "$t"/aar-files/*.aar; do
  d="$t/aar/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) knows ids only as <item type="id">, not the newer <id> tag
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
    # nor android:lStar (API 31), which Debian's API 29 framework resources lack
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "sdk:$extra" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
EOT
