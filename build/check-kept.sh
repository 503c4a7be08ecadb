#!/usr/bin/env bash
# Fails the build while fewer than nine tenths (with a small margin) of the first commit's lines remain:
# mend in place and change fewer lines. Reads ../shared/limits.py beside the checkout; skips without it.
BASE=$1; L=$BASE/../shared/limits.py
[ -f "$L" ] || exit 0
share=$(python3 "$L" "$BASE" 2>/dev/null | sed -n 's/^first-commit lines kept \([0-9.]*\)%.*/\1/p')
[ -n "$share" ] || exit 0
if awk -v s="$share" 'BEGIN { exit !(s < 90.3) }'; then
  echo "first-commit lines kept $share% (limit 90%, margin 90.3%): restore first-commit lines, change fewer lines" >&2
  exit 1
fi
