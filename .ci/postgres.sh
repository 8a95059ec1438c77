#!/usr/bin/env bash
# Installs Debian's PostgreSQL, starts its cluster on 127.0.0.1:5432 and creates the user and database
# the JPA/JDBC tests use (settings pg.url, pg.user, pg.password; defaults below). Idempotent.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
PGUSER_NAME="${PG_TEST_USER:-idtest}"
PGPASS="${PG_TEST_PASSWORD:-idtest}"
PGDB="${PG_TEST_DB:-idtest}"

command -v pg_lsclusters >/dev/null || apt-get install -y -q --no-install-recommends postgresql >/dev/null
if [ -z "$(pg_lsclusters -h)" ]; then
  pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -1)" main
fi
read -r VER CLUSTER _ <<<"$(pg_lsclusters -h | head -1)"
pg_ctlcluster "$VER" "$CLUSTER" start 2>/dev/null || pg_ctlcluster "$VER" "$CLUSTER" status >/dev/null
for _ in $(seq 1 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done

psql_su() { su postgres -c "psql -q -v ON_ERROR_STOP=1 $*"; }
psql_su "-tAc \"SELECT 1 FROM pg_roles WHERE rolname='$PGUSER_NAME'\"" | grep -q 1 \
  || psql_su "-c \"CREATE ROLE $PGUSER_NAME LOGIN PASSWORD '$PGPASS'\""
psql_su "-tAc \"SELECT 1 FROM pg_database WHERE datname='$PGDB'\"" | grep -q 1 \
  || psql_su "-c \"CREATE DATABASE $PGDB OWNER $PGUSER_NAME\""
echo "PostgreSQL $VER on 127.0.0.1:5432, database $PGDB, user $PGUSER_NAME"
