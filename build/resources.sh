#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here, run in generate-sources:
# - each AAR in target/aars gives its classes.jar to target/classes (so javac, kotlinc and the tests see it)
#   and its res/ to aapt;
# - Debian's aapt makes R for the app and for each library package, and packs the resources that Robolectric
#   reads (binary mode) through com/android/tools/test_config.properties.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"

res_args=() ; pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$t/classes"
    # This aapt reads ids declared as <item type="id">, not as <id>.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
    # It also refuses a format on an android: attr that a styleable re-declares (constraintlayout), and an @id
    # that a layout names before the view declaring it (material): drop the format, make each @id an @+id.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# framework-res.apk is API 29: the attributes that newer libraries name come from a tiny include package.
x=$t/aapt-extra
if [ ! -f "$x/extra.apk" ]; then
  mkdir -p "$x/res/values"
  cat > "$x/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
  cat > "$x/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M "$x/AndroidManifest.xml" -S "$x/res" -I "$fw" -F "$x/extra.apk"
fi

# The TLS material the app opens as raw resources (R.raw.cubitca2069: the CA certificate it trusts for the cloud;
# R.raw.mysicep: its client certificate, PKCS12, password "default") is made here for each build: no key is committed.
g=$t/generated-res
if [ ! -f "$g/raw/mysicep.p12" ]; then
  mkdir -p "$g/raw"; rm -f "$t/tls-ca.p12"
  keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cloud-ca -ext bc:c \
    -storetype PKCS12 -keystore "$t/tls-ca.p12" -storepass default -noprompt 2>/dev/null
  keytool -exportcert -rfc -alias ca -keystore "$t/tls-ca.p12" -storepass default -file "$g/raw/cubitca2069.pem" 2>/dev/null
  keytool -genkeypair -alias client -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app \
    -storetype PKCS12 -keystore "$g/raw/mysicep.p12" -storepass default -noprompt 2>/dev/null
fi
res_args+=(-S "$g")

extra=$(IFS=:; echo "${pkgs[*]:-}")
mkdir -p "$top/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" \
  -I "$fw" -I "$x/extra.apk" \
  ${extra:+--extra-packages "$extra"} \
  -J "$t/generated-sources/r" -F "$t/unica.ap_" 2> >(grep -v 'ResourceType' >&2)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/unica.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.syvoria.unica
PROPS
