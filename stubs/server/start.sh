#!/bin/sh
# Starts the stand-in server (RingServer.java, see its top) in the background on 127.0.0.1:<port>
# (default 18080), making its TLS keystore stub.p12 first if it is missing, and waits until it
# answers. Runs and tests point the JVM's proxy settings and trust store at it (pom.xml).
cd "$(dirname "$0")" || exit 1
port=${1:-18080}
if [ ! -f stub.p12 ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cdn.example \
        -ext SAN=dns:cdn.example -storetype PKCS12 -keystore stub.p12 -storepass changeit -keypass changeit
fi
answers() {
    curl -s -o /dev/null -x "http://127.0.0.1:$port" http://ipinfo.io/json
}
if ! answers; then
    nohup java RingServer.java "$port" > server.log 2>&1 &
    tries=0
    until answers; do
        tries=$((tries + 1))
        if [ "$tries" -gt 60 ]; then
            echo "stand-in server did not start:" >&2
            cat server.log >&2
            exit 1
        fi
        sleep 0.5
    done
fi
echo "stand-in server on 127.0.0.1:$port"
