#!/usr/bin/env bash
# Starts the app: the backend stand-in on localhost, then the splash screen through Robolectric (StartApp),
# printing what the user sees.
set -e
cd "$(dirname "$0")"
command -v aapt >/dev/null || { apt-get update && apt-get install -y aapt android-framework-res; }
java stubs/server/BackendServer.java "${1:-stubs/server/backend.properties}" &
trap 'kill $!' EXIT
for i in $(seq 100); do (exec 3<>/dev/tcp/localhost/8866) 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
