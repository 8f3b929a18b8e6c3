#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that src/main/res defines and that one of the
first commit's R$*.java files names is pinned at the id written there, so the R classes that aapt
generates carry the numbers the code was written against. Run by the build before aapt."""
import glob, os, re, sys
import xml.etree.ElementTree as ET

RES = 'src/main/res'
OUT = os.path.join(RES, 'values', 'public.xml')
ids = {}  # (type, R name) -> id
for f in glob.glob('src/main/java/**/R$*.java', recursive=True):
    typ = os.path.basename(f)[2:-5]
    # aapt1 needs attr as the package's first type (0x7f01): attrs and the type pinned there stay unpinned.
    if typ in ('styleable', 'attr'):
        continue
    for name, val in re.findall(r'public static int (\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;', open(f, encoding='utf-8').read()):
        if val.lower().startswith('0x7f01'):
            continue
        old = ids.setdefault((typ, name), val.lower())
        if old != val.lower():
            sys.exit(f'pin-ids: {typ}/{name} is {old} in one R$ file and {val} in {f}')

defined = set()  # (type, resource name)
VALUE_TAGS = {'string': 'string', 'dimen': 'dimen', 'color': 'color', 'integer': 'integer', 'bool': 'bool',
              'plurals': 'plurals', 'array': 'array', 'string-array': 'array', 'integer-array': 'array',
              'style': 'style', 'attr': 'attr', 'drawable': 'drawable', 'fraction': 'fraction'}
for d in sorted(glob.glob(os.path.join(RES, '*'))):
    kind = os.path.basename(d).split('-')[0]
    for f in sorted(glob.glob(os.path.join(d, '*'))):
        if f == OUT:
            continue
        name = os.path.basename(f).split('.')[0]
        if kind != 'values':
            defined.add(({'mipmap': 'mipmap'}.get(kind, kind), name))
        if not f.endswith('.xml'):
            continue
        text = open(f, encoding='utf-8').read()
        defined.update(('id', i) for i in re.findall(r'@\+id/([\w.]+)', text))
        if kind != 'values':
            continue
        for el in ET.fromstring(text).iter():
            n = el.get('name')
            if not n or n.startswith('android:'):
                continue
            if el.tag == 'item' and el.get('type'):
                defined.add((el.get('type'), n))
            elif el.tag in VALUE_TAGS:
                defined.add((VALUE_TAGS[el.tag], n))

rows = sorted((ids[(t, n.replace('.', '_'))], t, n) for t, n in defined if (t, n.replace('.', '_')) in ids)
lines = ['<?xml version="1.0" encoding="utf-8"?>',
         '<!-- Written by build/pin-ids.py from the R$*.java files: do not edit by hand. -->', '<resources>']
lines += [f'    <public type="{t}" name="{n}" id="{i}" />' for i, t, n in rows]
lines.append('</resources>\n')
new = '\n'.join(lines)
if not os.path.exists(OUT) or open(OUT, encoding='utf-8').read() != new:
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    open(OUT, 'w', encoding='utf-8').write(new)
print(f'pin-ids: {len(rows)} resources pinned')
