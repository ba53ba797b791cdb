#!/usr/bin/env python3
"""Trades two resource type ids (e.g. 1 and 4) everywhere in an aapt-made .ap_: the type chunks and
type-name order of resources.arsc, and every 0x7fTT.... reference in it and in the compiled XML files.
Also in the R.java files that aapt wrote under DIR.
Usage: tools/swap-res-types.py resources.ap_ DIR A B"""
import os, re, struct, sys, zipfile

A, B = int(sys.argv[3]), int(sys.argv[4])


def fix(rid):
    if rid >> 24 != 0x7f:
        return rid
    t = rid >> 16 & 0xff
    return rid & ~0xff0000 | ({A: B, B: A}.get(t, t) << 16)


def u32(b, o, f=fix):
    struct.pack_into('<I', b, o, f(struct.unpack_from('<I', b, o)[0]))


def value(b, o):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if b[o + 3] in (1, 2, 7, 8):  # reference, attribute, dynamic reference / attribute
        u32(b, o + 4)


def chunks(b, start, end):
    while start < end:
        typ, hsz, size = struct.unpack_from('<HHI', b, start)
        yield start, typ, hsz, size
        start += size


def table(b):
    _, hsz, size = struct.unpack_from('<HHI', b, 0)
    for p, typ, phsz, psize in chunks(b, hsz, size):
        if typ != 0x0200:
            continue
        type_strings = p + struct.unpack_from('<I', b, p + 268)[0]
        count, _, _, _, _ = struct.unpack_from('<IIIII', b, type_strings + 8)
        offs = type_strings + struct.unpack_from('<H', b, type_strings + 2)[0]
        if max(A, B) <= count:  # the type names are listed in id order: trade their offsets
            oa, ob = offs + 4 * (A - 1), offs + 4 * (B - 1)
            va, vb = b[oa:oa + 4], b[ob:ob + 4]
            b[oa:oa + 4], b[ob:ob + 4] = vb, va
        for c, ctyp, chsz, csize in chunks(b, p + phsz, p + psize):
            if ctyp in (0x0201, 0x0202):
                b[c + 8] = {A: B, B: A}.get(b[c + 8], b[c + 8])
            if ctyp != 0x0201:
                continue
            n, entries = struct.unpack_from('<II', b, c + 12)
            for i in range(n):
                off = struct.unpack_from('<I', b, c + chsz + 4 * i)[0]
                if off == 0xffffffff:
                    continue
                e = c + entries + off
                esize, flags = struct.unpack_from('<HH', b, e)
                if flags & 1:  # map entry: parent, count, then (name, value) pairs
                    u32(b, e + 8)
                    cnt = struct.unpack_from('<I', b, e + 12)[0]
                    for k in range(cnt):
                        m = e + esize + 12 * k
                        u32(b, m)
                        value(b, m + 4)
                else:
                    value(b, e + esize)


def xml(b):
    _, hsz, size = struct.unpack_from('<HHI', b, 0)
    for c, typ, chsz, csize in chunks(b, hsz, size):
        if typ == 0x0180:  # resource map: attribute ids
            for o in range(c + chsz, c + csize, 4):
                u32(b, o)
        elif typ == 0x0102:  # start element: typed attribute values
            ext = c + chsz
            astart, asize, acount = struct.unpack_from('<HHH', b, ext + 8)
            for k in range(acount):
                value(b, ext + astart + asize * k + 12)


src = sys.argv[1]
with zipfile.ZipFile(src) as z:
    items = [(i, z.read(i.filename)) for i in z.infolist()]
with zipfile.ZipFile(src, 'w') as z:
    for info, data in items:
        b = bytearray(data)
        if info.filename == 'resources.arsc':
            table(b)
        elif info.filename.endswith('.xml') and b[:2] == b'\x03\x00':
            xml(b)
        z.writestr(info, bytes(b))

for d, _, names in os.walk(sys.argv[2]):
    for n in names:
        if n == 'R.java':
            p = os.path.join(d, n)
            text = open(p, encoding='utf-8').read()
            text = re.sub(r'0x7f([0-9a-f]{6})', lambda m: '0x%08x' % fix(int(m.group(0), 16)), text)
            open(p, 'w', encoding='utf-8').write(text)
