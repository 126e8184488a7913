#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res/ for aapt) and runs aapt over the app's and
# the AARs' resources: target/resources.ap_ for Robolectric and the R classes in target/generated-sources/r.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=() pkgs=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aar/$n"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test): their classes go to target/test-classes.
mkdir -p "$T/test-classes"
for f in "$T"/aar-test-files/*.aar; do
  if [ -f "$f" ]; then unzip -q -o -d "$T/test-classes" "$f" classes.jar && unzip -q -o "$T/test-classes/classes.jar" -d "$T/test-classes" && rm "$T/test-classes/classes.jar"; fi
done
extra=$(IFS=:; echo "${pkgs[*]:+${pkgs[*]}:}com.garmerex.gdpc.phl.hzd:com.garmerex.util.map:com.garmerex.util.mapoverlays")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --custom-package com.garmerex.gdpc.main.hzd --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_"
