#!/usr/bin/env bash
# Android's part of the build that Maven lacks: unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path through <out>/classes, and has Debian's aapt make R for the
# app and each library (<out>/generated-sources/r) and the resource apk that Robolectric loads.
# Usage: build/resources.sh [out]   (out defaults to target)
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
mkdir -p "$out/classes" "$out/generated-sources/r"
args=() packages=()
for file in target/aar/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*' >/dev/null 2>&1 || true
    done
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
        args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
