#!/usr/bin/env bash
# Android resources and AAR classes for a plain-Maven build; pom.xml runs it in generate-sources.
#   $1 ${project.basedir}  $2 ${project.build.directory}  $3 Java package of the app's R
#   $4 framework resources for aapt -I (a directory or zip that holds resources.arsc)  $5 that framework's API level
#   $6 comma-separated packages of the app's feature modules, each given an R like a library's
# Reads (maven-dependency-plugin:build-classpath writes them just before):
#   target/aars-main.txt, target/aars-test.txt: ':'-separated .aar files (runtime scope, test scope), class-path order
# Writes:
#   target/aar/<group>.<artifact>-<version>/  each AAR unpacked, its res/ rewritten for aapt v1 (fix_res)
#   target/classes/                    classes.jar + libs/*.jar of each runtime AAR (so javac and surefire see them)
#   target/test-classes/               classes of test-only AARs (androidx.test:monitor, brought by Robolectric)
#   target/generated-sources/r/        R.java of the app (aapt) and of each library package (subclasses of the app's)
#   target/resources.ap_               compiled resources: binary manifest, resources.arsc, res/
#   target/generated-test-resources/com/android/tools/test_config.properties   read by RobolectricTestRunner
set -euo pipefail
base=$1 out=$2 pkg=$3 fw=$4 api=$5 features=${6:-}
manifest=$base/src/main/AndroidManifest.xml

need=()
command -v aapt >/dev/null || need+=(aapt)
command -v unzip >/dev/null || need+=(unzip)
[ -e "$fw" ] || [[ $fw != /usr/share/android-framework-res/* ]] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  echo "android-res: apt-get install ${need[*]}" >&2
  if [ "$(id -u)" = 0 ]; then s=; else s=sudo; fi
  $s apt-get update -qq >&2
  DEBIAN_FRONTEND=noninteractive $s apt-get install -y -qq "${need[@]}" >&2
fi

# aapt v1 (Debian's, Android 10) knows no aapt2-only syntax: rewrite an unpacked AAR's res/ once.
fix_res() { # $1 = res dir
  local r=$1 v macros
  # resources for APIs above the linked framework name attributes aapt can't resolve (android:lStar, ...)
  for v in "$r"/*-v[0-9]*; do
    [ -d "$v" ] || continue
    [ "$(sed -E 's/.*-v([0-9]+).*/\1/' <<<"${v##*/}")" -gt "$api" ] && rm -rf "$v"
  done
  # <macro name="m">VALUE</macro> (material >= 1.7): replace @macro/m by VALUE, drop the definitions
  macros=$(mktemp)
  find "$r" -path '*/values*' -name '*.xml' -exec grep -ohE '<macro name="[^"]+">[^<]*</macro>' {} + \
    | sed -E 's#[\\&|]#\\&#g; s#<macro name="([^"]+)">[[:space:]]*(.*[^[:space:]])[[:space:]]*</macro>#s|@macro/\1\\b|\2|g#' \
    > "$macros" || true
  find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e '/<macro name=.*<\/macro>/d' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  # aapt v1 wants @+id/x where x is first named later (in another file, or further down the same file)
  find "$r" -name '*.xml' -not -path '*/values*' -not -path '*/raw*' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
  if [ -s "$macros" ]; then grep -rl '@macro/' "$r" --include='*.xml' | xargs -r sed -i -f "$macros"; fi
  rm -f "$macros"
}

# unpack an AAR once (again when the .aar is newer than the stamp); prints the directory
unpack() {
  local g d
  g=$(basename "$(dirname "$(dirname "$(dirname "$1")")")")   # last part of the groupId: ~/.m2/.../<g>/<a>/<v>/<a>-<v>.aar
  d="$out/aar/$g.$(basename "$1" .aar)"
  if [ ! -f "$d/.stamp" ] || [ "$1" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qq -o "$1" -d "$d"
    if [ -d "$d/res" ]; then fix_res "$d/res" >&2; fi
    touch "$d/.stamp"
  fi
  echo "$d"
}
# put an AAR's classes.jar and libs/*.jar into a class directory, once
classes_into() { # $1 unpacked AAR  $2 class directory
  local stamp="$1/.in-$(basename "$2")" j
  [ -d "$2" ] && [ -f "$stamp" ] && [ "$stamp" -nt "$1/.stamp" ] && return 0
  mkdir -p "$2"
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2"; fi
  done
  rm -rf "$2/module-info.class" "$2/META-INF/versions" "$2/META-INF/MANIFEST.MF"
  touch "$stamp"
}

# a different framework, API level or script: start the unpacked AARs and the APK afresh
key="$fw $api $(cksum < "${BASH_SOURCE[0]}")"
if [ "$(cat "$out/aar/.key" 2>/dev/null)" != "$key" ]; then
  rm -rf "$out/aar" "$out/resources.ap_"; mkdir -p "$out/aar"; echo "$key" > "$out/aar/.key"
fi

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t main_aars < <(split "$out/aars-main.txt")
mapfile -t test_aars < <(split "$out/aars-test.txt")

declare -A in_main=()
res_args=(-S "$base/src/main/res")      # the first -S wins: the app's res overrides the libraries'
asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args+=(-A "$base/src/main/assets"); fi
packages=(${features//,/ })
for a in "${main_aars[@]}"; do
  d=$(unpack "$a"); in_main[$a]=1
  classes_into "$d" "$out/classes"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then asset_args+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then   # the library reads resources: it needs an R class in its manifest's package
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$pkg" ]; then packages+=("$p"); fi
  fi
done
for a in "${test_aars[@]}"; do
  [ -n "${in_main[$a]:-}" ] && continue
  classes_into "$(unpack "$a")" "$out/test-classes"
done

include=(-I "$fw")
if [ "$api" -lt 31 ]; then
  # androidx.core >= 1.7 declares android:lStar (API 31) in a styleable: give aapt that one attribute,
  # at its real id, in a second "android" package (aapt warns about the odd entry count; harmless)
  stub=$out/android-lstar
  if [ ! -f "$stub.apk" ]; then
    mkdir -p "$stub/res/values"
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$stub/AndroidManifest.xml"
    printf '%s\n' '<resources>' '  <attr name="lStar" format="float"/>' \
      '  <public type="attr" name="lStar" id="0x01010647"/>' '</resources>' > "$stub/res/values/attrs.xml"
    aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$stub.apk"
  fi
  include=(-I "$stub.apk" -I "$fw")
fi

# aapt: app res + every library's res -> R.java (app and library packages) + resources.ap_.
# Skipped when no input is newer than the APK, so R.java keeps its time stamp (incremental javac).
apk=$out/resources.ap_
gen=$out/generated-sources/r
# a changed list of feature packages makes the R classes again
if [ "$(cat "$out/features.txt" 2>/dev/null)" != "$features" ]; then echo "$features" > "$out/features.txt"; fi
inputs=("$manifest" "$base/src/main/res" "$out/aars-main.txt" "$out/features.txt")
if [ -d "$base/src/main/assets" ]; then inputs+=("$base/src/main/assets"); fi
if [ ! -f "$apk" ] || [ -n "$(find "${inputs[@]}" -newer "$apk" -print -quit)" ]; then
  rm -rf "$gen"; mkdir -p "$gen"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$manifest" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} "${include[@]}" \
    -J "$gen" -F "$apk.tmp" \
    2> >(grep -v -e '^ResourceType W' -e 'has no default translation' >&2)
  # R of each library package. aapt --extra-packages would write a full copy of the app's R for each
  # (~40 x 3 MB of Java here); a subclass per type is enough: the JVM resolves a static field of
  # androidx.appcompat.R$attr in its superclass melvibex.soccer_gen.R$attr. Library code reads R
  # fields with getstatic (they were not constants when it was compiled), so it binds at run time.
  appR=$gen/${pkg//.//}/R.java
  sed -i 's/^    public static final class /    public static class /' "$appR"
  types=$(sed -n 's/^    public static class \([A-Za-z_]*\) {.*/\1/p' "$appR")
  for p in $(printf '%s\n' ${packages[@]+"${packages[@]}"} | sort -u); do
    mkdir -p "$gen/${p//.//}"
    { echo "package $p;"
      echo "/** Resource ids of library $p: those of the app ($pkg.R), which holds every library's resources. */"
      echo "public final class R {"
      echo "    private R() {}"
      for t in $types; do echo "    public static final class $t extends $pkg.R.$t { private $t() {} }"; done
      echo "}"; } > "$gen/${p//.//}/R.java"
  done
  mv "$apk.tmp" "$apk"
fi

# Robolectric's binary-resource mode: RobolectricTestRunner reads /com/android/tools/test_config.properties
cfg=$out/generated-test-resources/com/android/tools
mkdir -p "$cfg"
printf '%s\n' "android_merged_manifest=$manifest" "android_resource_apk=$apk" "android_custom_package=$pkg" \
  > "$cfg/test_config.properties.new"
if cmp -s "$cfg/test_config.properties.new" "$cfg/test_config.properties"; then
  rm "$cfg/test_config.properties.new"
else
  mv "$cfg/test_config.properties.new" "$cfg/test_config.properties"
fi
