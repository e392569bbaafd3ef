#!/usr/bin/env python3
"""usage: write_excludes.py EXCL_LIST : writes the compiler excludes into pom.xml (between the markers), folders where possible."""
import sys,os,re,collections
excl=set(l.strip() for l in open(sys.argv[1]) if l.strip() and not l.startswith('/'))
pats=[]; pats_java=[]
for root in ('src/main/java','stubs'):
  if not os.path.isdir(root): continue
  files=[os.path.join(d,f) for d,_,fs in os.walk(root) for f in fs if f.endswith('.java')]
  ex=[f for f in files if f in excl]
  # per dir: all java files recursively excluded?
  alldirs=collections.defaultdict(lambda:[0,0])
  for f in files:
    d=os.path.dirname(f)
    while True:
      alldirs[d][0]+=1; alldirs[d][1]+= f in excl
      if d==root: break
      d=os.path.dirname(d)
  def full(d): return alldirs[d][0]==alldirs[d][1]
  out=set()
  for f in ex:
    d=os.path.dirname(f); best=None
    while d!=root and full(d):
      best=d; d=os.path.dirname(d)
    out.add(os.path.relpath(best,root)+'/**' if best else os.path.relpath(f,root))
  pats+=sorted(out)
  if root=='src/main/java': pats_java=sorted(out)
pom=open('pom.xml').read()
body=''.join('            <exclude>%s</exclude>\n'%p for p in pats)
new=re.sub(r'(<!-- excludes: begin -->\n).*?(\s*<!-- excludes: end -->)', lambda m:m.group(1)+body.rstrip('\n')+m.group(2), pom, flags=re.S)
kbody=''.join('                    <exclude name="%s"/>\n'%p for p in pats_java)
new=re.sub(r'(<!-- kotlin-java excludes: begin -->\n).*?(\s*<!-- kotlin-java excludes: end -->)', lambda m:m.group(1)+kbody.rstrip('\n')+m.group(2), new, flags=re.S)
open('pom.xml','w').write(new)
print(len(pats),'exclude patterns')
# Kotlin files that compile: listed as the Kotlin plugin's sources
kt=sys.argv[2] if len(sys.argv)>2 else None
if kt:
  files=[l.strip() for l in open(kt) if l.strip()]
  body=''.join('            <sourceDir>${basedir}/%s</sourceDir>\n'%f for f in files)
  pom=open('pom.xml').read()
  pom=re.sub(r'(<!-- kotlin: begin -->\n).*?(\s*<!-- kotlin: end -->)', lambda m:m.group(1)+body.rstrip('\n')+m.group(2), pom, flags=re.S)
  open('pom.xml','w').write(pom)
  print(len(files),'kotlin files')
