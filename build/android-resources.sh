#!/usr/bin/env bash
# Called by Maven (generate-sources). Maven puts no AAR on a class path and has no aapt, so this:
#  1. unpacks each AAR that Maven resolved: its classes.jar and libs/*.jar into target/classes
#     (test-only AARs into target/test-classes), its res/ under target/aar/;
#  2. links the app's and the libraries' resources with Debian's aapt: R.java for every package into
#     target/generated-sources/r, and the resource APK target/resources.ap_ (assets included);
#  3. writes the test_config.properties that Robolectric's binary resources mode reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
main=$(tr ':' '\n' < "$T/aar-main.txt")
res=(); pkgs=()
for aar in $(tr ':' '\n' < "$T/aar-all.txt"); do
  dir=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
    if grep -qxF "$aar" <<<"$main"; then out=$T/classes; else out=$T/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    # aapt 1 reads neither aapt2's <id name=".."/> shorthand nor android:lStar (newer than API 29).
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    touch "$dir/.unpacked"
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com\.ixvario\.app$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixvario.app
PROPS
