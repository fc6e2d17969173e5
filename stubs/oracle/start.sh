#!/usr/bin/env bash
# Starts the stand-in of the customs Oracle database: the local PostgreSQL cluster (started if it is down)
# with the database documentos (re)loaded from documentos.sql. Reach it with
#   -Dsda.db.url=jdbc:pgstub://127.0.0.1:5432/documentos -Dsda.db.user=sda -Dsda.db.password=sda
set -euo pipefail
cd "$(dirname "$0")"
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver  *main .* online" || pg_ctlcluster "$ver" main start
if [ "$(id -u)" = 0 ]; then
	su postgres -c "psql -q -X -v ON_ERROR_STOP=1 -d postgres" < documentos.sql
else
	psql -q -X -v ON_ERROR_STOP=1 -d postgres < documentos.sql
fi
