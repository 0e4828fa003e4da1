#!/usr/bin/env bash
# The pom's generate-sources step (run from the project folder by maven-antrun-plugin):
# unzips each AndroidX AAR that maven-dependency-plugin copied into target/aar/{main,test}, patches the library
# resources for aapt v1, builds the resource table and the library R classes with Debian's aapt, and writes the
# unzipped jars as class paths into target/aar/classpath.properties, and Robolectric's test_config.properties.
set -euo pipefail
framework=$1
target=target
gen=$target/generated-sources/aapt
: > $target/aar/classpath.properties
for scope in main test; do
  jars=()
  for aar in $target/aar/$scope/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' R.txt AndroidManifest.xml -d "$dir" || [ $? -eq 11 ]
      if [ -d "$dir/res" ]; then
        # aapt v1 knows neither aapt2's <id name=.../> nor API 31's android:lStar (framework-res is API 29).
        { grep -rlE '<id name=|android:lStar' "$dir/res" || true; } | xargs -r sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' -e 's#android:lStar#android_lStar#g'
      fi
    fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do [ -f "$j" ] && jars+=("$PWD/$j"); done
  done
  (IFS=:; echo "aar.$scope.cp=${jars[*]}") >> $target/aar/classpath.properties
  (IFS=,; echo "aar.$scope.list=${jars[*]}") >> $target/aar/classpath.properties
done

res=() pkgs=()
for dir in $target/aar/main/*/; do
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done
rm -rf $gen && mkdir -p $gen $target/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $gen -F $target/aapt/resources.ap_
rm -f $gen/cn/melnedor/pa/R.java   # only the project's own R.java compiles

mkdir -p $target/test-classes/com/android/tools
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/aapt/resources.ap_
android_custom_package=cn.melnedor.pa
PROPS
