#!/usr/bin/env bash
# Unpacks each Android library (AAR) that Maven copied to target/aar-files: its classes go into
# target/classes, so that they are on the compile and test class paths. Then makes R for the app
# and for each library, the resource
# table Robolectric reads (target/resources.ap_, with the assets of src/main/resources/assets), and the test
# config that points Robolectric at it.
# Called by the Maven build (generate-sources); argument: Debian's framework-res.apk.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
target=target
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$target/classes"
for file in "$target"/aar-files/*.aar; do
  dir=$target/aar/$(basename "$file" .aar)
  if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
  fi
done
args=(-S src/main/res)
# the project's own library packages that import their own R
packages=(com.cn21.ui.library com.cn21.push.sdk)
for aar in "$target"/aar/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    args+=(-S "$aar/res")
    packages+=("$package")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -A src/main/resources/assets "${args[@]}" \
  ${extra:+--extra-packages "$extra"} -I "$framework" -J "$gen" -F "$target/resources.ap_"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.cn21.android.news
PROPS
