#!/usr/bin/env bash
# Starts the app under Robolectric (MainActivity and the services it starts) and feeds it plugin calls,
# one JSON message a line ({"pluginId","methodName","options"}), from FILE or stdin; prints each answer.
#   scripts/start-app.sh calls.jsonl      or      echo '{...}' | scripts/start-app.sh
set -euo pipefail
cd "$(dirname "$0")/.."
if [ $# -ge 1 ] && [ "$1" != "-" ]; then
  calls=$(realpath "$1")
else
  calls=$(mktemp); trap 'rm -f "$calls"' EXIT
  cat > "$calls"
fi
mvn -B -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dcalls="$calls"
