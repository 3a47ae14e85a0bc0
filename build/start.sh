#!/bin/sh
# The program's start: runs the app in its host, Robolectric, with the server stand-in seeded from
# DATAFILE, opened at LINK when one is given; actions are read one a line from standard input.
# --fingerprint: the device has a fingerprint enrolled.
# usage: build/start.sh [--fingerprint] DATAFILE [LINK] < actions
cd "$(dirname "$0")/.."
FINGERPRINT=false
[ "$1" = "--fingerprint" ] && { FINGERPRINT=true; shift; }
DATA=$1; LINK=$2
[ -f "$DATA" ] || { echo "usage: build/start.sh [--fingerprint] DATAFILE [LINK] < actions" >&2; exit 2; }
# build first, apart: the build's own steps would read standard input
mvn -B -q test-compile < /dev/null > target-start.log 2>&1 || { cat target-start.log >&2; exit 1; }
# Robolectric's native graphics reads picture files through java.io's file descriptors
MAVEN_OPTS="$MAVEN_OPTS --add-opens=java.base/java.io=ALL-UNNAMED" exec mvn -B -q exec:java -Dexec.mainClass=org.junit.runner.JUnitCore \
  -Dexec.arguments=com.elberex.AppRunner -Dexec.classpathScope=test \
  -Drobolectric.usePreinstrumentedJars=false -Dapp.data="$DATA" -Dapp.fingerprint=$FINGERPRINT ${LINK:+-Dapp.link="$LINK"}
