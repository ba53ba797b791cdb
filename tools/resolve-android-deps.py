#!/usr/bin/env python3
"""Flatten an Android (AAR + JAR) dependency graph the way Gradle would (highest version wins),
using only `mvn` to download POMs. Maven itself cannot do this: AndroidX POMs name AARs without
<type>aar</type> on many edges, use exact ranges like [1.9.0] that the served metadata may not list,
and rely on Gradle constraints (<dependencyManagement> in the POM) to align versions.

Usage: tools/resolve-android-deps.py roots.txt > target/flat-deps.txt
roots.txt lines:  group:artifact:version[:test]   ('#' comments; '!group:artifact' = exclude everywhere;
                  'pin group:artifact:version' = force a version)
Output lines:     group artifact version type(aar|jar) scope(compile|test)
Only run by hand when changing library versions; the result is pasted into pom.xml.
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'

def vkey(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ''))
        else:
            q = p.lower()
            rank = {'alpha': -3, 'beta': -2, 'rc': -1}.get(re.sub(r'\d+$', '', q), 0)
            num = re.findall(r'\d+$', q)
            out.append((rank, int(num[0]) if num else 0, q))
    return out

def pom_path(g, a, v):
    return os.path.join(M2, g.replace('.', '/'), a, v, f'{a}-{v}.pom')

def mvn_fetch(gavs, ext='pom'):
    """Download many artifacts in one mvn run; return set of g:a:v that failed."""
    if not gavs:
        return set()
    d = tempfile.mkdtemp(prefix='flat-')
    deps = ''.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        f'<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
        f'</exclusion></exclusions></dependency>' for (g, a, v, t) in gavs)
    open(os.path.join(d, 'pom.xml'), 'w').write(
        '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        '<groupId>x</groupId><artifactId>x</artifactId><version>1</version><packaging>pom</packaging>'
        f'<dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-B', '-q', '-f', os.path.join(d, 'pom.xml'),
                        'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve'],
                       capture_output=True, text=True)
    failed = set()
    if r.returncode != 0:
        for m in re.finditer(r'([\w.\-]+):([\w.\-]+):(?:[\w]+):([\w.\-]+)', r.stdout + r.stderr):
            failed.add(f'{m.group(1)}:{m.group(2)}:{m.group(3)}')
        if not failed:
            sys.stderr.write(r.stdout[-3000:])
            raise SystemExit('mvn failed')
    return failed

class Pom:
    cache = {}
    def __init__(self, g, a, v):
        self.g, self.a, self.v = g, a, v
        root = ET.parse(pom_path(g, a, v)).getroot()
        t = lambda e, n: (e.findtext(NS + n) or '').strip()
        self.packaging = t(root, 'packaging') or 'jar'
        self.props = {'project.version': v, 'version': v, 'project.groupId': g}
        par = root.find(NS + 'parent')
        self.parent = None
        if par is not None:
            pg, pa, pv = t(par, 'groupId'), t(par, 'artifactId'), t(par, 'version')
            self.parent = Pom.get(pg, pa, pv)
            if self.parent:
                self.props.update(self.parent.props)
            self.props['project.parent.version'] = pv
        pe = root.find(NS + 'properties')
        if pe is not None:
            for c in pe:
                self.props[c.tag.replace(NS, '')] = (c.text or '').strip()
        self.props['project.version'] = v
        self.props['project.groupId'] = g
        self.managed = dict(self.parent.managed) if self.parent else {}
        dm = root.find(NS + 'dependencyManagement')
        if dm is not None:
            for d in dm.iter(NS + 'dependency'):
                if t(d, 'scope') == 'import':
                    bom = Pom.get(self.sub(t(d, 'groupId')), t(d, 'artifactId'), self.sub(t(d, 'version')))
                    if bom:
                        for k2, v2 in bom.managed.items():
                            self.managed.setdefault(k2, v2)
                    continue
                self.managed[(self.sub(t(d, 'groupId')), t(d, 'artifactId'))] = self.sub(t(d, 'version'))
        self.deps = []
        ds = root.find(NS + 'dependencies')
        if ds is not None:
            for d in ds.findall(NS + 'dependency'):
                scope = t(d, 'scope') or 'compile'
                if scope in ('test', 'provided', 'system', 'import') or t(d, 'optional') == 'true':
                    continue
                dg, da = self.sub(t(d, 'groupId')), t(d, 'artifactId')
                dv = self.sub(t(d, 'version')) or self.managed.get((dg, da), '')
                m = re.match(r'^[\[(]\s*([^,\])]*)', dv)
                if m:
                    dv = m.group(1).strip()
                excl = {(t(e, 'groupId'), t(e, 'artifactId')) for e in d.iter(NS + 'exclusion')}
                self.deps.append((dg, da, dv, excl))

    def sub(self, s):
        for _ in range(5):
            s = re.sub(r'\$\{([^}]+)\}', lambda m: self.props.get(m.group(1), m.group(0)), s)
        return s

    @staticmethod
    def get(g, a, v):
        k = (g, a, v)
        if k not in Pom.cache:
            if not os.path.exists(pom_path(g, a, v)):
                if mvn_fetch([(g, a, v, 'pom')]):
                    Pom.cache[k] = None
                    return None
            Pom.cache[k] = Pom(g, a, v)
        return Pom.cache[k]

def main():
    roots, excludes, pins = [], set(), {}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line:
            continue
        if line.startswith('!'):
            excludes.add(tuple(line[1:].split(':')[:2]))
        elif line.startswith('pin '):
            g, a, v = line[4:].strip().split(':')
            pins[(g, a)] = v
        else:
            p = line.split(':')
            roots.append((p[0], p[1], p[2], len(p) > 3 and p[3] == 'test'))
    ver = {}       # (g,a) -> version
    main_reach = set()
    for g, a, v, _ in roots:
        ver[(g, a)] = pins.get((g, a), v)
    changed = True
    while changed:
        changed = False
        # prefetch all poms in one mvn run
        need = [(g, a, v, 'pom') for (g, a), v in ver.items() if v and not os.path.exists(pom_path(g, a, v))]
        if need:
            bad = mvn_fetch(need)
            for b in bad:
                sys.stderr.write(f'warning: no pom for {b}\n')
        reach = {False: set(), True: set()}
        floors = {}
        for is_test in (False, True):
            stack = [((g, a), frozenset()) for g, a, v, t in roots if t == is_test or (is_test and not t)]
            seen = set()
            while stack:
                ga, excl = stack.pop()
                if ga in seen or ga in excludes:
                    continue
                seen.add(ga)
                pom = Pom.get(ga[0], ga[1], ver[ga]) if ver.get(ga) else None
                if pom is None:
                    continue
                for k, mv in pom.managed.items():
                    if mv and not mv.startswith('$'):
                        floors.setdefault(k, []).append(mv)
                for dg, da, dv, dexcl in pom.deps:
                    dga = (dg, da)
                    if dga in excl or (dg, '*') in excl or ('*', '*') in excl or dga in excludes:
                        continue
                    if dga in pins:
                        dv = pins[dga]
                    if dv and (dga not in ver or not ver[dga] or (dga not in pins and vkey(dv) > vkey(ver[dga]))):
                        if ver.get(dga) != dv:
                            ver[dga] = dv
                            changed = True
                    elif dga not in ver:
                        ver[dga] = ''
                    stack.append((dga, excl | frozenset(dexcl)))
            reach[is_test] = seen
        # Gradle constraints: a managed version in a reached POM is a floor for modules in the graph
        allreach = reach[False] | reach[True]
        for ga, vs in floors.items():
            if ga in allreach and ga not in pins:
                best = max(vs, key=vkey)
                if ver.get(ga) and vkey(best) > vkey(ver[ga]):
                    ver[ga] = best
                    changed = True
    allreach = reach[False] | reach[True]
    # determine which artifacts have a file (KMP root modules often have only a POM + Gradle metadata)
    items = []
    for ga in sorted(allreach):
        v = ver.get(ga)
        if not v:
            sys.stderr.write(f'warning: no version for {ga[0]}:{ga[1]} (pin it)\n')
            continue
        pom = Pom.get(ga[0], ga[1], v)
        if pom is None:
            continue
        typ = 'aar' if pom.packaging == 'aar' else ('pom' if pom.packaging == 'pom' else 'jar')
        if typ == 'pom':
            continue
        items.append((ga[0], ga[1], v, typ, 'compile' if ga in reach[False] else 'test'))
    bad = mvn_fetch([(g, a, v, t) for g, a, v, t, s in items])
    for g, a, v, t, s in items:
        if f'{g}:{a}:{v}' in bad:
            sys.stderr.write(f'note: {g}:{a}:{v} has no {t} file (POM-only / Gradle-metadata root), skipped\n')
            continue
        print(g, a, v, t, s)

main()
