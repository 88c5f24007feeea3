#!/bin/sh
# Starts the player from the repo root, where it reads ./downloads, ./sounds and ./cache.
# Build first with: mvn -B package
cd "$(dirname "$0")" || exit 1
exec java $JAVA_OPTS -cp "target/classes:target/lib/*" com.peldara.player.DesktopPlayer "$@"
