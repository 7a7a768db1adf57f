#!/bin/bash
# Build step, run by the pom: unpacks each AAR named after the class folder into target/aars,
# puts its classes.jar into that folder, and links all resources with aapt into R and
# target/resources.apk (the apk that Robolectric reads).
set -e
classes=$1; shift
res=(); pkgs=()
for aar; do
  d=target/aars/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  [ -d "$d/res" ] || continue
  # aapt v1 reads neither aapt2's <id/>, a format on android: attributes, nor API 31's lStar.
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/' \
    -e 's/<attr format="[a-z]*" name="(android:[^"]*)"/<attr name="\1"/' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
[[ $classes == *test-classes ]] && exit 0
mkdir -p target/generated-sources/r
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J target/generated-sources/r --extra-packages "${pkgs[*]}" -F target/resources.apk
