#!/usr/bin/env bash
# Prepares the stand-in backend's files in <outdir>:
#   hosts              every host name the app calls on <ip> (default 127.0.0.1; the server binds it: -Dstub.ip) (format of -Djdk.net.hosts.file)
#   keystore.p12       the server's key and certificate (subjectAltName: every host and localhost)
#   truststore.p12     that certificate, for -Djavax.net.ssl.trustStore
# Passwords: changeit. An existing key pair is kept (a running stand-in keeps matching the truststore).
set -euo pipefail

out="${1:?usage: setup.sh <outdir> [ip]}"
ip="${2:-127.0.0.1}"
mkdir -p "$out"

hosts="api.shop.example api.vendor.example api.backend.example api.service-host.example api.service.example
api.service-app.example api.mobile-backend.example api.backoffice.example api.catalog.example api.example
api.rmgastro.com uploads.example b2b.catalog-pl.example b2b.catalog-cz.example localhost"

: > "$out/hosts"
san=""
for h in $hosts; do
    echo "$ip $h" >> "$out/hosts"
    san="$san${san:+,}dns:$h"
done

if [ ! -f "$out/keystore.p12" ] || [ ! -f "$out/truststore.p12" ]; then
    rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/server.crt"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=api.shop.example" -ext "SAN=$san,ip:127.0.0.1" \
        -storetype PKCS12 -keystore "$out/keystore.p12" -storepass changeit -keypass changeit -noprompt
    keytool -exportcert -rfc -alias server -keystore "$out/keystore.p12" -storepass changeit -file "$out/server.crt"
    keytool -importcert -alias server -file "$out/server.crt" \
        -storetype PKCS12 -keystore "$out/truststore.p12" -storepass changeit -noprompt
fi
