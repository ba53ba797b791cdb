#!/usr/bin/env python3
"""Rewrites the README section between the EXCLUDED markers from build-excludes.txt: each file that
stays out of the build, grouped by folder, with the reason (the first rule below that fits it).
Usage: python3 tools/excluded-readme.py   (from the project root, after changing build-excludes.txt)"""
import collections, os, re

RULES = [
    ('split', 'a piece of a split class or file'),
    ('hilt', 'Dagger/Hilt code whose targets are out of the build'),
    ('logic', 'view models, services and startup that call missing or mismatched members'),
    ('fragment', 'fragment pages and their bases whose view models or base pieces are out of the build'),
    ('ui', 'UI pieces whose call sites and callees do not meet'),
    ('other', 'uses project classes or members that are missing, mismatched or still out'),
]


def reason(path):
    name = os.path.basename(path)
    if re.search(r'\.\d+\.(kt|java)$', path):
        return 'split'
    if re.search(r'^(Hilt_|App_|DaggerApp_)|_(Factory|HiltModules\w*|GeneratedInjector|MembersInjector)\.java$', name):
        return 'hilt'
    if re.match(r'com/miterix/(feature|mvi|service|startup|vendor|zenridex|ui_base/(di|utils|monitor|session|realname|cwdr))/'
                r'|com/miterix/selfopencard/(App\.kt|di/|features/event/)', path):
        return 'logic'
    if re.match(r'com/miterix/(selfopencard/base|ui_base/base)/'
                r'|com/miterix/selfopencard/features/(?!main/|config/|splash/|server/)', path):
        return 'fragment'
    if re.match(r'com/miterix/(flow|ui_base|selfopencard/features)/', path):
        return 'ui'
    return 'other'


paths = [l.strip() for l in open('build-excludes.txt') if l.strip()]
groups = collections.defaultdict(lambda: collections.defaultdict(list))
for p in paths:
    groups[reason(p)][os.path.dirname(p)].append(os.path.basename(p))
out = [f'{len(paths)} files stay out (the list the build reads: `build-excludes.txt`).', '']
for key, text in RULES:
    if not groups[key]:
        continue
    out.append(f'**{text}** ({sum(map(len, groups[key].values()))}):')
    for d in sorted(groups[key]):
        out.append(f'- `{d}/`: ' + ', '.join(sorted(groups[key][d])))
    out.append('')
readme = open('README.md', encoding='utf-8').read()
readme = re.sub(r'(<!-- BEGIN EXCLUDED -->\n).*?(<!-- END EXCLUDED -->)',
                lambda m: m.group(1) + '\n'.join(out) + '\n' + m.group(2), readme, flags=re.S)
open('README.md', 'w', encoding='utf-8').write(readme)
