#!/usr/bin/env bash
# Starts the app: builds if needed, runs the server stand-in on a loopback port, launches the
# launcher activity under Robolectric (AppStart) against it, prints the status line and any dialog,
# and saves the screen as target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
port="${PORT:-8123}"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" server.ServerStandIn "$port" &
server=$!
trap 'kill $server' EXIT
for i in $(seq 50); do (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
mvn -q surefire:test -Dtest=AppStart -Dapp.server="http://127.0.0.1:$port"
