#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (Maven puts none on a class path), puts their classes on the
# main or test class path, and compiles the app's and the libraries' resources with aapt into
# tuogol.textbyvoice.R and the resource package that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aar=$target/aar
rm -rf "$aar/unpacked" "$target/generated-sources/r" "$target/aapt"
mkdir -p "$aar/unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aapt"

unpack() {  # $1: class path file, $2: where the classes go, $3: prefix of the unpacked folders
  local n=0 dir
  tr ':' '\n' < "$1" | grep . | while read -r file; do
    n=$((n + 1))
    dir=$aar/unpacked/$3$(printf '%02d' $n)-$(basename "$file" .aar)
    mkdir -p "$dir"
    unzip -qo "$file" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ ! -f "$jar" ] || unzip -qo "$jar" -d "$2"
    done
    rm -f "$2/META-INF/MANIFEST.MF"
    echo "$dir"
  done
}

unpack "$aar/main.classpath" "$target/classes" m > "$aar/main.dirs"
# Test-only AARs (androidx.test:monitor and the like): those not already on the main class path.
tr ':' '\n' < "$aar/test.classpath" | grep . | grep -vxF -f <(tr ':' '\n' < "$aar/main.classpath" | grep .) \
  | paste -sd: > "$aar/testonly.classpath" || true
unpack "$aar/testonly.classpath" "$target/test-classes" t > /dev/null

args=(-S "$base/src/main/res")
packages=()
while read -r dir; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [[ " ${packages[*]-} " == *" $pkg "* ]] || packages+=("$pkg")
  fi
done < "$aar/main.dirs"

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_"
cp "$base/src/main/AndroidManifest.xml" "$target/aapt/AndroidManifest.xml"
