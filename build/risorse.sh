#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Inputs:
#   $1 project.basedir   $2 project.build.directory   $3 app package
#   $OUT/aar-files.txt   ':'-separated AAR paths, written by dependency:build-classpath (resolution order)
# Outputs:
#   $OUT/aar/<name>/...                         unpacked AARs
#   $OUT/classes/...                            every AAR's classes.jar (+ libs/*.jar) extracted => on compile + test classpath
#   $OUT/generated-sources/aapt/**/R.java       R for the app package and every library package that has an R.txt
#   $OUT/resources.ap_                          compiled resources (resources.arsc + res/ + binary manifest)
#   $OUT/generated-test-resources/com/android/tools/test_config.properties   (Robolectric binary-resources config)
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "aapt/framework-res.apk missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

LIBS=$OUT/aar GEN=$OUT/generated-sources/aapt CFG=$OUT/generated-test-resources/com/android/tools
rm -rf "$LIBS" "$GEN"; mkdir -p "$LIBS" "$GEN" "$CFG" "$OUT/classes"
# library classes are extracted into target/classes: first remove the ones a previous run put there,
# or a changed AAR version leaves stale classes behind (hides binary incompatibilities until 'mvn clean')
LIST=$OUT/aar-classes.lst
if [ -f "$LIST" ]; then (cd "$OUT/classes" && tr '\n' '\0' < "$LIST" | xargs -0 -r rm -f); fi
: > "$LIST"

res=(-S "$BASE/src/main/res")          # first -S wins on duplicates: app, then libs in Maven order
pkgs=()
IFS=: read -r -a aars < "$OUT/aar-files.txt" || true   # file has no trailing newline
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d=$LIBS/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then
      unzip -Z1 "$j" | grep -v '/$' >> "$LIST" || true
      unzip -q -o "$j" -d "$OUT/classes"
    fi
  done
  # com.android.support AARs (needed by compact-calendar-view's classes) only give classes: androidx core has their resources
  case "$aar" in */com/android/support/*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 rejects <attr format=".." name="android:xyz"/> inside declare-styleable (constraintlayout 2.x); aapt2 ignores the format
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # library code references <its package>.R
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

cmd=(aapt package -f -m --auto-add-overlay
     -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}"
     -I "$FRAMEWORK_RES"
     -J "$GEN" "${extra[@]}"
     -F "$OUT/resources.ap_")
printf '%q ' "${cmd[@]}" > "$OUT/aapt-command.txt"
"${cmd[@]}" || { echo "aapt failed; command: $(cat "$OUT/aapt-command.txt")" >&2; exit 1; }

cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
