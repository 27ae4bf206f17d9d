#!/usr/bin/env bash
# Starts LookUp: the replacement server, then LookUpApplication and MainActivity in Robolectric
# against it; what the first screen shows goes to target/start/ (screen.txt, screen.png).
# Arguments go to Maven, e.g. `bash tools/start.sh -o`.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/build.sh -q test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
