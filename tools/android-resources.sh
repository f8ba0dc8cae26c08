#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# the AARs to target/aar-files/main (compile + runtime scope) and target/aar-files/test (test only).
#   1. unpack every AAR to target/aar/<name>/
#   2. put each AAR's classes.jar and libs/*.jar on the class path by unzipping them into
#      target/classes (main) or target/test-classes (test)
#   3. copy each AAR's res/ to target/aar-res/<name>/, rewriting what Android 10's aapt cannot read
#   4. aapt: target/app.ap_ (compiled resources + assets, for Robolectric's binary resource mode),
#      the app's R.java and its symbol table target/aapt/R.txt
#   5. an R.java for every library package whose AAR has an R.txt, holding that library's symbols
#      with the app's ids (what the Android Gradle plugin does), and one for the package view.tags
# Needs: bash, unzip, sed, awk, aapt (Debian: aapt), framework-res.apk (Debian: android-framework-res).
set -euo pipefail

BASE=${1:?basedir}
T=${2:?build directory}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
APK=$T/app.ap_
GEN=$T/generated-sources/r

command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }

# A different set of AARs than last time: start over, or classes of old versions would linger.
mkdir -p "$T/aar"
LIST=$( (cd "$T/aar-files" && ls main/*.aar test/*.aar 2>/dev/null || true) | tr '\n' ' ')
if [ "$(cat "$T/aar/.list" 2>/dev/null || true)" != "$LIST" ]; then
  rm -rf "$T/aar" "$T/aar-res" "$T/classes" "$T/test-classes" "$APK" "$GEN"
  mkdir -p "$T/aar"
fi

# 1 + 2
for scope in main test; do
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  mkdir -p "$out"
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$T/aar/$n
    [ -f "$d/.scope" ] && continue
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
    echo "$scope" > "$d/.scope"
  done
done
echo "$LIST" > "$T/aar/.list"

if [ -f "$APK" ] && [ -z "$(find "$MANIFEST" "$RES" "$ASSETS" "$T/aar-files" -newer "$APK" -print -quit 2>/dev/null)" ]; then
  echo "android-resources: up to date"; exit 0
fi

# 3. Rewrites for aapt v1 (Android 10) linking against API 29's framework-res.apk:
#  - <id name="x"/> (aapt2 shorthand; savedstate, lifecycle)          -> <item type="id" name="x"/>
#  - <attr name="android:x" format="..."/> in a declare-styleable (constraintlayout) -> no format
#  - <dimen name="x">30%</dimen> (material)                            -> <item type="dimen" format="fraction">
#  - "@id/x" used before the "@+id/x" that creates it, in one layout (material)   -> "@+id/x"
#  - @android:color/system_accent1_500 etc., API 31's dynamic palette (material values-v31, color-v31)
#    -> a fixed grey of the same tone
PALETTE_SED=()
for p in 0:FFFFFF 10:FCFCFC 50:F2F2F2 100:E6E6E6 200:CCCCCC 300:B3B3B3 400:999999 500:808080 \
         600:666666 700:4D4D4D 800:333333 900:1A1A1A 1000:000000; do
  PALETTE_SED+=(-e "s#@android:color/system_(accent|neutral)[0-9]_${p%%:*}([<\"])#\\#FF${p#*:}\\2#g")
done
rm -rf "$T/aar-res"; mkdir -p "$T/aar-res"
RES_ARGS=()
declare -A RTXT=()
for d in "$T"/aar/*/; do
  d=${d%/}; n=$(basename "$d")
  [ "$(cat "$d/.scope" 2>/dev/null || true)" = main ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    r=$T/aar-res/$n
    cp -r "$d/res" "$r"
    find "$r" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
    find "$r" -name '*.xml' -type f -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    { grep -rlE '@android:color/system_(accent|neutral)[0-9]_[0-9]+' "$r" || true; } | xargs -r sed -i -E "${PALETTE_SED[@]}"
    RES_ARGS+=(-S "$r")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    RTXT[$pkg]="${RTXT[$pkg]:-} $d/R.txt"
  fi
done

# 4. The app's resources come first: with several -S, aapt v1 takes the first definition of a resource.
rm -rf "$GEN" "$T/aapt"; mkdir -p "$GEN" "$T/aapt"
ASSET_ARGS=(); [ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --output-text-symbols "$T/aapt" \
  -F "$APK.tmp"
mv "$APK.tmp" "$APK"

# 5 (view.tags has no AAR: its R holds the app's own symbols)
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RTXT[view.tags]=$T/aapt/R.txt
for pkg in "${!RTXT[@]}"; do
  [ "$pkg" = "$APP_PKG" ] && continue
  dir=$GEN/${pkg//.//}; mkdir -p "$dir"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    NR == FNR { val[$2 " " $3] = $0; next }
    {
      k = $2 " " $3
      if (k in seen) next
      seen[k] = 1
      if (!(k in val)) { missing++; next }   # symbols of older dependency versions: AGP leaves them out too
      if (!($2 in count)) { types[++nt] = $2; count[$2] = 0 }
      l = val[k]; split(l, f, " "); sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", l)
      body[$2, ++count[$2]] = "    public static final " f[1] " " f[3] " = " l ";"
    }
    END {
      if (missing) printf("android-resources: %s: %d symbols not in the app, left out\n", pkg, missing) > "/dev/stderr"
      print "/* generated by tools/android-resources.sh */"
      print "package " pkg ";"
      print "public final class R {"
      print "  private R() {}"
      for (i = 1; i <= nt; i++) {
        t = types[i]
        print "  public static final class " t " {"
        print "    private " t "() {}"
        for (j = 1; j <= count[t]; j++) print body[t, j]
        print "  }"
      }
      print "}"
    }' "$T/aapt/R.txt" ${RTXT[$pkg]} > "$dir/R.java"
done
echo "android-resources: $APK; R.java for $APP_PKG and ${#RTXT[@]} library packages"
