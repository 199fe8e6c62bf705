#!/usr/bin/env bash
# Android resource/AAR preparation for a plain-Maven + Robolectric build.
# Usage: android-prep.sh APP_PACKAGE [OTHER_R_PACKAGE...]
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every
# (transitive) AAR into target/aar/main (compile+runtime scope) and target/aar/test (test-only).
#   1. explode each AAR; put its classes.jar (+ libs/*.jar) contents into target/classes
#      (test-only AARs into target/test-classes) so javac, kotlinc and surefire see them;
#   2. aapt: R.java for the app package + every AAR package, and the binary resource apk;
#   3. com/android/tools/test_config.properties for Robolectric (binary resources mode);
#   4. target/sources/main: src/main/java as links, less the files that build-excludes.txt keeps out.
set -euo pipefail
PKG="$1"
shift
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
BASE="$(pwd)"
T="$BASE/target"
EX="$T/aar/exploded"
GEN="$T/generated-sources/r"
OUT="$T/android"

rm -rf "$EX" "$GEN" "$OUT" "$T/sources"
mkdir -p "$T/sources/main"
cp -rs "$BASE/src/main/java/." "$T/sources/main/"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build-excludes.txt" | while read -r path; do
  [ -n "$path" ] && rm -rf "$T/sources/main/$path"
done
mkdir -p "$EX" "$GEN" "$OUT" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
extra_pkgs=("$@")   # more packages of the app that import an R of their own
for scope in main test; do
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$T"/aar/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    d="$EX/$scope/$name"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"   # keep META-INF/*.kotlin_module: kotlinc needs them
    if [ "$scope" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      p="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
      [ -n "$p" ] && extra_pkgs+=("$p")
    fi
  done
done

# Debian's aapt is v1 and its framework-res.apk is API 29: patch the AARs' resources (copies) to suit.
"$AAPT" dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' > "$EX/framework-attrs.txt"
res_dirs=()
for ((i = 1; i < ${#res_args[@]}; i += 2)); do res_dirs+=("${res_args[$i]}"); done
[ ${#res_dirs[@]} -gt 0 ] && python3 "$BASE/scripts/fix-aar-res.py" "$EX/framework-attrs.txt" "${res_dirs[@]}"

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")

extra=""
if [ ${#extra_pkgs[@]} -gt 0 ]; then
  extra="$(printf '%s\n' "${extra_pkgs[@]}" | sort -u | paste -sd: -)"
fi

"$AAPT" package -f -m \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --auto-add-overlay \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$OUT/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS

# androidx.core reads android:lStar (API 31) from colour state lists, which API 29's framework-res cannot name,
# so fix-aar-res.py dropped it: put it back into the generated ColorStateListItem styleable, in id order.
python3 - "$GEN" <<'PY'
import pathlib, re, sys
LSTAR = 0x01010647
for r in pathlib.Path(sys.argv[1]).rglob('R.java'):
    s = r.read_text()
    m = re.search(r'public static final int\[\] ColorStateListItem = \{([^}]*)\};', s)
    if not m or 'ColorStateListItem_android_lStar' in s:
        continue
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
    names = {int(i): n for n, i in re.findall(r'public static final int (ColorStateListItem_\w+) = (\d+);', s)}
    new = sorted(ids + [LSTAR])
    s = s.replace(m.group(0), 'public static final int[] ColorStateListItem = {' + ', '.join('0x%08x' % i for i in new) + '};')
    for old, n in names.items():
        s = s.replace('public static final int %s = %d;' % (n, old), 'public static final int %s = %d;' % (n, new.index(ids[old])))
    s = s.replace('public static final int[] ColorStateListItem = {', 'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int[] ColorStateListItem = {' % new.index(LSTAR), 1)
    r.write_text(s)
PY
