#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin copied into target/aar-files, puts their classes on the
# class path (target/classes; androidx.test's monitor into target/test-classes), links every resource
# with Debian's aapt and writes R for the app and for each library package, then tells Robolectric
# where the linked resources are.
set -euo pipefail
base=$1
t=$base/target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aars/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out=$t/classes
    [ "$name" = test-monitor ] && out=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out" -x 'META-INF/*'
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# PullToRefresh comes as an apklib: its sources are compiled with the app, less the two that use FloatMath
ptr=$t/pulltorefresh
if [ ! -f "$ptr/.done" ]; then
  rm -rf "$ptr"; mkdir -p "$ptr"
  unzip -q -o "$t/aar-files/pulltorefresh.apklib" -d "$ptr"
  find "$ptr/src" -name 'PullToRefreshWebView*.java' -delete
  touch "$ptr/.done"
fi
res+=(-S "$ptr/res")
pkgs+=(com.handmark.pulltorefresh.library)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$t/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.alrolio.tftc
PROPS
