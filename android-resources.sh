#!/usr/bin/env bash
# Makes the Android resources with Debian's aapt (run by Maven in generate-sources): unpacks the
# AARs that Maven copied to target/aars, puts their classes in target/classes, and writes the R
# classes and target/app.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules/@capacitor/android ] || npm ci --no-audit --no-fund
cap=node_modules/@capacitor/android/capacitor/src/main
out=target/generated-sources/r
rm -rf target/aar "$out"
mkdir -p target/aar target/classes "$out"
res=(-S "$cap/res")
packages=com.getcapacitor.android
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ]; then
    # This aapt takes <item type="id"/> where newer AARs write <id/>.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -J "$out" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -A "$cap/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -F target/app.ap_
# The app's own R is committed, with its ids pinned in res/values/public.xml.
rm "$out/com/dalletro/zlataladjicahotel/R.java"
