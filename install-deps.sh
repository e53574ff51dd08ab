#!/usr/bin/env bash
# Installs the Debian packages the build needs when they are missing: Maven, and aapt with
# Android's framework resources (R and the resource APK for Robolectric are made with them).
set -euo pipefail
missing=()
command -v mvn >/dev/null || missing+=(maven)
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
