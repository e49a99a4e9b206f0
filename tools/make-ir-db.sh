#!/usr/bin/env bash
# Builds the bundled IR database src/main/res/raw/ir.db (R.raw.ir) from src/main/sql/ir.sql.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -f src/main/res/raw/ir.db
python3 -c 'import sqlite3, sys
db = sqlite3.connect(sys.argv[2])
db.executescript(open(sys.argv[1], encoding="utf-8").read())
db.close()' src/main/sql/ir.sql src/main/res/raw/ir.db
