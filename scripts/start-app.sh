#!/usr/bin/env bash
# Starts the app under Robolectric (MainActivity and the services it starts) and feeds it plugin calls,
# one JSON message a line ({"pluginId","methodName","options"}), from FILE or stdin; prints every message
# the bridge sends back, answers and events. Arguments after FILE (or "-" for stdin) go to Maven, so
# -Dname=value settings reach the app's JVM: -Dwait, -Dlinger (see README), rtc.*, tuner.base.
#   scripts/start-app.sh calls.jsonl [-Dname=value ...]      or      echo '{...}' | scripts/start-app.sh
set -euo pipefail
cd "$(dirname "$0")/.."
if [ $# -ge 1 ] && [ "$1" != "-" ]; then
  calls=$(realpath "$1")
else
  calls=$(mktemp); trap 'rm -f "$calls"' EXIT
  cat > "$calls"
fi
shift $(( $# > 0 ? 1 : 0 ))
mvn -B -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dcalls="$calls" "$@"
