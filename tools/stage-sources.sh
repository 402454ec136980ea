#!/usr/bin/env bash
# Lays the sources that are in the build into the app module's target/src-built, as links: every file under
# src/main/java and stubs/ but those named in not-in-build.txt (one path a line, from the project's root).
# Arg: the app module's folder.
set -euo pipefail
app=$(cd "$1" && pwd)
root=$(cd "$app/.." && pwd)
out=$app/target/src-built
rm -rf "$out"
mkdir -p "$out"
cd "$root"
{ find src/main/java -type f \( -name '*.java' -o -name '*.kt' \) -printf 'src/main/java\t%P\n'
  if [ -d stubs ]; then find stubs -type f \( -name '*.java' -o -name '*.kt' \) -printf 'stubs\t%P\n'; fi
} | sort | while IFS=$'\t' read -r base rel; do
  grep -qxF "$base/$rel" not-in-build.txt && continue
  mkdir -p "$out/$(dirname "$rel")"
  ln -s "$root/$base/$rel" "$out/$rel"
done
