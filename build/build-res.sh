#!/usr/bin/env bash
# generate-sources step: unpacks the AARs (classes into target/classes or target/test-classes),
# then runs Debian's aapt over the app's res and every AAR's res: R.java and target/resources.ap_.
set -euo pipefail
PKG=$1 AAR_DIR=$2 TARGET=$3
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] && command -v unzip >/dev/null ||
  { echo "build-res.sh: needs Debian's aapt, android-framework-res and unzip (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
EXPLODED=$TARGET/aar-exploded
mkdir -p "$EXPLODED" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"
RES_ARGS=() ASSET_ARGS=() PKGS=()
for scope in main test; do
  out=$TARGET/classes; [ $scope = test ] && out=$TARGET/test-classes
  for aar in "$AAR_DIR/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$EXPLODED/$scope/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || true
      done
      touch "$dir/.done"
    fi
    [ $scope = main ] || continue
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    [ -d "$dir/assets" ] && ASSET_ARGS+=(-A "$dir/assets")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ -d "$dir/res" ] && PKGS+=("$p")
  done
done
res_dirs=(); for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do res_dirs+=("${RES_ARGS[i]}"); done
java "$BASE/build/ResPrep.java" "$BASE/src/main/res" "${res_dirs[@]}"
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets" "${ASSET_ARGS[@]}")
extra=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" -I $FRAMEWORK \
  -J "$TARGET/generated-sources/r" --extra-packages "$extra" -F "$TARGET/resources.ap_" 2>&1 |
  grep -v "iCCP: known incorrect sRGB profile" || true
[ -f "$TARGET/resources.ap_" ] && [ -f "$TARGET/generated-sources/r/${PKG//.//}/R.java" ] ||
  { echo "build-res.sh: aapt failed" >&2; exit 1; }
