#!/usr/bin/env python3
"""Writes res/values/public.xml that pins the ids of the committed R.java files
for every resource that exists in this build (read from `aapt dump resources` of aapt's first pass),
so that resources.ap_ matches the committed constants.
aapt (1) insists that attr is type 1; where the committed ids put another type there, that type and
attr trade places here and tools/swap-res-types.py trades them back in the finished resources.ap_.
Usage: tools/pin-res.py dump.txt src/main/java public.xml  -> prints "1 <attr type id>" (the swap)"""
import glob, re, sys
real = {}
for line in open(sys.argv[1]):
    m = re.search(r' spec resource 0x\w+ [\w.]+:(\w+)/(\S+):', line)
    if m:
        real[(m.group(1), m.group(2).replace('.', '_'))] = m.group(2)
pins = {}
for f in sorted(glob.glob(sys.argv[2] + '/**/R.java', recursive=True)):
    cur = None
    for line in open(f, encoding='utf-8'):
        m = re.search(r'class (\w+)\s*\{', line)
        if m:
            cur = m.group(1)
        m = re.search(r'static (?:final )?int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and cur and (cur, m.group(1)) in real:
            pins.setdefault((cur, real[(cur, m.group(1))]), int(m.group(2), 0))
attr = {v >> 16 & 0xff for (t, _), v in pins.items() if t == 'attr'} or {1}
a = attr.pop()
swap = lambda v: v & ~0xff0000 | ({1: a, a: 1}.get(v >> 16 & 0xff, v >> 16 & 0xff) << 16)
with open(sys.argv[3], 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n), v in sorted(pins.items(), key=lambda kv: kv[1]):
        out.write(f'    <public type="{t}" name="{n}" id="0x{swap(v):08x}" />\n')
        if t == 'id':  # ids made by @+id in layouts are not known yet when public.xml is read
            out.write(f'    <item type="id" name="{n}" />\n')
    out.write('</resources>\n')
print(1, a)
