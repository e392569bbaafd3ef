#!/usr/bin/env python3
"""Counts javac errors per part of ../shared/PARTS.md (the longest folder prefix wins). usage: partof.py ERRORS_FILE"""
import re,sys,collections
parts=[]
for blk in open(__import__('os').path.join(__import__('os').path.dirname(__file__), '../../../shared/PARTS.md')).read().split('\n## ')[1:]:
    name=blk.split(':')[0].strip()
    m=re.search(r'Folders: (.*)',blk)
    if not m: continue
    fl=m.group(1)
    if fl.startswith('the files directly'):
        a,b=re.search(r'start with (\w) to (\w)',fl).groups()
        parts.append((name,'FN',a,b))
    else:
        for f in fl.split(', '): parts.append((name,f.strip(),None,None))
def part(path):
    p=path.replace('src/main/java/','')
    best=None;bl=-1
    for n,f,a,b in parts:
        if f=='FN':
            if re.match(r'com/drateto/function/[^/]+$',p) and a<=p.split('/')[-1][0]<=b: return n
        elif (p+'/').startswith(f+'/') and len(f)>bl: best=n;bl=len(f)
    return best
if __name__=='__main__':
    c=collections.Counter(); files=collections.Counter()
    for line in open(sys.argv[1]):
        m=re.match(r'(src/main/java/\S+?\.java):\d+: error',line)
        if m: c[part(m.group(1))]+=1
    for k,v in c.most_common(): print(v,k)
