#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt (see ../shared/android-build.md).
set -euo pipefail
t=target
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
unpack() { # $1 aar, $2 classes folder
    local d=$t/aars/$(basename "$1" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -q -o "$1" -d "$d"
        if [ -d "$d/res" ]; then
            find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
            find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
            find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
}
runtime=$(tr ':' '\n' < $t/aar-runtime.txt)
for a in $runtime; do unpack "$a" $t/classes; done
for a in $(tr ':' '\n' < $t/aar-test.txt); do
    grep -qxF "$a" <<< "$runtime" || unpack "$a" $t/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.daily.abrajmgf
P
