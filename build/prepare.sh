#!/bin/bash
# Android part of the Maven build: unpacks the AARs (classes into the class path, resources and
# assets for aapt), makes R and the resources apk with Debian's aapt, the AIDL Java with Debian's
# aidl, and the configuration Robolectric reads. Called by the pom in generate-sources.
set -euo pipefail
target="$1"; frameworkRes="$2"
root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-unpacked" \
  "$target/generated-sources/r" "$target/generated-sources/aidl" "$target/assets"

resArgs=(); packages=()
unpack() { # $1 aar, $2 class output folder
  local name dir
  name="$(basename "$1" .aar)"; dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  fi
  if [ -d "$dir/res" ]; then resArgs+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$target/assets/"; fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$target/assets/"
packages+=(com.solveren.android.pedometer com.lorbebex.resources)
extra="$(IFS=:; echo "${packages[*]}")"

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$frameworkRes" \
  -S "$root/src/main/res" "${resArgs[@]}" -A "$target/assets" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the sources hold com.solveren.walk.Manifest and com.lorbebex.resources.Manifest themselves
rm -f "$target/generated-sources/r/com/solveren/walk/Manifest.java" \
  "$target/generated-sources/r/com/lorbebex/resources/Manifest.java"

if [ -d "$root/src/main/aidl" ]; then
  find "$root/src/main/aidl" -name '*.aidl' | while read -r f; do
    aidl -I"$root/src/main/aidl" -o"$target/generated-sources/aidl" "$f"
  done
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.solveren.walk
PROPS
