#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the Android libraries (AARs) that Maven copied to
# target/aar, puts their classes on the class path, links src/main/res with theirs through Debian's aapt
# into R classes and the resource apk, and tells Robolectric where the manifest and that apk are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
X=$T/aar/x
GEN=$T/generated-sources/aapt
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" $T/classes $T/test-libs $T/test-classes/com/android/tools

res=()
libs=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  n=$(basename "$aar" .aar)
  d=$X/$n
  [ -d "$d" ] && continue # a test AAR that is also a main one
  unzip -qo "$aar" -d "$d"
  out=$T/classes
  case "$aar" in $T/aar/test/*) out=$T/test-libs ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  [ "$out" = $T/classes ] || continue
  if [ -d "$d/res" ]; then
    # aapt v1 reads older resource syntax than these libraries were built with.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && libs+=("$d")
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$GEN" -F $T/resources.ap_

# The libraries' classes read their own R; each gets one whose types inherit the app's ids.
sed -i 's/public static final class/public static class/' "$GEN/com/pelvevo/R.java"
for d in "${libs[@]}"; do
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  dir=$GEN/${pkg//.//}
  [ -f "$dir/R.java" ] && continue
  mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    awk '{print $2}' "$d/R.txt" | sort -u | while read -r t; do
      echo "    public static final class $t extends com.pelvevo.R.$t {}"
    done
    echo "}"
  } > "$dir/R.java"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pelvevo
EOF
