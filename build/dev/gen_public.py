#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (pins the ids that the code's holder classes give) and
src/main/res/values/holder_ids.xml (defines the holder id names that nothing else defines).
Non-id resources are pinned only once some res folder defines them. Run from the repo root."""
import re,os,glob,collections
TYPES={0x03:'array',0x05:'bool',0x07:'dimen',0x08:'drawable',0x09:'id',0x0f:'raw',0x10:'string'}
pat=re.compile(r"(?:\b(?:static\s+final|final\s+static)\s+int\s+|^\s+)([A-Za-z_][A-Za-z0-9_]*)\s*=\s*(21[34]\d{7}|0x7[fF][0-9a-fA-F]{6})\s*;", re.M)
pins={}
for d,_,fs in os.walk('src/main/java'):
  for f in fs:
    if f.endswith('.java'):
      for m in pat.finditer(open(os.path.join(d,f),encoding='utf-8',errors='replace').read()):
        v=int(m.group(2),0); t=(v>>16)&0xff
        if t in TYPES: pins[(TYPES[t],m.group(1))]=v
defined=set()
vals=re.compile(r'<(string-array|integer-array|array|string|dimen|bool|integer|color|item|style|plurals|attr|declare-styleable)\b([^>]*)>')
def scan(resdir, skip=()):
  for x in glob.glob(resdir+'/values*/*.xml'):
    if os.path.basename(x) in skip: continue
    for tag,attrs in vals.findall(open(x,encoding='utf-8',errors='replace').read()):
      n=re.search(r'name="([^"]+)"',attrs)
      if not n: continue
      t=re.search(r'type="([^"]+)"',attrs)
      typ={'string-array':'array','integer-array':'array','item':t.group(1) if t else None}.get(tag,tag)
      if typ: defined.add((typ,n.group(1)))
  for x in glob.glob(resdir+'/*/*'):
    d=os.path.basename(os.path.dirname(x)).split('-')[0]
    if d!='values': defined.add((d,os.path.basename(x).split('.')[0]))
    if False:
      for n in re.findall(r'@\+id/([A-Za-z0-9_]+)',open(x,encoding='utf-8',errors='replace').read()): defined.add(('id',n))
for r in glob.glob(os.environ.get('TOOLS','/work/tools')+'/aar/*/res'): scan(r)
scan('src/main/res', skip=('public.xml','holder_ids.xml'))
ids=sorted(n for (t,n) in pins if t=='id' and ('id',n) not in defined)
out=['<?xml version="1.0" encoding="utf-8"?>','<!-- Ids that the code gives as numbers (ViewIds and the other holder classes); made by the build from them. -->','<resources>']
for n in ids: out.append('    <item type="id" name="%s"/>'%n)
out.append('</resources>')
open('src/main/res/values/holder_ids.xml','w').write('\n'.join(out)+'\n')
for n in ids: defined.add(('id',n))
out=['<?xml version="1.0" encoding="utf-8"?>','<!-- Pins the resource ids that the code gives as numbers, so each name keeps the value its holder class gives. -->','<resources>']
n_pinned=0
for (t,n),v in sorted(pins.items(),key=lambda kv:kv[1]):
  if (t,n) in defined or (t=='drawable' and ('color',n) in defined):
    out.append('    <public type="%s" name="%s" id="0x%08x"/>'%(t,n,v)); n_pinned+=1
out.append('</resources>')
open('src/main/res/values/public.xml','w').write('\n'.join(out)+'\n')
print('pins',len(pins),'pinned',n_pinned,'ids defined here',len(ids))
