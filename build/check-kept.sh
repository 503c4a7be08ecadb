#!/usr/bin/env bash
# Fails the build while fewer than nine tenths (with a small margin) of the first commit's lines remain:
# mend in place and change fewer lines. Renames are set aside as the limit says: a first-commit line
# also counts as kept when it stands with the renames of build/renames.txt applied. Reads the first
# commit's id from ../shared/limits.py beside the checkout; skips without it or without that commit.
BASE=$1; L=$BASE/../shared/limits.py
[ -f "$L" ] || exit 0
python3 - "$BASE" "$L" <<'PY'
import collections, os, re, subprocess, sys
base, limits = sys.argv[1:]
first = re.search(r'FIRST = "([0-9a-f]+)"', open(limits).read()).group(1)
git = lambda *a: subprocess.run(["git", "-C", base, *a], capture_output=True, check=True).stdout
try:
    old_names = git("ls-tree", "-r", "-z", "--name-only", first).split(b"\0")
except subprocess.CalledProcessError:  # a shallow clone lacks the first commit
    sys.exit(0)
locks = re.compile(r"(^|/)(package-lock\.json|yarn\.lock|pnpm-lock\.yaml|[^/]*\.lock|gradle\.lockfile)$")
def lines(texts):
    c = collections.Counter()
    for path, data in texts:
        if not locks.search(path) and b"\0" not in data[:8000]:
            for l in data.decode("utf-8", "replace").splitlines():
                if l.strip():
                    c[(path, l.strip())] += 1
    return c
old = lines((n.decode(), git("show", first + ":" + n.decode())) for n in old_names if n)
new = collections.Counter()
for n in git("ls-files", "-z").split(b"\0"):
    p = os.path.join(base, n.decode())
    if n and not re.match(r"(src/test|tests?)/", n.decode()) and os.path.isfile(p):
        for (_, l), k in lines([(n.decode(), open(p, "rb").read())]).items():
            new[l] += k
# renames.txt: "old new [path prefix]" a line; a name is renamed as a whole word, in files under the prefix
renames = []
rf = os.path.join(base, "build/renames.txt")
for r in (open(rf).read().splitlines() if os.path.isfile(rf) else []):
    f = r.split()
    if f and not f[0].startswith("#"):
        pat = (r"\b" if re.match(r"\w", f[0]) else "") + re.escape(f[0]) + (r"\b" if re.search(r"\w$", f[0]) else "")
        renames.append((re.compile(pat), f[1], f[2] if len(f) > 2 else ""))
total = sum(old.values())
kept = 0
for (path, l), n in old.items():
    r = l
    for pat, to, prefix in renames:
        if path.startswith(prefix):
            r = pat.sub(lambda m: to, r)
    for form in dict.fromkeys((r, l)):  # the renamed form first, then the line as it was
        take = min(n, new[form]); kept += take; new[form] -= take; n -= take
share = 100.0 * kept / total
print(f"first-commit lines kept, renames aside: {kept} of {total}, {share:.2f}%")
if share < 90.3:
    print(f"first-commit lines kept {share:.1f}% (limit 90%, margin 90.3%): restore first-commit lines, change fewer lines", file=sys.stderr)
    sys.exit(1)
PY
