#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to <build dir>/aar,
# puts their classes on the class path, runs aapt once over the app's and the libraries' resources to make
# every R class and the resource APK, and writes the config that tells Robolectric where they are.
# Usage: build/resources.sh <project dir> <build dir>
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
out=$(mkdir -p "${2:-$base/target}" && cd "${2:-$base/target}" && pwd)
classes="$out/classes"; gen="$out/generated-sources/r"; work="$out/aar-unpacked"
mkdir -p "$classes" "$gen" "$work"

res_args=(); packages="com.calletec.android"
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$work/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
    # Debian's aapt rejects <id name="x"/> in values files
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' {} + 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

assets="$base/src/main/assets"; asset_args=(); [ -d "$assets" ] && asset_args=(-A "$assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" "${asset_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -F "$out/app.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$out/app.ap_
android_custom_package=com.dradalin.www
PROPS
