#!/bin/sh
# Build step (run by Maven in generate-sources): unpacks the AndroidX aars copied to target/aar,
# puts their classes in target/classes, and runs Debian's aapt over the app's and the aars'
# resources: R classes in target/gen, the resource apk for Robolectric in target/app.ap_.
set -e
cd target
res=""
pkgs=""
for a in aar/*.aar; do
  d=aars/$(basename "$a" .aar)
  rm -rf "$d"
  mkdir -p "$d" classes gen
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs${pkgs:+:}$p"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages "$pkgs" -F app.ap_
