#!/usr/bin/env python3
"""Finds which sources under src/main/java compile and writes the rest into pom.xml's compiler excludes and the
README's list of files left out. Run from the project root; it cleans target/ first, so that no class left from an
earlier build stands in for a source that is left out."""
import os, re, subprocess, sys, tempfile

ROOT = os.getcwd()
JAVA = os.path.join(ROOT, 'src/main/java')
EXTRA_ROOTS = [os.path.join(ROOT, d) for d in re.findall(r'<source>\$\{project.basedir\}/([^<]+)</source>', open('pom.xml').read())]


def sources(root):
    for dp, _, fs in os.walk(root):
        for f in fs:
            if f.endswith('.java') and not re.search(r'\.\d+\.java$', f):
                yield os.path.join(dp, f)


subprocess.run(['mvn', '-q', '-B', '-o', 'clean', 'generate-sources'], check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
cpfile = os.path.join(tempfile.mkdtemp(), 'cp.txt')
subprocess.run(['mvn', '-q', '-B', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + cpfile], check=True)
cp = open(cpfile).read().strip() + ':' + os.path.join(ROOT, 'target/classes')
fixed = [f for r in EXTRA_ROOTS + [os.path.join(ROOT, 'target/generated-sources/r')] for f in sources(r)]
# excludes listed before the **/*.?.java line stay out for good (older duplicate copies): never candidates
kept_out = set(re.findall(r'<exclude>([^<*]+)</exclude>', open('pom.xml').read().split('<exclude>**/*.?.java</exclude>')[0]))
candidates = [f for f in sources(JAVA) if os.path.relpath(f, JAVA) not in kept_out]
excluded = set()
out = tempfile.mkdtemp()
while True:
    srcs = [f for f in candidates if f not in excluded]
    argfile = os.path.join(out, 'srcs')
    open(argfile, 'w').write('\n'.join(srcs + fixed))
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8',
                        '-d', os.path.join(out, 'classes'), '-cp', cp, '@' + argfile], capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(/\S+\.java):\d+: error', r.stderr, re.M)} & set(srcs)
    if not bad:
        if r.returncode:
            sys.exit(r.stderr[-4000:])
        break
    excluded |= bad
ex = sorted(os.path.relpath(f, JAVA) for f in excluded)
pom = open('pom.xml').read()
block = '\n'.join(f'            <exclude>{e}</exclude>' for e in ex)
pom = re.sub(r'(<exclude>\*\*/\*\.\?\?\.java</exclude>\n).*?(\s*<!-- END excludes -->)',
             lambda m: m.group(1) + block + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
readme = open('README.md').read()
old = dict(re.findall(r'^- `([^`]+)`: (.*)$', readme, re.M))
default = 'does not compile yet: it names classes, members or resources still missing'
lines = '\n'.join(f'- `{e}`: {old.get(e, default)}' for e in ex)
readme = re.sub(r'<!-- BEGIN left-out -->.*?<!-- END left-out -->',
                lambda m: '<!-- BEGIN left-out -->\n' + lines + '\n<!-- END left-out -->', readme, flags=re.S)
open('README.md', 'w').write(readme)
print(f'{len(candidates) - len(ex)} of {len(candidates)} sources compile; {len(ex)} left out')
