#!/usr/bin/env bash
# From ../shared/android-build (proven recipe), with the app's R packages added.
# Compiles Android resources for a Maven build with Debian's aapt (v1) and puts the
# classes of every AAR dependency on the class path.
#
#   android-resources.sh <project.basedir> <project.build.directory>
#
# Input (made by maven-dependency-plugin:copy-dependencies earlier in the build):
#   <build>/aar-files/main/*.aar   AARs in compile/runtime scope (app libraries)
#   <build>/aar-files/test/*.aar   AARs only in test scope (androidx.test:monitor, ...)
# Output:
#   <build>/aar/{main,test}/<name>/        unpacked AARs (res normalised for aapt v1)
#   <build>/classes/                        classes.jar (+ libs/*.jar) of the main AARs
#   <build>/test-classes/                   classes.jar of the test-only AARs
#   <build>/generated-sources/r/            R.java for the app and for every library package
#   <build>/resources.ap_                   binary resource APK (resources.arsc, manifest, res/)
#   <build>/R.txt                           text symbols
set -euo pipefail

BASEDIR=${1:?project.basedir}
OUT=${2:?project.build.directory}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets

# --- 1. aapt from Debian (installed on demand) ---------------------------------
NEED=()
command -v aapt  >/dev/null 2>&1 || NEED+=(aapt)
[ -f "$FRAMEWORK_RES" ]          || NEED+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || NEED+=(unzip)
if [ ${#NEED[@]} -gt 0 ]; then
  echo "[android-resources] missing: ${NEED[*]} -> apt-get install ${NEED[*]}"
  if [ "$(id -u)" = 0 ]; then SUDO=; elif command -v sudo >/dev/null 2>&1; then SUDO="sudo -n"; else
    echo "[android-resources] ERROR: run 'apt-get install ${NEED[*]}' as root first" >&2; exit 1; fi
  export DEBIAN_FRONTEND=noninteractive
  $SUDO apt-get update -qq
  $SUDO apt-get install -y -qq --no-install-recommends "${NEED[@]}" >/dev/null
fi

# --- 2. unpack the AARs ----------------------------------------------------------
rm -rf "$OUT/aar" "$OUT/generated-sources/r"
mkdir -p "$OUT/aar/main" "$OUT/aar/test" "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-classes"
for scope in main test; do
  [ -d "$OUT/aar-files/$scope" ] || continue
  for f in "$OUT"/aar-files/$scope/*.aar; do
    [ -e "$f" ] || continue
    d=$OUT/aar/$scope/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    # classes onto the class path: main AARs -> target/classes, test AARs -> target/test-classes
    dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
  done
done

# --- 3. normalise aapt2-era resource XML so that aapt v1 accepts it ----------------
shopt -s nullglob
for d in "$OUT"/aar/main/*/res; do
  # <id name="x"/> is aapt2 shorthand; aapt v1 wants <item type="id" name="x"/>
  # <attr format=".." name="android:x"/> inside declare-styleable re-declares a framework attr for aapt v1
  for f in "$d"/values*/*.xml; do
    sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g;
               s#<attr format="[^"]*" name="(android:[^"]*)"[[:space:]]*/>#<attr name="\1"/>#g;
               s#<attr name="(android:[^"]*)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' "$f"
  done
  # aapt v1 resolves @id/x only if x already exists: forward references need @+id/x
  find "$d" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
done

# aapt v1 has no manifest merger: the app's manifest is used as the merged manifest.
# Say so if a library manifest declares something that would have been merged in.
for d in "$OUT"/aar/main/*; do
  if grep -qE '<(activity|activity-alias|provider|service|receiver|uses-permission)[[:space:]>]' "$d/AndroidManifest.xml" 2>/dev/null; then
    echo "[android-resources] WARNING: $(basename "$d") declares components/permissions in its manifest; copy them into src/main/AndroidManifest.xml if the app needs them" >&2
  fi
done

# --- 4. one aapt run: app res first (wins), then each library's res as an overlay ---
RES_ARGS=(-S "$APP_RES")
PACKAGES=()
for d in "$OUT"/aar/main/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # every library whose R.txt is not empty has code that reads its own R class
  if [ -s "$d/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# the app's code reads R as com.velvotec.d2helper.R and com.velvotec.tmuikit.R (one id set)
PACKAGES+=(com.velvotec.tmuikit)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
ASSET_ARGS=(); [ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
# Vue 2 from the org.webjars.npm:vue jar (unpacked by Maven) as assets/vue/vue.min.js
VUE_JS=$OUT/webjars/META-INF/resources/webjars/vue/2.7.16/dist/vue.min.js
if [ -f "$VUE_JS" ]; then
  rm -rf "$OUT/generated-assets"; mkdir -p "$OUT/generated-assets/vue"
  cp "$VUE_JS" "$OUT/generated-assets/vue/vue.min.js"
  ASSET_ARGS+=(-A "$OUT/generated-assets")
fi

set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  --custom-package com.velvotec.d2helper \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$OUT/generated-sources/r" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
