#!/usr/bin/env bash
# Prepares the Android parts that Maven can't: unpacks each AAR that copy-dependencies left in
# target/aars, puts the classes of every AAR on the class path (target/classes), and makes R and
# the resource apk with Debian's aapt (packages aapt and android-framework-res).
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aars
mkdir -p target/classes target/generated-sources/r
res=()
pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "../$(basename "$a")")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd target/classes && jar xf "../../$j")
    done
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_

# The certificate of the stand-in Spotify (stubs/servidores), which the test JVM trusts.
[ -f target/stubs.jks ] || keytool -genkeypair -keystore target/stubs.jks -storepass radiolove \
  -keypass radiolove -alias spotify -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.spotify.com -ext SAN=dns:api.spotify.com >/dev/null 2>&1
