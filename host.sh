#!/usr/bin/env bash
# Starts the stand-in host on the built mod: host.sh [--server] GAME_DIR, or the Solana RPC stand-in: host.sh rpc SEED_FILE [PORT].
cd "$(dirname "$0")"
: "${JAVA_HOME:=/usr/lib/jvm/temurin-25-jdk-$(dpkg --print-architecture)}"
cp="mod/target/classes:$(cat mod/target/classpath.txt)"
main=standin.launch.Launcher
if [ "$1" = rpc ]; then shift; main=standin.solana.SolanaRpcStandIn; fi
exec "$JAVA_HOME/bin/java" --sun-misc-unsafe-memory-access=allow -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory -cp "$cp" "$main" "$@"
