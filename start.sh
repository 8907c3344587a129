#!/usr/bin/env bash
# Brings up what the program needs on this machine, then the program (in the foreground; Ctrl-C stops it all):
# MariaDB and Redis (started if down), the FTP server (vsftpd on 127.0.0.1:2121), the stand-ins in stubs/,
# and the program on http://127.0.0.1:8080 with settings from src/main/resources/application.properties.
# Another copy can run beside it: APP_PORT, CAS_PORT, DB (database name) and REDIS_DB override the settings.
set -euo pipefail
cd "$(dirname "$0")"
RUN=target/run
mkdir -p "$RUN"
CAS_PORT=${CAS_PORT:-8081}
ARGS=()
if [ -n "${APP_PORT:-}" ]; then ARGS+=(--jetty.port="$APP_PORT" --cas.service.server="http://127.0.0.1:$APP_PORT" --app.domain="http://127.0.0.1:$APP_PORT"); fi
if [ -n "${DB:-}" ]; then ARGS+=(--jdbc.url="jdbc:mariadb://127.0.0.1:3306/$DB?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8"); fi
if [ -n "${REDIS_DB:-}" ]; then ARGS+=(--redis.database="$REDIS_DB"); fi
ARGS+=(--cas.server.url="http://127.0.0.1:$CAS_PORT/cas")
VOD_PORT=$(( ${APP_PORT:-8080} + 2 ))
ARGS+=(--myconfig.vodProxy="127.0.0.1:$VOD_PORT")
MSG_PORT=${MSG_PORT:-$((CAS_PORT + 1000))}
ARGS+=(--msg.api.url="http://127.0.0.1:$MSG_PORT/msg")

# a previous run's program and stand-ins
for pid in "$RUN"/*.pid; do [ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null || true; rm -f "$pid"; done

wait_for() { for _ in $(seq 60); do "$@" >/dev/null 2>&1 && return 0; sleep 1; done; echo "not up: $*" >&2; return 1; }

# MariaDB and Redis
if ! mariadb-admin -uroot ping >/dev/null 2>&1; then
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
    wait_for mariadb-admin -uroot ping
fi
if ! redis-cli ping >/dev/null 2>&1; then
    redis-server --daemonize yes --bind 127.0.0.1 -::1 --port 6379 --save "" --appendonly no --dir /var/lib/redis --logfile /var/log/redis/ci.log
    wait_for redis-cli ping
fi

# the FTP server: vsftpd on 127.0.0.1:2121, local user viftp (password viftp, settings ftp.*), chrooted to
# its home /var/lib/vi-ftp; like MariaDB and Redis it is started if down and left running
if ! (exec 3<>/dev/tcp/127.0.0.1/2121) 2>/dev/null; then
    [ -x /usr/sbin/vsftpd ] || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q vsftpd; }
    id viftp >/dev/null 2>&1 || { useradd -m -d /var/lib/vi-ftp -s /bin/bash viftp && echo viftp:viftp | chpasswd; }
    mkdir -p /var/run/vsftpd/empty
    cat > "$RUN/vsftpd.conf" <<EOF
listen=YES
listen_address=127.0.0.1
listen_port=2121
background=YES
anonymous_enable=NO
local_enable=YES
write_enable=YES
local_umask=022
chroot_local_user=YES
allow_writeable_chroot=YES
pasv_enable=YES
pasv_address=127.0.0.1
pasv_min_port=21100
pasv_max_port=21199
secure_chroot_dir=/var/run/vsftpd/empty
pam_service_name=vsftpd
seccomp_sandbox=NO
EOF
    /usr/sbin/vsftpd "$RUN/vsftpd.conf"
    wait_for bash -c 'exec 3<>/dev/tcp/127.0.0.1/2121'
fi

# the stand-ins: CAS on CAS_PORT (8081), the token check service as https://auth.example (port 443),
# the to-do gateway as http://api.example (port 80), Tencent VOD on APP_PORT + 2 (8082, the SDK's proxy)
# (one certificate per machine, so that copies side by side trust whichever stand-in holds the port)
CERTS="$HOME/.cache/vi-union"
if [ ! -f "$CERTS/trust.p12" ]; then
    mkdir -p "$CERTS"
    openssl req -x509 -newkey rsa:2048 -nodes -keyout "$CERTS/auth.key" -out "$CERTS/auth.pem" -days 3650 \
        -subj /CN=auth.example -addext subjectAltName=DNS:auth.example 2>/dev/null
    keytool -importcert -noprompt -alias auth -file "$CERTS/auth.pem" -keystore "$CERTS/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
python3 stubs/cas.py "$CAS_PORT" > "$RUN/cas.log" 2>&1 & echo $! > "$RUN/cas.pid"
python3 stubs/vod.py "$VOD_PORT" "$RUN/vod" > "$RUN/vod.log" 2>&1 & echo $! > "$RUN/vod.pid"
python3 stubs/msg.py "$MSG_PORT" > "$RUN/msg.log" 2>&1 & echo $! > "$RUN/msg.pid"
python3 stubs/auth.py 443 "$CERTS/auth.pem" "$CERTS/auth.key" > "$RUN/auth.log" 2>&1 & echo $! > "$RUN/auth.pid"
python3 stubs/todo.py 80 > "$RUN/todo.log" 2>&1 & echo $! > "$RUN/todo.pid"

# LibreOffice for the PDF previews (Office2Pdf), from Debian's packages if missing
command -v soffice >/dev/null || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends libreoffice-writer-nogui; }

# the program
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
trap 'for pid in "$RUN"/*.pid; do kill "$(cat "$pid")" 2>/dev/null || true; rm -f "$pid"; done' EXIT INT TERM
java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED \
    -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore="$CERTS/trust.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "target/classes:$(cat target/cp.txt)" io.v.nutz.MainLauncher "${ARGS[@]}" &
echo $! > "$RUN/app.pid"
wait "$(cat "$RUN/app.pid")"
