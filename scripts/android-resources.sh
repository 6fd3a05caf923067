#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes into target/classes,
# compiles src/main/res with the libraries' res through Debian's aapt, writes R for the app and
# every library package, and tells Robolectric where the compiled resources are.
# Usage: scripts/android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
aars="$target/aar"
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  unzip -q -o "$f" -d "$aars/$name"
  [ -f "$aars/$name/classes.jar" ] && unzip -q -o "$aars/$name/classes.jar" -d "$target/classes"
done

# aapt2 wrote these resources; aapt 1 reads them after three rewrites.
for res in "$aars"/*/res; do
  find "$res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s{(<declare-styleable[^>]*>.*?</declare-styleable>)}{my $b = $1; $b =~ s/<attr format="[^"]*" name="(android:[^"]*)"\s*\/>/<attr name="$1"\/>/g; $b}gse;
  ' {} +
  find "$res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
done

args=(-S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)
packages=
for d in "$aars"/*; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages="${packages:+$packages:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" "${args[@]}" \
  --extra-packages "$packages"

echo "android_resource_apk=$(cd "$target" && pwd)/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"
