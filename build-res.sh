#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, puts each unpacked AAR's classes on the class path and runs
# Debian's aapt to make R (the app's and the libraries') and the resource APK that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() extra=()
for f in "$target"/aar-files/*.aar; do
    d="$target/aar/$(basename "$f" .aar)"
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
for aar in "$target"/aar/*/; do
    name=$(basename "$aar")
    dest="$target/classes"
    case "$name" in androidx.test.*) dest="$target/test-classes" ;; esac
    [ -f "$aar/classes.jar" ] && (cd "$dest" && unzip -qo "$aar/classes.jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ])
    [ "$dest" = "$target/test-classes" ] && continue
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_args+=(-S "$aar/res")
    if [ -s "$aar/R.txt" ]; then
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/app.ap_" \
    --extra-packages "$(IFS=:; echo "${extra[*]}")"
