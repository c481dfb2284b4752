#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved into target/classes and runs Debian's aapt:
# R.java for the app and for every library with resources, and target/resources.ap_ for Robolectric.
set -euo pipefail
T="$PWD/target"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "android-res.sh: needs 'apt-get install aapt android-framework-res unzip'" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r" "$T/merged-assets"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/merged-assets"
res=(-S src/main/res)   # the first -S wins a conflict: app resources before library ones
pkgs=()
for aar in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  has_res=$(find "$d/res" -type f -print -quit 2>/dev/null || true)
  if [ -n "$has_res" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$T/merged-assets/"; fi
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -oE '(^|[[:space:]])package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
if [ -d src/main/assets ]; then cp -R src/main/assets/. "$T/merged-assets/"; fi
cmd=(aapt package -f -m --auto-add-overlay --no-crunch
     -M src/main/AndroidManifest.xml "${res[@]}" -A "$T/merged-assets"
     -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_")
if [ ${#pkgs[@]} -gt 0 ]; then
  cmd+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)")
fi
"${cmd[@]}"
# the project keeps its own Manifest class (com.lorrenia.hzy.Manifest): drop aapt's copy
rm -f "$T/generated-sources/r/com/lorrenia/hzy/Manifest.java"
