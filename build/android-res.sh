#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven fetched into target/aar, puts their classes on the
# class path, makes R for the app and every library package and the resource apk with Debian's aapt, writes the
# settings Robolectric reads, and makes the backend stand-in's certificate, trust store and hosts file.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/test-libs $T/generated-sources/aapt
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    # aapt 10 reads an id declared in a values file only as <item type="id" .../>
    [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
    case "$(basename "$d")" in monitor-*|espresso-*) out=$T/test-libs ;; *) out=$T/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*'; done
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets -J $T/generated-sources/aapt \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=my.com.sains.jkrscompetencyworkshop2021
PROPS
P=$T/portal
mkdir -p $P
if [ ! -f $P/trust.p12 ]; then
  keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=portal.example \
    -ext SAN=dns:portal.example,dns:localhost -keystore $P/portal.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias portal -keystore $P/portal.p12 -storepass changeit -file $P/portal.cer
  keytool -importcert -noprompt -alias portal -file $P/portal.cer -keystore $P/trust.p12 -storetype PKCS12 -storepass changeit
fi
printf '127.0.0.1 localhost\n127.0.0.1 portal.example\n' > $P/hosts
