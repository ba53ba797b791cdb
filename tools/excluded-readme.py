#!/usr/bin/env python3
"""Rewrites the README section between the EXCLUDED markers from build-excludes.txt: each file that
stays out of the build, grouped by folder, with the reason (the first rule below that fits it).
Usage: python3 tools/excluded-readme.py   (from the project root, after changing build-excludes.txt)"""
import collections, os, re

OUTSIDE = ('com.tencent.mmkv', 'io.realm', 'com.hjq', 'com.drake', 'me.wcy', 'com.baidu', 'print.',
           'com.common.apiutil', 'com.wsm', 'com.chad', 'com.shuyu', 'com.kingja', 'com.king.keyboard')
RULES = [
    ('split', 'a piece of a split class or file, not merged yet'),
    ('outside', 'uses outside code that no registry serves or that cannot run here (stand-ins: issue 4)'),
    ('helper', 'uses maker helper classes (com.valvora, com.evnedor, unnamed) that are missing (issue 3)'),
    ('binding', 'needs the data-binding classes and layouts (issue 9)'),
    ('hilt', 'Hilt/Dagger code whose generated bases or targets are missing (issue 7)'),
    ('other', 'uses project classes or members that are missing, mismatched or still out'),
]


def reason(path):
    text = open(os.path.join('src/main/java', path), encoding='utf-8').read()
    imports = re.findall(r'^import\s+([\w.]+)', text, re.M)
    if re.search(r'\.\d+\.(kt|java)$', path):
        return 'split'
    if any(i.startswith(OUTSIDE) for i in imports):
        return 'outside'
    if any(i.startswith(('com.valvora', 'com.evnedor', 'unnamed')) for i in imports):
        return 'helper'
    if any('.databinding.' in i for i in imports):
        return 'binding'
    if re.search(r'Hilt_|dagger\.internal|HiltViewModel', text):
        return 'hilt'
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
