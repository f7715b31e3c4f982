#!/usr/bin/env bash
# Does for Maven what it can't do with the AARs that maven-dependency-plugin copies to target/aar:
# puts their classes in target/classes, and links the app's and their resources with Debian's
# aapt2 into R (target/generated-sources/r) and the resource package that Robolectric reads.
set -eu
cd target
mkdir -p classes generated-sources/r test-classes/com/android/tools
libs=() packages=()
for aar in $(find aar -name '*.aar' | sort); do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d classes
    done
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir.flat.zip"
        libs+=(-R "$dir.flat.zip")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt2 compile --dir ../src/main/res -o res.flat.zip
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk "${libs[@]}" \
    -R res.flat.zip --manifest ../src/main/AndroidManifest.xml --java generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -o resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.quararo.theatertimer
EOF
