#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes where javac and surefire see them, runs Debian's aapt to write R for the app
# and each library package plus the resource package that Robolectric loads, and makes the
# self-signed certificate, trust store and hosts file for the stand-in server in stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/stub
res_args=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $T/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.calsatra.iddaatahmin
PROPS

# The stand-in server answers for the app's three hosts on 127.0.0.1:443.
hosts="www.match-api.example mirror-api.example www.service.example"
printf '127.0.0.1 localhost %s\n' "$hosts" > $T/stub/hosts
if [ ! -f $T/stub/truststore.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext SAN=dns:www.match-api.example,dns:mirror-api.example,dns:www.service.example,dns:localhost \
    -keystore $T/stub/server.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass
  keytool -exportcert -alias stub -keystore $T/stub/server.p12 -storepass stubpass -file $T/stub/server.cer
  keytool -importcert -noprompt -alias stub -file $T/stub/server.cer \
    -keystore $T/stub/truststore.p12 -storetype PKCS12 -storepass stubpass
fi
