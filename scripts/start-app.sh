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
  # a named pipe: each line reaches the app as it comes, so the time between lines is the app's too
  dir=$(mktemp -d); calls="$dir/calls"; mkfifo "$calls"
  exec 3<&0; cat <&3 > "$calls" &
  trap 'kill $! 2>/dev/null; rm -rf "$dir"' EXIT
fi
shift $(( $# > 0 ? 1 : 0 ))
mvn -B -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dcalls="$calls" "$@" < /dev/null
