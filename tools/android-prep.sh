#!/bin/bash
# android-prep.sh TARGET_DIR MANIFEST APP_RES APP_ASSETS
# Explodes the AARs that Maven copied to TARGET_DIR/aar-files, puts their classes into TARGET_DIR/classes,
# and runs Debian's aapt to make R (the app's and each AAR's that has resources) and the resource apk that Robolectric reads.
set -euo pipefail
T=$1; MANIFEST=$2; APP_RES=$3; APP_ASSETS=$4
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
AARS=$T/aars; CLASSES=$T/classes; GEN=$T/generated-sources/r
rm -rf "$AARS" "$GEN"; mkdir -p "$AARS" "$CLASSES" "$GEN"
x() { ( cd "$2" && jar xf "$1" ); }
for f in "$T"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  d=$AARS/$(basename "$f" .aar); mkdir -p "$d"; x "$f" "$d"
  [ -f "$d/classes.jar" ] && x "$d/classes.jar" "$CLASSES"
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && x "$j" "$CLASSES"; done
done
rm -rf "$CLASSES/META-INF"
# circleprogress ships its sample's launcher icon, which would stand over the app's own at most densities
rm -f "$AARS"/circleprogress/res/drawable-*/ic_launcher.png
# circleprogress 1.1.0 lacks Utils.dpToPx/pxFromDp: its Utils comes from stubs/lib instead
rm -f "$CLASSES/com/github/lzyzsd/circleprogress/Utils.class"
# fab, uitools and viewmover are class version 51 without stack maps: version 50 lets the JVM use the old verifier
find "$CLASSES/com/software/shell" -name '*.class' -exec python3 -c '
import sys
for p in sys.argv[1:]:
    b = bytearray(open(p, "rb").read())
    if b[7] == 51:
        b[7] = 50; open(p, "wb").write(b)' {} +
args=(-S "$APP_RES"); pkgs=()
for d in "$AARS"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "${d%/}/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" -F "$T/resources.ap_"
