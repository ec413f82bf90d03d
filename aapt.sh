#!/bin/bash
# Resource step, run by Maven (exec-maven-plugin, phase generate-sources).
#   $1 = ${project.build.directory}   $2 = framework resources to link against (Debian's framework-res.apk)
# In:  target/aar/main/*.aar, target/aar/test/*.aar (copied there by maven-dependency-plugin)
# Out: AAR classes.jar contents -> target/classes (test AARs -> target/test-classes)
#      R.java for the app and every AAR package with resources -> target/generated-sources/aapt
#      binary resources apk -> target/resources.ap_
#      target/test-classes/com/android/tools/test_config.properties (tells Robolectric where they are)
set -euo pipefail
target=$(realpath "$1"); framework=$2; base=$(pwd)
if [ -f "$target/resources.ap_" ] && [ -z "$(find src/main/res src/main/assets src/main/db src/main/AndroidManifest.xml pom.xml aapt.sh macros.pl \
      -newer "$target/resources.ap_" 2>/dev/null)" ]; then echo "aapt.sh: resources up to date"; exit 0; fi
work=$target/aar-x; gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(); pkgs=()
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=$work/$(basename "$aar" .aar); unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi; done
    if [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# AAR resources are written for aapt2; rewrite the few aapt2-only constructs for aapt v1
find "$work" -path '*/res/values*/*.xml' -exec perl -0pi -e '
  s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;                          # <id> tag
  s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;                     # format on android: attrs
  s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
  s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;                 # API 31 attr, unknown to API 29
  s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;  # fraction in <dimen>
' {} +
find "$work" -path '*/res/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +  # forward @id refs
perl "$base/macros.pl" "$work"                                                            # <macro> (material 1.7+)
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
# R classes the sources import for the app's own resources (see README); androidx.lifecycle.viewmodel.savedstate.R is
# a first-commit source file, so that package gets no generated R
pkgs+=(com.lannorix.jillianmichaels.ultralitefoot org.acra com.fueled.snippety)
keep=(); for p in "${pkgs[@]}"; do [ "$p" = androidx.lifecycle.viewmodel.savedstate ] || keep+=("$p"); done; pkgs=("${keep[@]}")
# assets: src/main/assets plus the bundled workout database, built from its SQL source (src/main/db)
assets_dir=$target/assets; rm -rf "$assets_dir"; mkdir -p "$assets_dir"
[ -d src/main/assets ] && cp -r src/main/assets/. "$assets_dir/"
[ -f src/main/db/build-db.sh ] && bash src/main/db/build-db.sh src/main/db/workout.sql "$assets_dir"
assets=(-A "$assets_dir")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
PROPS
