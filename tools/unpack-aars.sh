#!/usr/bin/env bash
# Unpacks every AAR that copy-dependencies left in TARGET/aar into TARGET/aar/<name>/ (classes, libs, res, assets,
# manifest, R.txt), rewrites their res/ for aapt v1 (tools/ResFix.java), and, when the set of AARs has changed,
# refills TARGET/classes with all their classes, so that this module's jar carries them.
set -euo pipefail
target=$1
aars=$target/aar
here=$(cd "$(dirname "$0")" && pwd)
list=$(cd "$aars" && ls *.aar | sort)
stamp=$aars/.unpacked
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$list" ] && [ -d "$target/classes/androidx" ]; then
  exit 0
fi
find "$aars" -mindepth 1 -maxdepth 1 -type d -exec rm -rf {} +
for f in "$aars"/*.aar; do
  d=${f%.aar}
  mkdir -p "$d"
  unzip -q -o "$f" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt 'assets/*' -d "$d" || [ $? -eq 11 ]
  # aapt v1 links against API 29: folders for API 30 and above can't be read.
  if [ -d "$d/res" ]; then
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9])(-.*)?$' -exec rm -rf {} +
  fi
done
java "$here/ResFix.java" "$aars"
rm -rf "$target/classes"
mkdir -p "$target/classes"
for j in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
  [ -f "$j" ] || continue
  unzip -q -o "$j" -d "$target/classes"
done
rm -f "$target/classes"/META-INF/{MANIFEST.MF,*.SF,*.RSA,*.DSA} "$target/classes/module-info.class"
echo "$list" > "$stamp"
