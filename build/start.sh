#!/bin/sh
# The program's start: runs the app in its host, Robolectric, with the server stand-in seeded from
# DATAFILE, opened at LINK when one is given; actions are read one a line from standard input.
# --fingerprint: the device has a fingerprint enrolled; --log TAGS prints the app's log lines of
# those tags (comma-separated, e.g. Analytics,Performance) after each action.
# usage: build/start.sh [--fingerprint] [--log TAGS] DATAFILE [LINK] < actions
cd "$(dirname "$0")/.."
FINGERPRINT=false
[ "$1" = "--fingerprint" ] && { FINGERPRINT=true; shift; }
[ "$1" = "--log" ] && { LOG=$2; shift 2; }
DATA=$1; LINK=$2
[ -f "$DATA" ] || { echo "usage: build/start.sh [--fingerprint] [--log TAGS] DATAFILE [LINK] < actions" >&2; exit 2; }
# build first, apart: the build's own steps would read standard input
mvn -B -q test-compile < /dev/null > target-start.log 2>&1 || { cat target-start.log >&2; exit 1; }
# Robolectric's native graphics reads picture files through java.io's file descriptors
MAVEN_OPTS="$MAVEN_OPTS --add-opens=java.base/java.io=ALL-UNNAMED" exec mvn -B -q exec:java -Dexec.mainClass=org.junit.runner.JUnitCore \
  -Dexec.arguments=com.elberex.AppRunner -Dexec.classpathScope=test \
  -Drobolectric.usePreinstrumentedJars=false -Dapp.data="$DATA" -Dapp.fingerprint=$FINGERPRINT ${LINK:+-Dapp.link="$LINK"} ${LOG:+-Dapp.log="$LOG"}
