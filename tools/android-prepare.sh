#!/bin/bash
# Called by exec-maven-plugin in generate-sources.
#  args: <basedir> <app package> <extra R packages, ':'-separated> <framework-res.apk> <excluded sources>
#  needs: Debian packages aapt, android-framework-res, unzip
#  0. links src/main/java and stubs/ (less stubs/server, a test source root) into target/main-src, less the
#     excluded sources (paths under src/main/java; one ending in '/' is a whole folder)
#  1. jetifies the AARs built on the support library, unzips every AAR into target/aar{,-test}/, patches
#     their res for aapt v1, explodes classes.jar (+ libs/*.jar) into target/classes (test AARs:
#     target/test-classes) and marks the classes that lack stack map frames as Java 6
#  2. merges Firebase's component registrars and the libraries' meta-data into target/AndroidManifest.xml,
#     runs Debian's aapt over src/main/res + every AAR's res -> target/resources.ap_ and R.java for the app
#     package and the extra packages (all resources); each library package gets an R.java with only its own
#     symbols (its R.txt) at the final ids
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resources mode
#  4. rewrites kotlin-android-extensions for the unshaded compiler of kotlin-maven-plugin (tools/Relocate.java)
set -euo pipefail
BASE=$1; APP_PKG=$2; EXTRA=$3; FW=$4; EXCLUDES=${5:-}
T=$BASE/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# --- 0. sources less the exclusion list ---
SRC=$T/main-src
rm -rf "$SRC"; cp -al "$BASE/src/main/java" "$SRC"
if [ -d "$BASE/stubs" ]; then cp -al "$BASE/stubs/." "$SRC/"; rm -rf "$SRC/server"; fi
for x in $EXCLUDES; do rm -rf "${SRC:?}/$x"; done

# --- 1. AARs ---
JETIFIED=$T/aar-files/jetified; mkdir -p "$JETIFIED"
needs_jetifier() { # AndroidX itself still carries android.support.v4.os AIDL classes: only other AARs count
  case $(basename "$1") in androidx.*|com.google.android.material.*) return 1;; esac
  python3 - "$1" <<'PY'
import io, re, sys, zipfile
pat = re.compile(rb"android[/.](support|arch)[/.]")
def hit(z):
    for n in z.namelist():
        b = z.read(n)
        if n.endswith(".jar") and hit(zipfile.ZipFile(io.BytesIO(b))): return True
        if n.endswith((".class", ".xml")) and pat.search(b): return True
    return False
sys.exit(0 if hit(zipfile.ZipFile(sys.argv[1])) else 1)
PY
}
JET_ARGS=()
for f in "$T"/aar-files/main/*.aar; do
  [ -f "$f" ] || continue
  out="$JETIFIED/$(basename "$f")"
  [ -f "$out" ] && continue
  if needs_jetifier "$f"; then JET_ARGS+=("$f" "$out"); fi
done
if [ ${#JET_ARGS[@]} -gt 0 ]; then
  java -cp "$T/jetifier/*" "$BASE/tools/Jetify.java" "${JET_ARGS[@]}"
fi

explode() { # $1 = aar dir, $2 = destination
  local d=$1 dest=$2
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$dest"
  done
}
# AARs are built for aapt2; rewrite the few aapt2-only spellings aapt (v1) rejects:
#  <id name="x"/>                      -> <item type="id" name="x"/>
#  <attr format="float" name="android:alpha"/> (re-declaring a framework attr's format) -> <attr name="android:alpha"/>
aapt1_compat() {
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}
# target/aar-files/{main,test}/<groupId>.<artifactId>-<version>.aar -> target/aar{,-test}/<same name>/
unpack_aars() { # $1 = dir of .aar files, $2 = unpack root, $3 = classes destination
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    local src=$f; [ -f "$JETIFIED/$(basename "$f")" ] && src=$JETIFIED/$(basename "$f")
    local d="$2/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$src" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$src" -d "$d"; aapt1_compat "$d"; touch "$d"; fi
    explode "$d" "$3"
  done
}
unpack_aars "$T/aar-files/main" "$T/aar" "$T/classes"
unpack_aars "$T/aar-files/test" "$T/aar-test" "$T/test-classes"
# classes without stack map frames (Java 7 class files built by an old toolchain) verify only as Java 6
while read -r pkg; do
  [ -n "$pkg" ] && [ -d "$T/classes/$pkg" ] || continue
  find "$T/classes/$pkg" -name '*.class' -print0 |
    xargs -0 -r python3 -c 'import sys
for p in sys.argv[1:]:
    b = bytearray(open(p, "rb").read())
    if b[7] == 51: b[6:8] = (0, 50); open(p, "wb").write(b)'
done < "$BASE/tools/no-stackmap-packages.txt"

# --- 2. manifest and aapt ---
RES=(-S "$BASE/src/main/res")
LIBS=()   # "<package> <aar dir>"
for m in "$T"/aar/*/AndroidManifest.xml; do
  d=$(dirname "$m")
  p=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && LIBS+=("$p $d")
  [ -d "$d/res" ] && RES+=(-S "$d/res")
done
python3 "$BASE/tools/merge-manifest.py" "$BASE/src/main/AndroidManifest.xml" "$T/AndroidManifest.xml" "$T"/aar/*/AndroidManifest.xml
ASSETS="$BASE/src/main/assets"; [ -d "$ASSETS" ] || ASSETS="$T/empty-assets"; mkdir -p "$ASSETS"
GEN="$T/generated-sources/r"
rm -rf "$GEN" "$T/r-txt"; mkdir -p "$GEN" "$T/r-txt"
EXTRA_ARGS=(); [ -n "$EXTRA" ] && EXTRA_ARGS=(--extra-packages "$EXTRA")
# full R (every resource) for the app package and the extra module packages the code uses
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/AndroidManifest.xml" "${RES[@]}" -A "$ASSETS" \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_" --output-text-symbols "$T/r-txt" "${EXTRA_ARGS[@]}"
# each library's R: only its own symbols (from its R.txt), with the final ids
for l in "${LIBS[@]}"; do
  p=${l%% *}; d=${l#* }
  out="$GEN/${p//.//}/R.java"
  [ -f "$out" ] && continue       # same package twice (e.g. two AARs share one): first wins
  mkdir -p "$(dirname "$out")"
  if [ -f "$d/R.txt" ]; then awk -v pkg="$p" -f "$BASE/tools/r-from-symbols.awk" "$d/R.txt" "$T/r-txt/R.txt" > "$out"
  else printf 'package %s;\npublic final class R {}\n' "$p" > "$out"; fi
done

# --- 3. Robolectric binary resources (DefaultManifestFactory reads these three) ---
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS

# --- 4. kotlin-android-extensions for the unshaded compiler ---
K=$T/kotlin-plugins
if [ ! -f "$K/kotlin-android-extensions-unshaded.jar" ] || [ "$K/kotlin-android-extensions.jar" -nt "$K/kotlin-android-extensions-unshaded.jar" ]; then
  java -cp "$K/asm.jar:$K/asm-commons.jar" "$BASE/tools/Relocate.java" \
       "$K/kotlin-android-extensions.jar" "$K/kotlin-android-extensions-unshaded.jar"
fi
