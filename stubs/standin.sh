#!/usr/bin/env bash
# Stand-in services for tests and the example (see StandInServer.java).
# standin.sh start: makes its key and trust store under stubs/target, starts it on 127.0.0.1:443 and :80.
# standin.sh stop: stops it.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out="$here/target"
mkdir -p "$out"
case "${1:-start}" in
start)
  if [ -f "$out/standin.pid" ] && kill -0 "$(cat "$out/standin.pid")" 2>/dev/null; then
    echo "stand-in already running"; exit 0
  fi
  if [ ! -f "$out/truststore.jks" ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
      -keystore "$out/standin.p12" -storepass changeit -dname "CN=Stand-in" \
      -ext "SAN=dns:testuser.user-center.example,dns:testm.user-center.example,dns:testuser.example,dns:testsdkserver.example,dns:testm.example" >/dev/null 2>&1
    keytool -exportcert -alias standin -keystore "$out/standin.p12" -storepass changeit -file "$out/standin.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -alias standin -file "$out/standin.cer" -keystore "$out/truststore.jks" \
      -storetype JKS -storepass changeit >/dev/null 2>&1
  fi
  java -Djava.awt.headless=true "$here/StandInServer.java" "$out/standin.p12" >"$out/standin.log" 2>&1 &
  echo $! >"$out/standin.pid"
  for _ in $(seq 1 60); do
    grep -q "listening" "$out/standin.log" 2>/dev/null && { echo "stand-in started (log: $out/standin.log)"; exit 0; }
    kill -0 "$(cat "$out/standin.pid")" 2>/dev/null || break
    sleep 1
  done
  echo "stand-in failed to start:"; cat "$out/standin.log"; exit 1
  ;;
stop)
  [ -f "$out/standin.pid" ] && kill "$(cat "$out/standin.pid")" 2>/dev/null || true
  rm -f "$out/standin.pid"
  ;;
esac
