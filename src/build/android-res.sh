#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml). Does what AGP would do for AARs:
#  1. explodes every AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. unzips each AAR's classes.jar and libs/*.jar into target/classes (main) or
#     target/test-classes (test-only AARs), so they are on javac's and surefire's class path
#  3. runs Debian's aapt once over app res + every AAR res: R.java for the app package and for
#     every library package (--extra-packages), plus target/resources.apk for Robolectric.
set -euo pipefail

BASEDIR=$1
BUILD=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
EXPLODED=$BUILD/aar
GEN=$BUILD/generated-sources/aapt
APK=$BUILD/resources.apk

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

unz() { # unz ZIP DESTDIR
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$BUILD/classes" "$BUILD/test-classes" "$BUILD/tmp"

res_args=()
asset_args=()
pkgs=()

explode() { # explode AAR CLASSES_DEST
  local aar=$1 dest=$2 d j pkg
  d=$EXPLODED/$(basename "$aar" .aar)
  mkdir -p "$d"
  unz "$aar" "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" "$dest"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-era shorthand that Debian's aapt (v1) rejects ("Found tag id where item is expected")
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then asset_args+=(-A "$d/assets"); fi
  # a library whose R.txt is non-empty has code that uses <its package>.R
  if [ -s "$d/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
}

shopt -s nullglob
for aar in "$BUILD"/aar-files/main/*.aar; do explode "$aar" "$BUILD/classes"; done
for aar in "$BUILD"/aar-files/test/*.aar; do
  # copy-dependencies cannot select "test scope only": skip what is already in main
  if [ ! -e "$BUILD/aar-files/main/$(basename "$aar")" ]; then explode "$aar" "$BUILD/test-classes"; fi
done
shopt -u nullglob

app_assets=()
if [ -d "$BASEDIR/src/main/assets" ]; then app_assets=(-A "$BASEDIR/src/main/assets"); fi
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi

# first -S wins (checked: an app string overrides the same-named appcompat string); AAR dirs
# after the first are overlays, so --auto-add-overlay is needed to add what only they define
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  "${app_assets[@]}" "${asset_args[@]}" \
  "${extra[@]}" \
  -J "$GEN" \
  -F "$APK"
