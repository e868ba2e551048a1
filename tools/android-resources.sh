#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths, patches their resources for Debian's aapt (v1)
# and runs aapt once: R.java for the app and every AAR package, plus target/resources.ap_.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${AAPT:=aapt}" "${FRAMEWORK_APK:=/usr/share/android-framework-res/framework-res.apk}" "${ID_PROVIDER:=0}"
UNPACKED="$TARGET/aar/unpacked"
rm -rf "$UNPACKED" "$TARGET/generated-sources/aapt"
mkdir -p "$UNPACKED" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/aapt"

unpack() { # $1 aar dir, $2 classes dir
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    local dir="$UNPACKED/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$2" -x "META-INF/*.version" module-info.class >/dev/null 2>&1 || true
    if [ -d "$dir/libs" ]; then
      for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unzip -qq -o "$j" -d "$2" -x module-info.class >/dev/null 2>&1 || true; done
    fi
    echo "$dir" >> "$UNPACKED/.list"
  done
}
: > "$UNPACKED/.list"
unpack "$TARGET/aar/main" "$TARGET/classes"
unpack "$TARGET/aar/test" "$TARGET/test-classes"

RES_ARGS=(); PKGS=()
while read -r dir; do
  res="$dir/res"
  if [ -d "$res" ]; then
    rm -rf "$res"/*-v3[0-9] "$res"/*-v[4-9][0-9] 2>/dev/null || true
    find "$res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e '
      s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
      s{<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
      s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;'
    # macros: replace @macro/name by its value and drop the <macro> lines
    if grep -rqs '<macro' "$res"; then
      find "$res" -name '*.xml' -print0 | xargs -0 perl -e '
        my %m; for my $f (@ARGV) { open(my $h, "<", $f) or next; while (<$h>) { $m{$1} = $2 while /<macro name="([^"]+)">([^<]*)<\/macro>/g } close $h }
        for my $f (@ARGV) { local @ARGV = ($f); local $^I = ""; while (<>) { next if /<macro /; s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge; print } }'
    fi
    find "$res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
    RES_ARGS+=(-S "$res")
  fi
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="//; s/"//')
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done < "$UNPACKED/.list"

# The build's provider id (Maven property id_provider) becomes R.string.id_provider.
mkdir -p "$TARGET/generated-res/values"
echo "<resources><string name=\"id_provider\" translatable=\"false\">$ID_PROVIDER</string></resources>" > "$TARGET/generated-res/values/id_provider.xml"
ASSETS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -S "$BASEDIR/src/main/res" -S "$TARGET/generated-res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_APK" -J "$TARGET/generated-sources/aapt" --extra-packages "$EXTRA" -F "$TARGET/resources.ap_"
