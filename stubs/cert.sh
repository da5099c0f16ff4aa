#!/bin/bash
# Certificate of the stand-in servers (stubs/server): makes <target>/stub-key.p12 (their key) and
# <target>/stub-trust.p12 (a trust store holding their certificate) once. Usage: cert.sh <target dir>
set -e
dir=${1:?target dir}
[ -f "$dir/stub-key.p12" ] && exit 0
mkdir -p "$dir"
names="log-center.example log-center-test.example api.portal.example wvw.gamebox-cn.example wvw.gamebox.example portal.example referer.example"
san=$(printf 'dns:%s,' $names)
rm -f "$dir/stub-key.p12.tmp" "$dir/stub-trust.p12" "$dir/stub.crt"
keytool -genkeypair -keystore "$dir/stub-key.p12.tmp" -storetype PKCS12 -storepass changeit -keypass changeit \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=log-center.example -ext "SAN=${san%,}" 2>/dev/null
keytool -exportcert -keystore "$dir/stub-key.p12.tmp" -storepass changeit -alias stub -file "$dir/stub.crt" 2>/dev/null
keytool -importcert -noprompt -keystore "$dir/stub-trust.p12" -storetype PKCS12 -storepass changeit \
    -alias stub -file "$dir/stub.crt" >/dev/null 2>&1
rm -f "$dir/stub.crt"
mv "$dir/stub-key.p12.tmp" "$dir/stub-key.p12"
