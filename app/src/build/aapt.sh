#!/usr/bin/env bash
# aapt.sh <AndroidManifest.xml> <app res dir> <dir of unpacked AARs> <R.java out dir> <resources.ap_ out> <test-config out dir> [library dir ...]
# Compiles app + library resources (+ src/main/assets) with Debian's aapt2 against framework-res.apk
# (API 29; AAPT=aapt selects aapt 1, which fails on 2021 AndroidX resources), generates R.java for
# the app package and for every library package (library classes reference e.g. androidx.appcompat.R),
# and writes com/android/tools/test_config.properties for Robolectric (4.18.1 reads only
# android_merged_manifest, android_resource_apk and android_custom_package).
set -euo pipefail
manifest=$(readlink -f "$1"); appres=$(readlink -f "$2"); aars=$(readlink -f "$3")
gen=$4; apk=$5; tcfg=$6
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$gen" "$(dirname "$apk")" "$tcfg/com/android/tools"
args=(); pkgs=()
for d in "$aars"/*/ "${@:7}"; do   # unpacked AARs, then the stand-ins' own res (stubs/)
  m="$d/AndroidManifest.xml"; [ -f "$m" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  # only libraries with resources need an R class of their own
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); pkgs+=("$p")
  elif [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then pkgs+=("$p"); fi
done
pkgs+=(${EXTRA_R_PACKAGES:-})   # packages of the project's own code that import an R of their own
extra=$(IFS=:; echo "${pkgs[*]}")
if [ "${AAPT:-aapt2}" = aapt ]; then   # aapt 1: fails on lifecycle>=2.3 / savedstate>=1.1 / constraintlayout 2.x res
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -I "$FRAMEWORK" -M "$manifest" -S "$appres" "${args[@]}" \
    --extra-packages "$extra" -J "$gen" -F "$apk"
else                                   # aapt2: compile each res dir to a .zip of .flat files, then link
  flat=$(dirname "$apk")/flat; rm -rf "$flat"; mkdir -p "$flat"
  overlays=(); i=0
  for ((k=1; k<${#args[@]}; k+=2)); do     # library res dirs first (lower priority) ...
    i=$((i+1)); aapt2 compile --dir "${args[k]}" -o "$flat/lib$i.zip"; overlays+=(-R "$flat/lib$i.zip")
  done
  aapt2 compile --dir "$appres" -o "$flat/app.zip"; overlays+=(-R "$flat/app.zip")   # ... app last
  rm -rf "$gen"; mkdir -p "$gen"
  assets=(); [ -d "$(dirname "$manifest")/assets" ] && assets=(-A "$(dirname "$manifest")/assets")
  aapt2 link -I "$FRAMEWORK" --manifest "$manifest" --auto-add-overlay --no-version-vectors \
    "${assets[@]}" "${overlays[@]}" --extra-packages "$extra" --java "$gen" -o "$apk"
fi
cat > "$tcfg/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$(readlink -f "$apk")
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
PROPS
echo "aapt.sh: ${#pkgs[@]} library packages, R.java in $gen"
