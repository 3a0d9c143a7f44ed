#!/bin/bash
# Starts the stand-ins that the tests and the mains need, from the repository root:
#  - Apache httpd for the WebDAV update server, http://127.0.0.1:8090/release/ (updater/updater),
#    on a fresh data folder each time;
#  - PostgreSQL for the Oracle databases, 127.0.0.1:5432, role and database egov, with the schema;
#  - stubs/adresy for the remote address service, 127.0.0.1:8089.
set -e
cd "$(dirname "$0")/.."

if [ ! -x /usr/sbin/apache2 ] || ! command -v pg_ctlcluster >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q apache2 apache2-utils postgresql
fi

# WebDAV
export WEBDAV_DATA=/tmp/welrelix-webdav
if [ -f $WEBDAV_DATA/httpd.pid ]; then
    kill "$(cat $WEBDAV_DATA/httpd.pid)" 2>/dev/null || true
    sleep 1
fi
rm -rf $WEBDAV_DATA
mkdir -p $WEBDAV_DATA/root/release
htpasswd -cb $WEBDAV_DATA/passwd updater updater
chown -R www-data:www-data $WEBDAV_DATA/root
chown www-data:www-data $WEBDAV_DATA
/usr/sbin/apache2 -f "$PWD/stubs/webdav/httpd.conf" -k start

# PostgreSQL
read -r pgversion pgcluster pgstatus <<< "$(pg_lsclusters -h | awk '{ print $1, $2, $4; exit }')"
if [ "$pgstatus" != online ]; then
    pg_ctlcluster "$pgversion" "$pgcluster" start
fi
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
select 'create role egov login password ''egov''' where not exists (select from pg_roles where rolname = 'egov') \gexec
select 'create database egov owner egov encoding ''UTF8'' template template0' where not exists (select from pg_database where datname = 'egov') \gexec
SQL
PGPASSWORD=egov psql -q -h 127.0.0.1 -U egov -d egov -v ON_ERROR_STOP=1 -f 003_aglomeracja/src/main/resources/ag_geo_ulice.sql

# Address service
pkill -f 'stubs/adresy/AdresyStub.java' || true
nohup java stubs/adresy/AdresyStub.java stubs/adresy/adresy.txt > /tmp/welrelix-adresy.log 2>&1 &

for port in 8090 5432 8089; do
    for i in $(seq 1 60); do
        (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && continue 2
        sleep 1
    done
    echo "nothing listens on port $port" >&2
    exit 1
done
echo "stand-ins started: WebDAV 8090, PostgreSQL 5432, address service 8089"
