#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied to target/aar/{main,test} into something
# javac, the JVM and Robolectric can use:
#   - classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test-only AARs -> target/test-classes
#   - res/ of every main AAR + src/main/res linked by aapt (API 29 aapt1) into
#     target/resources.ap_ and R.java for the app package AND every AAR package (--extra-packages)
#   - target/test-classes/com/android/tools/test_config.properties for Robolectric
# Usage: aar-link.sh <project basedir> <build dir> <app package> [aapt] [framework-res.apk] [own packages a:b:c]
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2; PKG=$3
AAPT=${4:-aapt}; FW=${5:-/usr/share/android-framework-res/framework-res.apk}; OWN=${6:-}
mkdir -p "$OUT"; OUT=$(cd "$OUT" && pwd)
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FW" ]; then
  echo "aar-link.sh: need '$AAPT' and $FW: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
EX=$OUT/aar/exploded; GEN=$OUT/generated-sources/r
rm -rf "$EX" "$GEN"; mkdir -p "$EX" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

res_args=(); pkgs=()
for scope in main test; do
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  for aar in "$OUT/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$EX/$scope/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF'; fi
    done
    [ "$scope" = main ] || continue          # test-only AARs (androidx.test:monitor...) carry no resources we need
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # AAR res/ is written for aapt2; three rewrites make aapt1 accept it:
      #  <id name="x"/> -> <item type="id" name="x"/>; no format= on redeclared android: attrs;
      #  forward references @id/x -> @+id/x in layouts and other XML files.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*(/>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res_args+=(-S "$d/res")
    fi
  done
done

extra=$(printf '%s\n' "${pkgs[@]}" ${OWN//:/ } | { grep -v -x -F "$PKG" || true; } | sort -u | paste -sd: -)
app_res=(); [ -d "$BASE/src/main/res" ] && app_res=(-S "$BASE/src/main/res")
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
# app res first: with --auto-add-overlay the first -S that defines a resource wins
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOP
echo "aar-link.sh: ${#pkgs[@]} main AARs ($(( ${#res_args[@]} / 2 )) with res/) linked; R for $PKG + ${extra//:/ }" | fold -s -w 160
