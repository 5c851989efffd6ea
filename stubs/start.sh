#!/bin/bash
# Starts the stand-in servers the app talks to (hosts in stubs/hosts, certificate trusted through
# stubs/server/truststore.jks), each in the background unless it already runs. Logs and pids go
# to target/<name>.log and target/<name>.pid. Usage: bash stubs/start.sh
cd "$(dirname "$0")/.." || exit 1
mkdir -p target

# start_server NAME [HOST:]PORT COMMAND...: runs COMMAND unless NAME's pid is alive, then waits for
# PORT at the address that stubs/hosts gives HOST (127.0.0.1 without a HOST).
start_server() {
	local name=$1 port=${2##*:} addr=127.0.0.1
	case $2 in *:*) addr=$(awk -v h="${2%:*}" '$2 == h {print $1}' stubs/hosts) ;; esac
	shift 2
	if [ -f "target/$name.pid" ] && kill -0 "$(cat "target/$name.pid")" 2>/dev/null; then
		echo "$name already running (pid $(cat "target/$name.pid"))"; return 0
	fi
	nohup "$@" >"target/$name.log" 2>&1 &
	echo $! >"target/$name.pid"
	for _ in $(seq 60); do
		if (exec 3<>"/dev/tcp/$addr/$port") 2>/dev/null; then echo "$name up on $addr:$port"; return 0; fi
		kill -0 "$(cat "target/$name.pid")" 2>/dev/null || break
		sleep 0.5
	done
	echo "$name failed to start, see target/$name.log" >&2; tail -20 "target/$name.log" >&2; return 1
}

# The servers' certificate, for each JVM's default SSLContext
KEYSTORE="-Djavax.net.ssl.keyStore=stubs/server/server.p12 -Djavax.net.ssl.keyStorePassword=changeit"

# API server (stubs/server): JDK + jackson-databind
J=$HOME/.m2/repository/com/fasterxml/jackson/core
JACKSON=$J/jackson-databind/2.17.2/jackson-databind-2.17.2.jar:$J/jackson-core/2.17.2/jackson-core-2.17.2.jar:$J/jackson-annotations/2.17.2/jackson-annotations-2.17.2.jar
[ -f "$J/jackson-databind/2.17.2/jackson-databind-2.17.2.jar" ] ||
	mvn -q dependency:get -Dartifact=com.fasterxml.jackson.core:jackson-databind:2.17.2 || exit 1
if [ ! -f target/stub-server/ApiServer.class ] || [ -n "$(find stubs/server -newer target/stub-server/ApiServer.class \( -name '*.java' -o -name seed.json \))" ]; then
	# changed sources: a running server is stale, so it stops and starts anew
	[ -f target/stub-server.pid ] && kill "$(cat target/stub-server.pid)" 2>/dev/null && sleep 1
	rm -rf target/stub-server
	javac -nowarn -encoding UTF-8 -d target/stub-server -cp "$JACKSON" stubs/server/*.java || exit 1
fi
start_server stub-server api.service.example:8443 java $KEYSTORE -Djava.awt.headless=true -Djdk.net.hosts.file=stubs/hosts -cp "target/stub-server:$JACKSON" ApiServer stubs/server target/stub-uploads target/xmpp/data || exit 1

# Ad server (stubs/adserver, behind kr.co.ixmenex.api.IxmenexCpeReward): plain JDK, same certificate
start_server ad-server ad.ixmenex.example:8444 java $KEYSTORE -Djdk.net.hosts.file=stubs/hosts stubs/adserver/AdServer.java stubs/server || exit 1

# Chat rooms (stubs/chat, the socket.io stand-in): JDK + jackson-databind, same certificate
start_server stub-chat chat.example:8443 java $KEYSTORE -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/server/truststore.jks \
	-cp "$JACKSON" stubs/chat/ChatServer.java chat.example:8443 messaging.example:9443 || exit 1

# YouTube's oEmbed and thumbnails (stubs/youtube): JDK + jackson-databind, same certificate
start_server youtube www.youtube.com:443 java $KEYSTORE -Djava.awt.headless=true -Djdk.net.hosts.file=stubs/hosts \
	-cp "$JACKSON" stubs/youtube/YouTubeServer.java stubs/youtube/seed.json || exit 1

# XMPP (Debian's prosody, stubs/xmpp), with the certificate as PEM
mkdir -p target/xmpp
[ target/xmpp/server.key -nt stubs/server/server.p12 ] || for part in nokeys:crt nocerts:key; do
	openssl pkcs12 -in stubs/server/server.p12 -passin pass:changeit -nodes "-${part%:*}" -out "target/xmpp/server.${part#*:}" || exit 1
done
XMPP_ADDR=$(awk '$2 == "chat-server.example" {print $1}' stubs/hosts) \
	start_server xmpp chat-server.example:5223 prosody -F --config stubs/xmpp/prosody.cfg.lua || exit 1
