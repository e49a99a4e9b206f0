#!/usr/bin/env bash
# Build step (generate-sources): makes the bundled IR database (R.raw.ir), unpacks the classes of the AARs that Maven copied to target/aars,
# runs aapt to make R and target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/make-ir-db.sh
# The app copies ir.db once to Android's fixed path, which on this host is a folder of the machine:
# a copy that differs from this build's goes, as a new install of the app would have none.
installed=/data/data/com.SmartHome.zhongnan/databases/ir.db
cmp -s src/main/res/raw/ir.db "$installed" || rm -f "$installed"
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" src/main/res
res_args=()
packages=()
for scope in main test; do
    for aar in "$T"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aar/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
        [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$out"
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.SmartHome.zhongnan
PROPS
