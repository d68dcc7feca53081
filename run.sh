#!/bin/sh
# Builds and tests the app (./run.sh test), or starts it in its host (./run.sh start), where
# the user's steps may follow: ./run.sh start "type editTextPhoneNumber 6505550101; click ..."
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
    $SUDO apt-get update -q && $SUDO apt-get install -y -q aapt android-framework-res
fi
# Maven reads the class path before any plugin runs, so the AARs' merged classes come first.
[ -f target/aar-classes.jar ] || mvn -q initialize
case "${1:-test}" in
    test) mvn -q test ;;
    start) mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="${2:-}" ;;
    *) echo "usage: $0 [test|start]"; exit 2 ;;
esac
