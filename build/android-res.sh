#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin) from the project root.
#   main  PKG EXTRA : unzip the AARs' classes into target/classes, run aapt over
#                     src/main/res + stubs/*/res + every AAR's res -> R.java + resources.ap_
#   test            : unzip test-scoped AARs (androidx.test) into target/test-classes and
#                     write Robolectric's com/android/tools/test_config.properties
set -euo pipefail
T=target
mode=$1
explode() { # unzip each AAR file in $1 into $1/<name>/ (classes.jar, libs/, res/, manifest, R.txt)
  local a
  for a in "$1"/*.aar; do
    [ -d "${a%.aar}" ] && continue
    mkdir -p "${a%.aar}"
    unzip -qo "$a" -d "${a%.aar}"
    [ -d "${a%.aar}/res" ] || continue
    # aapt1 does not know aapt2's <id name=.../> shorthand, nor a format on a framework attr
    find "${a%.aar}/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # aapt1 rejects a reference to an id that the same layout declares further down
    find "${a%.aar}/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  done
}
unjar() { # unzip the class files of each jar into $1
  local dest=$1; shift; mkdir -p "$dest"
  for j in "$@"; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$dest" 2>/dev/null || [ $? -eq 11 ]; done
  return 0
}
if [ "$mode" = test ]; then
  shopt -s nullglob
  explode $T/aars/test
  unjar $T/test-classes $T/aars/test/*/classes.jar $T/aars/test/*/libs/*.jar
  mkdir -p $T/test-classes/com/android/tools
  cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(cat $T/app-package.txt)
PROPS
  exit 0
fi

app_pkg=$2; extra=$3
bash build/sources.sh
python3 build/pin-ids.py
AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }
shopt -s nullglob
explode $T/aars/main
unjar $T/classes $T/aars/main/*/classes.jar $T/aars/main/*/libs/*.jar

res_args=(-S src/main/res)
for d in stubs/res; do [ -d "$d" ] && res_args+=(-S "$d"); done
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
pkgs=$extra
for a in $T/aars/main/*/; do
  [ -d "$a/res" ] && res_args+=(-S "$a/res")
  # every library that ships resource symbols (non-empty R.txt) reads its own R class
  if [ -s "$a/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
pkgs=$(echo "$pkgs" | tr ':' '\n' | grep -v -x -e "$app_pkg" -e '' | sort -u | paste -sd: -)
echo "$app_pkg" > $T/app-package.txt
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
# newer framework attrs (android:lStar) as a tiny extra package 'android' (id 0x01)
"$AAPT" package -f -x -M build/framework-ext/AndroidManifest.xml -S build/framework-ext/res -F $T/framework-ext.apk
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -I $T/framework-ext.apk \
  "${res_args[@]}" \
  --custom-package "$app_pkg" --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/resources.ap_ 2>$T/aapt.log && rc=0 || rc=$?
set +x
grep -v 'ResourceType W' $T/aapt.log >&2 || true   # drop the noise about the extra 'android' package
[ $rc -eq 0 ] || exit $rc
# aapt1 writes ~2.4 MB of javadoc per R.java (one per package); strip it: 86 MB -> 15 MB of source
find $T/generated-sources/r -name R.java -exec sed -i -e '/^ *\/\*\*/,/\*\//d' {} +
