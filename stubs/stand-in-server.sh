#!/usr/bin/env bash
# Starts the stand-in cloud server (stubs/java/stubserver/CloudStandInServer.java) on 127.0.0.1.
# Usage, from the repo root after a build (mvn -B -o -q compile):  bash stubs/stand-in-server.sh [port]
cd "$(dirname "$0")/.." || exit 1
GSON=$(find ~/.m2/repository/com/google/code/gson/gson -name 'gson-2*.jar' | sort | tail -1)
exec java -Djava.awt.headless=true -cp "target/classes:$GSON" stubserver.CloudStandInServer "${1:-8080}"
