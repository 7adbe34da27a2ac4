#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars/{main,test}: their classes go
# into target/classes or target/test-classes; then aapt makes the resource table that Robolectric loads
# and the libraries' R classes. The app's own R.java (src/main/java) stays, pinned by res/values/public.xml.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target"/aars/$kind/*.aar; do
        dir=$target/aars/$kind/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ "$kind" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt 10 reads neither aapt2's <id name="x"/> nor API 31's android:lStar.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
                -e '/<attr name="android:lStar"\/>/d' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p "$target/aapt" "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -I "$framework" -F "$target/aapt/resources.ap_" \
    -J "$target/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -f "$target/generated-sources/aapt/com/example/bloodpressuretracker/R.java"
