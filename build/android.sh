#!/usr/bin/env bash
# Links the app's resources with those of its AARs through Debian's aapt (R.java and the
# resources package that Robolectric loads), and puts each AAR's classes on the class path.
# Usage: build/android.sh <framework-res.apk>; run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=() ; packages=(app.lut.ui)
for a in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename "$a" .aar)/
  [ -f "$d"AndroidManifest.xml ] || unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" >/dev/null 2>&1 || true
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1
  done
  # support-compat only serves ARouter's ActivityCompat; its res clashes with androidx core's
  case "$d" in *support-compat*) continue;; esac
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] || continue
  # Debian's aapt rejects <id name=.../> in values: the same id as an item links
  find "$d"res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res_args+=(-S "$d"res)
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
assets=() ; [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$1" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.talnolin.toolbox
PROPS
