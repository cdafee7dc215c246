#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes onto the class path, their res/
# to aapt), then has Debian's aapt make R.java and the resource package that Robolectric reads.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1: aar, $2: where its classes go
    local dir="$T/aar/x/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

LIB_RES=()
for aar in "$T"/aar/main/*.aar; do
    unpack "$aar" "$T/classes"
    res="$T/aar/x/$(basename "$aar" .aar)/res"
    [ -d "$res" ] && LIB_RES+=(-S "$res")
done
for aar in "$T"/aar/test/*.aar; do
    unpack "$aar" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${LIB_RES[@]}" \
    -A src/main/assets \
    -I "$FRAMEWORK_RES" \
    --extra-packages android.support.v7.appcompat:com.facebook.android:com.makeramen \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_"

# src/main/java holds the app's own Manifest.java; aapt's copy is not compiled over it.
rm -f "$T/generated-sources/r/com/zenderen/FairyBeauty/Manifest.java"
