#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) after tools/UnpackAars.java unpacked the AARs into target/aar/.
# 1) copies every AAR's res/ into target/aar-res/ and runs tools/filter-res.sh on the copies;
# 2) runs aapt once over app + library resources: R.java for the app and every library package
#    (--extra-packages), plus target/resources.ap_ (the binary resource table Robolectric loads, with the
#    app's src/main/assets);
# 3) writes com/android/tools/test_config.properties so Robolectric finds manifest + resources.
set -euo pipefail
cd "$(dirname "$0")/.."
APP_PKG="$1"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar-res" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools"
pkgs=()
sargs=(-S src/main/res)
for m in $(find "$T/aar" -name AndroidManifest.xml -path "*/aar/*" | sort); do d=$(dirname "$m")
  n=$(echo "${d#$T/aar/}" | tr / _)
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/aar-res/$n"
    sargs+=(-S "$T/aar-res/$n")
  fi
done
bash tools/filter-res.sh "$T/aar-res"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# first pass: which resources exist; then pin the ids of the committed R.java files that name them
rm -rf "$T/r-pass1" "$T/pin-res" && mkdir -p "$T/r-pass1" "$T/pin-res/values"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${sargs[@]}" \
  -I "$FW" -J "$T/r-pass1" -F "$T/r-pass1/res.ap_"
aapt dump resources "$T/r-pass1/res.ap_" > "$T/r-pass1/dump.txt"
swap=$(python3 tools/pin-res.py "$T/r-pass1/dump.txt" src/main/java "$T/pin-res/values/public.xml")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S "$T/pin-res" "${sargs[@]}" -A src/main/assets \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"
python3 tools/swap-res-types.py "$T/resources.ap_" "$T/generated-sources/r" $swap
# each committed R.java is compiled as it is: drop the one aapt wrote for that package
(cd src/main/java && find . -name R.java) | while read -r f; do rm -f "$T/generated-sources/r/$f"; done
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt: R for $APP_PKG + $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
