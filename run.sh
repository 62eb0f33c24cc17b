#!/usr/bin/env bash
# Runs the app under Robolectric: bash run.sh [ActivityName]; prints the screen's texts, writes target/screen.png
cd "$(dirname "$0")" && mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dactivity="$1"
