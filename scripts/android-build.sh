#!/usr/bin/env bash
# Android "build" steps Maven cannot do by itself. Called by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin copied the AARs to
# target/aars/{main,test} and android-all (API 34) to target/android/android-all-link.jar.
#
#  1. unzip classes.jar (and libs/*.jar) of every main AAR into target/classes,
#     of every test AAR into target/test-classes
#  2. aapt2 compile every AAR's res/, Capacitor's res/, the app's res/
#  3. aapt2 link against framework resources taken from android-all 14
#     -> target/android/app.ap_  + R.java for the app and for every library package
#  4. merge assets (Capacitor's native-bridge.js + app assets)
#  5. write com/android/tools/test_config.properties for Robolectric
#
# Needs: bash, unzip, zip, aapt2 (Debian: apt-get install -y aapt zip unzip)
set -euo pipefail

BASE=$1        # project basedir
TARGET=$2      # project.build.directory
APP_PKG=$3     # the app's package (R class)
CAP=$4         # @capacitor/android .../capacitor/src/main

AAPT2=${AAPT2:-aapt2}
command -v "$AAPT2" >/dev/null || { echo "aapt2 not found (apt-get install -y aapt)" >&2; exit 1; }
if [ ! -d "$CAP/java" ]; then      # @capacitor/android comes from npm (package.json + package-lock.json)
  (cd "$BASE" && npm ci --ignore-scripts --no-audit --no-fund)
fi
[ -d "$CAP/java" ] || { echo "Capacitor sources not found at $CAP" >&2; exit 1; }

AND=$TARGET/android
EXP=$AND/exploded          # exploded AARs
FLAT=$AND/flat             # aapt2 compiled resources
GEN=$TARGET/generated-sources/aapt
ASSETS=$AND/assets
rm -rf "$EXP" "$FLAT" "$GEN" "$ASSETS"
mkdir -p "$EXP" "$FLAT" "$GEN" "$ASSETS" "$TARGET/classes" "$TARGET/test-classes"

# --- 1. explode AARs, unpack classes --------------------------------------------------
explode() {   # $1 = dir of .aar files, $2 = class output dir
  local aar name
  shopt -s nullglob
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$EXP/$name"
    unzip -q -o "$aar" -d "$EXP/$name"
    if [ -f "$EXP/$name/classes.jar" ]; then
      unzip -q -o "$EXP/$name/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
    fi
    for j in "$EXP/$name"/libs/*.jar; do
      unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null
    done
  done
}
explode "$TARGET/aars/main" "$TARGET/classes"
explode "$TARGET/aars/test" "$TARGET/test-classes"

# --- 2. framework apk (resources.arsc + AndroidManifest.xml of android-all 14, stored) --
FW=$AND/framework.apk
if [ ! -s "$FW" ]; then
  tmp=$AND/fw.tmp; rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -q -o "$AND/android-all-link.jar" resources.arsc AndroidManifest.xml -d "$tmp"
  (cd "$tmp" && zip -q -0 "$FW" resources.arsc AndroidManifest.xml)
  rm -rf "$tmp"
fi

# --- 3. compile resources --------------------------------------------------------------
RARGS=()
EXTRA=()
for d in "$EXP"/*/; do
  name=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$FLAT/$name.zip"
    RARGS+=(-R "$FLAT/$name.zip")
  fi
  # an R class is needed for every library package that has resources (R.txt not empty)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && EXTRA+=("$pkg")
  fi
done
"$AAPT2" compile --dir "$CAP/res" -o "$FLAT/capacitor.zip"
RARGS+=(-R "$FLAT/capacitor.zip")
EXTRA+=(com.getcapacitor.android)
if [ -d "$BASE/src/main/res" ]; then
  "$AAPT2" compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"
  RARGS+=(-R "$FLAT/app.zip")      # last: the app overrides libraries
fi

# --- 4. assets ---------------------------------------------------------------------------
for d in "$EXP"/*/; do [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"; done
[ -d "$CAP/assets" ] && cp -r "$CAP/assets/." "$ASSETS/"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"

# --- link ----------------------------------------------------------------------------------
EXTRA_CSV=$(printf '%s\n' "${EXTRA[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
"$AAPT2" link -I "$FW" \
  --manifest "$BASE/src/main/AndroidManifest.xml" \
  --min-sdk-version 23 --target-sdk-version 34 \
  --auto-add-overlay --no-version-vectors \
  -A "$ASSETS" \
  "${RARGS[@]}" \
  --java "$GEN" --extra-packages "$EXTRA_CSV" \
  -o "$AND/app.ap_"
# aapt2 processes the manifest for the ap_; keep a plain copy for Robolectric
cp "$BASE/src/main/AndroidManifest.xml" "$AND/AndroidManifest.xml"

# --- 5. Robolectric test config ------------------------------------------------------------
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$AND/AndroidManifest.xml
android_resource_apk=$AND/app.ap_
android_custom_package=$APP_PKG
EOF
echo "android-build.sh: $(ls "$EXP" | wc -l) AARs, R for: $EXTRA_CSV"
