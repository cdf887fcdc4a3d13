#!/usr/bin/env bash
# generate-test-resources step: a self-signed certificate naming every host the app reaches
# (server key store and client trust store) and a hosts file sending those names to this machine.
set -euo pipefail
DIR=$1/test-tls
HOSTS="app.service.example dev-app.service.example test-app.service.example api.ticket-app.example
 app.backend.example app.concert.example app.example app.fanclub.example app.fanlight-service.example
 app.fanservice.example app.stickservice.example concerts.example firmware-host.example
 service.firmware.example play.google.com sns.ap-northeast-1.amazonaws.com"
[ -f "$DIR/trust.p12" ] && exit 0
mkdir -p "$DIR"
san=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
keytool -genkeypair -keystore "$DIR/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example -ext "SAN=$san" >/dev/null 2>&1
keytool -exportcert -keystore "$DIR/server.p12" -storepass changeit -alias backend -file "$DIR/backend.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$DIR/trust.p12" -storetype PKCS12 -storepass changeit \
  -alias backend -file "$DIR/backend.cer" >/dev/null 2>&1
{ echo "127.0.0.1 localhost $(hostname)"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > "$DIR/hosts"
