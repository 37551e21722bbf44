#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes on the class paths and links the app's res/ with theirs through
# Debian's aapt into target/resources.apk, the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: class folder
  mkdir -p "$2"
  for aar in "$target/aars/$1"/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$2" && jar xf "$OLDPWD/$jar")
    done
    rm -rf "$2/META-INF"
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res=() packages=()
for aar in "$target/aars/main"/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] || continue
  # aapt v1 reads neither <id name="x"/> in values nor format= on android: attributes in a
  # declare-styleable.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' {} +
  res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -e ':a;N;$!ba' -e 's/<!--[^>]*-->//g' "$dir/AndroidManifest.xml" \
      | grep -o 'package="[^"]*"' | head -n 1 | cut -d'"' -f2)")
  fi
done

rm -rf "$target/generated-sources/aapt" && mkdir -p "$target/generated-sources/aapt"
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -J "$target/generated-sources/aapt" \
  --custom-package "${packages[0]}" ${extra:+--extra-packages "$extra"} -F "$target/resources.apk"
