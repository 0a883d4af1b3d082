#!/bin/sh
# Unpacks the AAR dependencies, links their resources with the app's, writes R and Robolectric's config.
# $1: the build folder (target by default).
set -e
T=${1:-target}; rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/generated-sources/r" "$T/res/com/android/tools" "$T/classes"
S=""; PK=""
for a in "$T"/aar-files/*.aar; do
  n=$(basename "$a" .aar); mkdir -p "$T/aar/$n"; unzip -q -o "$a" -d "$T/aar/$n"
  [ -f "$T/aar/$n/classes.jar" ] && unzip -q -o "$T/aar/$n/classes.jar" -x 'META-INF/*' -d "$T/classes"
  if [ -d "$T/aar/$n/res" ]; then
    # aapt reads neither aapt2's <id> tag nor attributes newer than its framework
    find "$T/aar/$n/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    S="$S -S $T/aar/$n/res"; PK="$PK:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$n/AndroidManifest.xml" | head -1)"
  fi
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" --extra-packages "${PK#:}" -F "$T/res/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(cd "$T" && pwd)/res/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/res/com/android/tools/test_config.properties"
