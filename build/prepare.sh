#!/usr/bin/env bash
# Run by Maven in generate-sources (argument: java.home). Unpacks the AARs that
# maven-dependency-plugin copied, builds R and the resource apk with Debian's aapt, writes
# Robolectric's test_config.properties and compiles the uvciso JNI library with gcc.
set -euo pipefail
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native
res=() pkgs=()
for a in $T/aars-test/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  out=$T/classes
  [ -f "$T/aars/$(basename "$a")" ] || out=$T/test-classes
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  if [ -d "$d/res" ] && [ "$out" = $T/classes ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# What aapt v1 rejects in these AARs: format on android: attrs, the <id/> shorthand, and
# forward @id references in material's layouts (declared here as ids first).
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' \
  -e 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' {} +
for d in $T/aar/*/res; do
  ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d" 2>/dev/null | sort -u | sed 's/@+id\/\(.*\)/<item type="id" name="\1"\/>/') || true
  [ -n "$ids" ] && mkdir -p "$d/values" && printf '<resources>%s</resources>\n' "$ids" > "$d/values/zz_ids.xml"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evnotor.cameraendoscop
PROPS
gcc -shared -fPIC -O2 -Wall -I"$1/include" -I"$1/include/linux" src/main/cpp/uvciso.c -o $T/native/libuvciso.so
