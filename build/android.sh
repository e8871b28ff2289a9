#!/usr/bin/env bash
# Run by Maven in generate-sources with the AARs' paths (separated by the path separator):
# unpacks each under target/aar, puts its classes in target/classes, links the app's and the
# libraries' resources with aapt into target/csoulution.ap_ and compiles the R classes.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/gen"
mkdir -p "$t/aar" "$t/gen" "$t/classes"
res=(-S src/main/res)
IFS=: read -ra aars <<< "$1"
for a in "${aars[@]}"; do
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$t/classes" && jar xf "$j"); fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J "$t/gen" -F "$t/csoulution.ap_" \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.constraintlayout.widget:com.google.android.gms.common:com.google.android.gms.base:de.hdodenhof.circleimageview
javac -nowarn -d "$t/classes" $(find "$t/gen" -name '*.java')
