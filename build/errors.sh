#!/usr/bin/env bash
# Compiles every first-commit source file, in the build or not (the split pieces such as MainActivity.2.java
# aside), and prints the compile errors that remain, grouped per file, with a count for each.
# Usage: bash build/errors.sh [--summary]
set -uo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
t=$top/target/errors
m2=${MAVEN_REPO:-$HOME/.m2/repository}
kv=2.1.0
rm -rf "$t"; mkdir -p "$t/kt" "$t/java"

mvn -q -B -Dstyle.color=never compile >/dev/null 2>&1 || mvn -q -B -Dstyle.color=never generate-sources >/dev/null 2>&1
mvn -q -B -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile="$t/cp.txt" -Dmdep.includeScope=compile >/dev/null 2>&1
cp="$top/target/classes:$(cat "$t/cp.txt")"

srcs=$(git ls-files 'src/main/java/**' | grep -Ev '\.[0-9]+\.java$')
kt=$(echo "$srcs" | grep '\.kt$')
java=$(echo "$srcs" | grep '\.java$')

k=$m2/org/jetbrains/kotlin
kcp=$k/kotlin-compiler/$kv/kotlin-compiler-$kv.jar:$k/kotlin-stdlib/$kv/kotlin-stdlib-$kv.jar:$k/kotlin-script-runtime/$kv/kotlin-script-runtime-$kv.jar:$(ls $k/kotlin-reflect/*/*.jar | head -1):$(ls $m2/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/*/*.jar | head -1):$(ls $m2/org/jetbrains/intellij/deps/trove4j/*/*.jar | head -1)
# Kotlin first, with the Java sources visible, so that javac then sees what the Kotlin files declare.
java -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -module-name android_release \
  -cp "$cp:$k/kotlin-stdlib/$kv/kotlin-stdlib-$kv.jar" -d "$t/kt" $kt src/main/java target/generated-sources/r >"$t/kotlinc.log" 2>&1
javac -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 100000 -cp "$t/kt:$cp" -d "$t/java" \
  -sourcepath target/generated-sources/r $java >"$t/javac.log" 2>&1

python3 - "$t" "$top" "${1:-}" <<'PY'
import collections, re, sys
t, top, mode = sys.argv[1:]
errs = collections.OrderedDict()
def add(path, line):
    path = path.replace(top + '/', '')
    errs.setdefault(path, []).append(line)
cur = None
for line in open(t + '/javac.log', errors='replace'):
    m = re.match(r'^(\S+\.java):(\d+): error: (.*)', line)
    if m:
        cur = m.group(1)
        add(cur, 'line %s: %s' % (m.group(2), m.group(3).strip()))
    elif cur and re.match(r'^\s+symbol:', line):
        errs[cur.replace(top + '/', '')][-1] += ' (' + line.strip() + ')'
for line in open(t + '/kotlinc.log', errors='replace'):
    m = re.match(r'^(\S+\.kt):(\d+):\d+: error: (.*)', line)
    if m:
        add(m.group(1), 'line %s: %s' % (m.group(2), m.group(3).strip()))
total = 0
for path, lines in sorted(errs.items(), key=lambda kv: kv[0]):
    total += len(lines)
    print('%s: %d error(s)' % (path, len(lines)))
    if mode != '--summary':
        for l in lines:
            print('    ' + l)
print('%d file(s) with errors, %d error(s) in all' % (len(errs), total))
PY
