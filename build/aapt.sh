#!/bin/sh
# Runs Debian's aapt over src/main/res and the support libraries' res: it writes the R classes
# (com.baidu.vrbrowser2d.R, com.baidu.vrbrowser.R and each library's own R), the packed resources
# and com/android/tools/test_config.properties, which tells Robolectric where they are.
set -e
mkdir -p "$1/generated-sources/aapt"
target=$1
framework=$2
top=$(pwd)
res="-S src/main/res"
packages=com.baidu.vrbrowser
for dir in "$target"/aar/*/; do
  if [ -d "$dir/res" ]; then
    res="$res -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$package"
  fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/aapt" -M src/main/AndroidManifest.xml \
  $res $assets -I "$framework" --custom-package com.baidu.vrbrowser2d --extra-packages "$packages" \
  -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.baidu.vrbrowser2d
PROPS
