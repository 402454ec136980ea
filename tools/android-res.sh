#!/usr/bin/env bash
# Runs Debian's aapt v1 over the app's res/ and every unpacked AAR's res/: it writes the resource package that
# Robolectric reads, R.java of the app package and R.txt; tools/RGen.java then writes the other R classes.
# Arg: the app module's folder.
set -euo pipefail
app=$(cd "$1" && pwd)
root=$(cd "$app/.." && pwd)
target=$app/target
libs=$root/android-libs/target/aar
pkg=filter.camera.snap.photo.video.panorama
framework=/usr/share/android-framework-res/framework-res.apk

# The project's own packages that import an R: each gets the names of the app's R that the sources use.
own_r=(app.gallery app.gallery.common.lib.res app.gallery.lib.core app.gallery.lib.core.res app.gallery.media.lib.ui
  app.gallery.media.simple.ui app.ui app.welnenor.lib.core com.fenvaro.lib.photos.editor com.fenvaro.photos.gallery.app
  com.fenvaro.photos.gallery.common com.photos.gallery.common.lib lib.gallery.base.core.app
  lib.gallery.photos.shared.common lib.media.photos.gallery.common lib.photo.gallery.core.res lib.photos.gallery.core.ui
  net.fenvaro.kximagefilter welnenor com.fenvaro.camera2 com.umeng.umzid)

res=(-S "$root/src/main/res")
for d in $(ls -d "$libs"/*/res 2>/dev/null | sort); do
  [ -n "$(ls -A "$d")" ] && res+=(-S "$d")
done
rm -rf "$target/merged-assets" "$target/generated-sources/r" "$target/r-txt"
mkdir -p "$target/merged-assets" "$target/generated-sources/r" "$target/r-txt"
for d in "$libs"/*/assets "$root/src/main/assets"; do
  [ -d "$d" ] && cp -r "$d/." "$target/merged-assets/"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" \
  -A "$target/merged-assets" -J "$target/generated-sources/r" \
  --output-text-symbols "$target/r-txt" -F "$target/$pkg.ap_"

grep -rhoE '\bR\.[a-z]+\.[A-Za-z0-9_]+' "$root/src/main/java" $( [ -d "$root/stubs" ] && echo "$root/stubs") \
  | sed 's/^R\.\([a-z]*\)\./\1 /' | sort -u > "$target/r-refs.txt"
gen=("$target/r-txt/R.txt" "$target/r-refs.txt" "$target/generated-sources/r")
for p in "${own_r[@]}"; do gen+=("own:$p"); done
gen+=("nomipmap:fenvaro.app.effect.camera")
for d in "$libs"/*/; do
  [ -s "$d/R.txt" ] || continue
  gen+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)=$d/R.txt")
done
java "$root/tools/RGen.java" "${gen[@]}"

props=$target/generated-test-resources/android/com/android/tools
mkdir -p "$props"
cat > "$props/test_config.properties" <<PROPS
android_resource_apk=$target/$pkg.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/merged-assets
android_custom_package=$pkg
PROPS
