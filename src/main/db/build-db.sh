#!/bin/bash
# Builds the bundled workout database asset from its SQL source.
#   $1 = SQL file (src/main/db/workout.sql)   $2 = output (assets) directory
# Out: $2/workout.db.zip — one entry, workout.db; WorkoutDatabaseHelper.copyDatabaseFromAssets unzips it on first use.
set -euo pipefail
sql=$(realpath "$1"); out=$2
command -v sqlite3 >/dev/null || { echo "build-db.sh: sqlite3 is missing (apt-get install -y sqlite3)" >&2; exit 1; }
mkdir -p "$out"; out=$(realpath "$out")
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
sqlite3 -bail "$tmp/workout.db" < "$sql"
rm -f "$out/workout.db.zip"
(cd "$tmp" && zip -q -X -9 "$out/workout.db.zip" workout.db)
