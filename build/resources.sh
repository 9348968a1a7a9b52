#!/usr/bin/env bash
# Android's resource step for the Maven build: unpacks the AAR dependencies (their classes go to
# target/classes, their res/ to aapt), links the app's and the libraries' resources with Debian's aapt
# into target/resources.ap_, writes the R classes to target/generated-sources/r, and points
# Robolectric at the manifest and the linked resources.
# Test-scope AARs (Robolectric's androidx.test) put their classes on the test class path only.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r target/test-classes/com/android/tools
args=() packages=()
for aar in target/aars/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in target/test-aars/*.aar; do
  [ -f "target/aars/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > target/test-lib.jar && unzip -qo target/test-lib.jar -d target/test-classes -x 'META-INF/*'
done
rm -f target/test-lib.jar
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.pelveZa.printer
PROPS
