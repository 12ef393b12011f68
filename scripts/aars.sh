#!/bin/sh
# Unpacks each AAR that Maven copied into $1/aars onto the class path ($1/classes), then
# compiles the app's resources with the AARs' ones into R ($1/generated-sources/r) and
# $1/resources.ap_, and writes Robolectric's test_config.properties.
set -e
target="$1"; framework="$2"; base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
rm -rf "$target/aar-res"; mkdir -p "$target/aar-res"
resdirs=""; packages=""
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$target/aar-res/$name"
    mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'R.txt' AndroidManifest.xml 2>/dev/null || true)
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar")
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 rejects the <id name="x"/> shorthand and formats given to android: attributes
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
        resdirs="$resdirs -S $dir/res"
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="${packages:+$packages:}$pkg"
    fi
done
res=""; [ -d "$base/src/main/res" ] && res="-S $base/src/main/res"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res $resdirs \
    -I "$framework" -J "$target/generated-sources/r" ${packages:+--extra-packages $packages} \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=biz.bradavel.air4home.and
PROPS
