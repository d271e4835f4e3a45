#!/usr/bin/env bash
# Starts the local server (stubs/server), then builds and runs all tests (`test`, the default) or
# starts the app under Robolectric (`start`), and stops the server again.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/server
java stubs/server/LocalServer.java stubs/server/data target/server/keystore.p12 stubs/server/hosts \
  > target/server/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
until grep -qx ready target/server/server.log; do
  kill -0 $server 2>/dev/null || { cat target/server/server.log; exit 1; }
  sleep 1
done
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: tools/run.sh [test|start]" >&2; exit 2 ;;
esac
