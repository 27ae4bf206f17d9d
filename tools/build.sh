#!/usr/bin/env bash
# Builds and tests LookUp from a clean checkout: prepares the AARs and resources, then runs Maven.
# Arguments go to Maven (default: test), e.g. `bash tools/build.sh package -DskipTests`.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 tools/prepare.py
mvn -B "${@:-test}"
