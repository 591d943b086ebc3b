#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AAR files were copied to target/aar and target/aar-test.
# Usage: android-prep.sh <basedir> <build dir>
#  1. unzips each AAR and puts its classes.jar (and libs/*.jar) into target/classes
#     (test-only AARs into target/test-classes)
#  2. Debian's aapt makes R.java for com.lc.electrician, com.lc.baselib and every AAR package,
#     and target/resources.ap_, which Robolectric reads
#  3. writes Robolectric's com/android/tools/test_config.properties
set -euo pipefail
BASE=$1
OUT=$2
APP_PKG=com.lc.electrician
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
GEN=$OUT/generated-sources/r
AP=$OUT/resources.ap_
CFG_DIR=$OUT/generated-test-resources/robolectric/com/android/tools

command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] \
  || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }

aar_dirs() { # unzips every AAR file of folder $1 into $1/<name>/ and prints those folders
  [ -d "$1" ] || return 0
  local f d
  for f in $(find "$1" -maxdepth 1 -name '*.aar' | LC_ALL=C sort); do
    d=${f%.aar}
    if [ ! -f "$d/AndroidManifest.xml" ] || [ "$f" -nt "$d/AndroidManifest.xml" ]; then
      rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d" && touch "$d/AndroidManifest.xml"
      # aapt v1 knows no <id name="x"/>
      [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    echo "$d"
  done
}

unpack_classes() { # $1 = AAR folder, $2 = classes folder
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
}

mkdir -p "$OUT/classes" "$OUT/test-classes" "$CFG_DIR"
res_args=(-S "$BASE/src/main/res")
pkgs=(com.lc.baselib)
while IFS= read -r d; do
  unpack_classes "$d" "$OUT/classes"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkg=$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/.*package="\([^"]*\)"/\1/')
  [ -n "$pkg" ] && pkgs+=("$pkg")
done < <(aar_dirs "$OUT/aar")
while IFS= read -r d; do
  unpack_classes "$d" "$OUT/test-classes"
done < <(aar_dirs "$OUT/aar-test")

extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$APP_PKG" | LC_ALL=C sort -u | paste -sd: -)
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -I "$FRAMEWORK_RES" -J "$GEN" -F "$AP" \
  --custom-package "$APP_PKG" --extra-packages "$extra"

cat > "$CFG_DIR/test_config.properties" <<CFG
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$AP
android_custom_package=$APP_PKG
CFG
