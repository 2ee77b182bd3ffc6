#!/bin/sh
# Stand-in for bin/startup.sh of the Apache Tomcat installation that hosts the POS service (the
# service dir PosUpdate stops and starts). Instead of a whole Tomcat it starts this project's own
# service with its start class in the background, with -Dcatalina.base=<service dir> like Tomcat,
# on the port of the Connector in conf/server.xml, with the context file
# conf/Catalina/localhost/$SERVICE_CONTEXT as its settings. bin/setenv.sh (as in Tomcat: the local
# settings) gives JAVA, JAVA_OPTS, CLASSPATH and SERVICE_CONTEXT.
BASE=$(cd "$(dirname "$0")/.." && pwd)
. "$BASE/bin/setenv.sh"
PORT=$(sed -n 's/.*<Connector[^>]* port="\([0-9]*\)".*/\1/p' "$BASE/conf/server.xml" | head -n 1)
mkdir -p "$BASE/logs" "$BASE/temp"
nohup "${JAVA:-java}" $JAVA_OPTS -Dcatalina.base="$BASE" -cp "$CLASSPATH" net.mibetix.pos.satellite.service.Start "$PORT" \
	"$BASE/conf/Catalina/localhost/$SERVICE_CONTEXT" >>"$BASE/logs/catalina.out" 2>&1 &
echo $! >"$BASE/temp/service.pid"
