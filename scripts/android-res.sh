#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# has copied every AAR to target/aar/<scope>/<groupId>.<artifactId>.aar.
#  0. unzips each AAR to target/aar/<scope>/<groupId>.<artifactId>/
#  1. puts the AARs' classes on the class path (compile/runtime AARs -> target/classes,
#     test-scope AARs such as androidx.test:monitor -> target/test-classes)
#  2. copies the AAR res/ dirs and rewrites three constructs Debian's aapt v1 rejects
#  3. runs aapt: R.java for the app package + every library package, and resources.ap_
#  4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=${1:?basedir}; TARGET=${2:?build dir}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ] || ! command -v unzip >/dev/null; then
  echo "[android-res] installing aapt android-framework-res unzip (apt)"
  export DEBIAN_FRONTEND=noninteractive
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq || true
  $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

AAR=$TARGET/aar
# 0. unzip AARs (only those newer than their unpacked dir)
for aar in "$AAR"/*/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; fi
done
# 1. classes
for scope_dir in "$AAR"/*/; do
  scope=$(basename "$scope_dir")
  case $scope in test) dest=$TARGET/test-classes ;; *) dest=$TARGET/classes ;; esac
  mkdir -p "$dest"
  for jar in "$scope_dir"*/classes.jar "$scope_dir"*/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class"
done

# 2. library res dirs (only compile/runtime scope AARs), fixed for aapt v1
RES=$TARGET/aar-res; rm -rf "$RES"; mkdir -p "$RES"
S_ARGS=(-S "$BASE/src/main/res"); PKGS=()
for lib in "$AAR"/compile/*/ "$AAR"/runtime/*/; do
  [ -f "$lib/AndroidManifest.xml" ] || continue
  has_res=false; [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] && has_res=true
  # the library's code needs an R class iff its R.txt lists symbols (R.txt also lists the
  # resources of its dependencies, e.g. androidx.loader has no res/ but uses R.styleable.*)
  if [ -s "$lib/R.txt" ] || { [ ! -f "$lib/R.txt" ] && $has_res; }; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
  fi
  $has_res || continue
  name=$(basename "$lib"); cp -r "$lib/res" "$RES/$name"
  # <id name="x"/> (aapt2-only syntax)            -> <item type="id" name="x"/>
  # <attr format=".." name="android:x"/> in styleable -> <attr name="android:x"/>
  find "$RES/$name" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' {} +
  # forward references "@id/x" before "@+id/x" in layouts -> "@+id/x"
  find "$RES/$name" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  S_ARGS+=(-S "$RES/$name")
done
PKGS+=(com.yalantis.ucrop)  # screen files read com.yalantis.ucrop.R ids (uCrop stand-in in stubs/)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -v '^com\.selvaria\.app$' | paste -sd: -)

# 3. aapt
A_ARGS=(); [ -d "$BASE/src/main/assets" ] && A_ARGS=(-A "$BASE/src/main/assets")
GEN=$TARGET/generated-sources/r; rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${S_ARGS[@]}" \
  -I "$FRAMEWORK" "${A_ARGS[@]}" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$TARGET/resources.ap_"

# 4. Robolectric build-system config (read by DefaultManifestFactory)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.selvaria.app
EOF
echo "[android-res] R.java for $(find "$GEN" -name R.java | wc -l) packages; $(du -h "$TARGET/resources.ap_" | cut -f1) resources.ap_"
