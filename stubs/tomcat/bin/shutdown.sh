#!/bin/sh
# Stand-in for bin/shutdown.sh of the Apache Tomcat installation that hosts the POS service: ends
# the service that bin/startup.sh started (its process id is in temp/service.pid).
BASE=$(cd "$(dirname "$0")/.." && pwd)
kill "$(cat "$BASE/temp/service.pid")" && rm "$BASE/temp/service.pid"
