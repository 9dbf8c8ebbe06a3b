#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class paths (Maven leaves AARs off them) and builds R and
# the resource apk from src/main/res and src/main/assets with Debian's aapt, for Robolectric to load.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
pkgs=()
for scope in aar aar-test; do
    out=$t/classes
    if [ $scope = aar-test ]; then out=$t/test-classes; fi
    for f in $t/$scope/*.aar; do
        n=$(basename "$f" .aar)
        if [ $scope = aar-test ] && [ -f "$t/aar/$n.aar" ]; then continue; fi
        d=$t/aar-x/$n
        unzip -q -o "$f" -d "$d"
        if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $out; fi
        for j in "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -q -o "$j" -d $out; fi
        done
        if [ $scope = aar ]; then
            if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.altevan.fitness.homeworkout
PROPS
