#!/usr/bin/env bash
# Run by Maven (maven-antrun-plugin, generate-sources): puts the AARs' classes on the class path,
# makes R with Debian's aapt, and writes the resource file and config that Robolectric reads.
set -euo pipefail
target=$1
root=$(pwd)
aar_dir=$target/aar
mkdir -p "$aar_dir" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aar_dir/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
      case $name in
        androidx.test.*) (cd "$target/test-classes" && jar xf "$dir/classes.jar") ;;
        *) (cd "$target/classes" && jar xf "$dir/classes.jar") ;;
      esac
    fi
  fi
  case $name in androidx.test.*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.evberex.yuk
PROPS
