#!/usr/bin/env bash
# Starts the app under Robolectric (the host): creates the real AIPaintApplication and, with an
# argument, starts that entry (an activity, service or provider class name), prints the screen's
# view tree and saves target/screen.png. Example: bash run.sh com.oplus.aipaint.settings.SettingActivity
set -euo pipefail
cd "$(dirname "$0")"
exec mvn -B -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dentry="${1:-}" -Daction="${2:-}"
