#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin) from the project root, before aapt.
# Lays target/src-main: a tree of links to every file of src/main/java that build/out-of-build.txt
# does not name. kotlinc and javac compile that tree, so a file stays in place while it is out.
# A line of out-of-build.txt is a path under src/main/java, or a folder ending in '/'; '#' starts a comment.
set -euo pipefail
out=target/src-main
rm -rf "$out"; mkdir -p "$out"
list=$(mktemp); trap 'rm -f "$list"' EXIT
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/out-of-build.txt > "$list"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) |
  awk 'NR==FNR { if ($0 ~ /\/$/) dirs[++n]=$0; else files[$0]=1; next }
       { if ($0 in files) next; for (i=1;i<=n;i++) if (index($0, dirs[i])==1) next; print }' "$list" - |
  while IFS= read -r f; do
    mkdir -p "$out/$(dirname "$f")"
    ln -s "$PWD/src/main/java/$f" "$out/$f"
  done
echo "sources: $(find "$out" -type l | wc -l) files in the build"
