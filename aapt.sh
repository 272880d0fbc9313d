#!/usr/bin/env bash
# Build step of each app module, run by Maven from the module's folder with the app's package:
# unpacks the AARs that maven-dependency-plugin copied under target/aars, puts their classes into
# target/classes (main) or target/test-classes (test), has Debian's aapt make R and the resource
# APK from the app's manifest and res/ and the main AARs' res/, and tells Robolectric where they are.
set -euo pipefail
[ -f src/main/AndroidManifest.xml ] || exit 0 # the parent pom holds no app
package=$1
res=(-S src/main/res)
libraries=
for scope in main test; do
  classes=target/classes
  [ $scope = test ] && classes=target/test-classes
  mkdir -p $classes
  for aar in target/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=target/aar/$scope/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $classes
    done
    if [ $scope = main ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      libraries+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    fi
  done
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --custom-package "$package" ${libraries:+--extra-packages "${libraries#:}"}
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_resource_apk=$PWD/target/resources.ap_" "android_custom_package=$package" \
  > target/test-classes/com/android/tools/test_config.properties
