#!/usr/bin/env bash
# Installs the Debian packages the build needs when they are missing.
set -euo pipefail
if ! command -v mvn >/dev/null; then
  apt-get update -qq && apt-get install -y -qq maven
fi
