#!/usr/bin/env bash
# Drop library resources that need a framework newer than API 29 (what Debian's framework-res.apk has).
set -euo pipefail
R="$1"
# aapt2-only syntax -> aapt syntax: <id name="x"/> => <item type="id" name="x"/>
find "$R" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
# attributes that framework-res.apk (API 29) lacks, e.g. android:lStar (API 31): drop the (one-line)
# <attr name="android:X"/> in declare-styleables and <item name="android:X">..</item> in styles
FW=/usr/share/android-framework-res/framework-res.apk
known=$(mktemp)
aapt dump resources "$FW" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$known"
used=$(grep -rhoE 'name="android:[A-Za-z0-9_]+"' "$R" | sed 's/name="android:\(.*\)"/\1/' | sort -u)
for a in $(comm -23 <(echo "$used") "$known"); do
  echo "filter-res: dropping android:$a (not in API 29 framework-res)"
  grep -rlE "name=\"android:$a\"" "$R" | xargs -r sed -i -E "/name=\"android:$a\"/d"
done
rm -f "$known"
