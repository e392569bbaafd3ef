#!/usr/bin/env python3
"""Renames calls and overrides of library methods that the code writes under their shrunk names (g2 for
Fragment.onCreate, w(View) for ActionBar.setCustomView ...) to the real names, at the places javac reports.
usage: libnames.py ERRORS_FILE [--only PATH_PREFIX]   (run from the repo root; then compile again: chained calls
such as g1().j().c(...) come out one link per round)."""
import re,sys,os,collections
FRAG={('a1',0):'getActivity',('f1',0):'getArguments',('g1',0):'getChildFragmentManager',('h1',0):'getContext',
 ('m1',0):'getFragmentManager',('o1',0):'getId',('s1',0):'getParentFragment',('v1',0):'getResources',('C1',1):'getString',
 ('D1',0):'getTag',('F1',0):'getTargetFragment',('G1',0):'getTargetRequestCode',('H1',0):'getUserVisibleHint',
 ('I1',0):'getView',('N1',0):'isAdded',
 ('a2',1):'onActivityCreated',('b2',3):'onActivityResult',('c2',1):'onAttach',('g2',1):'onCreate',('k2',3):'onCreateView',
 ('l2',0):'onDestroy',('n2',0):'onDestroyView',('o2',0):'onDetach',('q2',1):'onHiddenChanged',('u2',1):'onOptionsItemSelected',
 ('w2',0):'onPause',('B2',0):'onResume',('C2',1):'onSaveInstanceState',('D2',0):'onStart',('E2',0):'onStop',
 ('F2',2):'onViewCreated',('n3',1):'setArguments',('o3',1):'setHasOptionsMenu',('x3',1):'setUserVisibleHint',
 ('y3',1):'startActivity',('A3',2):'startActivityForResult'}
TABLE={
 'Fragment':FRAG,
 'ActionBar':{('n',0):'hide',('v',1):'setBackgroundDrawable',('w',1):'setCustomView',('z',1):'setDisplayOptions',
   ('A',1):'setDisplayShowCustomEnabled',('B',1):'setDisplayShowHomeEnabled',('C',1):'setShowHideAnimationEnabled',('G',0):'show'},
 'FragmentManager':{('j',0):'beginTransaction',('e0',0):'getBackStackEntryCount',('d0',1):'getBackStackEntryAt',('i0',0):'getFragments',
   ('Y',1):'findFragmentById',('Z',1):'findFragmentByTag',('H0',0):'popBackStack',('J0',2):'popBackStack',
   ('L0',2):'popBackStackImmediate'},
 'FragmentTransaction':{('b',2):'add',('c',3):'add',('g',1):'addToBackStack',('i',0):'commit',('j',0):'commitAllowingStateLoss',
   ('h',1):'attach',('m',1):'detach',('p',1):'remove',('q',1):'remove',('n',0):'disallowAddToBackStack',('s',3):'replace',('r',2):'replace'},
 'ScrollerCompat':{('a',0):'abortAnimation',('b',0):'computeScrollOffset',('c',1):'create',('e',10):'fling',('f',0):'getCurrX',
   ('h',0):'getFinalX',('i',0):'isFinished',('k',5):'startScroll'},
 'FragmentActivity':{('p2',0):'getSupportFragmentManager'},
 'AppCompatActivity':{('p2',0):'getSupportFragmentManager',('z2',0):'getSupportActionBar'},
 'ViewPager':{('c',1):'addOnPageChangeListener',('K',1):'removeOnPageChangeListener',('O',2):'setCurrentItem'},
 'LinearLayoutManager':{('W1',0):'findFirstVisibleItemPosition'},
 'GridLayoutManager':{('W1',0):'findFirstVisibleItemPosition'},
}
# overrides in classes that extend or implement these library types
OVR={
 'PagerAdapter':{('e',0):'getCount',('g',1):'getPageTitle',('j',2):'isViewFromObject',('b',3):'destroyItem',
   ('i',2):'instantiateItem',('f',1):'getItemPosition'},
 'OnPageChangeListener':{('N',1):'onPageSelected',('G',1):'onPageScrollStateChanged',('t',3):'onPageScrolled'},
}
OVR['FragmentPagerAdapter']={**OVR['PagerAdapter'],('u',1):'getItem'}
OVR['FragmentStatePagerAdapter']=OVR['FragmentPagerAdapter']
OVR['SimpleOnPageChangeListener']=OVR['OnPageChangeListener']
SRC='src/main/java'
# project classes that extend a Fragment (or ViewPager ...) by their simple names
ext=collections.defaultdict(set)
for d,_,fs in os.walk(SRC):
  for f in fs:
    if f.endswith('.java'):
      for m in re.finditer(r'\bclass\s+(\w+)\s*(?:<[^>{]*>)?\s+extends\s+([\w.]+)',open(os.path.join(d,f),errors='replace').read()):
        ext[m.group(2).split('.')[-1]].add(m.group(1))
fam={}
for base in ('Fragment','DialogFragment','ListFragment','AppCompatActivity','FragmentActivity','ViewPager','LinearLayoutManager','GridLayoutManager'):
  key={'DialogFragment':'Fragment','ListFragment':'Fragment'}.get(base,base)
  todo=[base]
  while todo:
    b=todo.pop(); fam.setdefault(b,key)
    for c in ext.get(b,()):
      if c not in fam: fam[c]=key; todo.append(c)
OVRFAM={}
for base in OVR:
  todo=[base]
  while todo:
    b=todo.pop()
    for c in ext.get(b,()):
      if c not in OVRFAM and c not in OVR: OVRFAM[c]=base; todo.append(c)
def nargs(s):
  s=s.strip()
  if not s: return 0
  depth=0;n=1
  for ch in s:
    if ch in '(<[': depth+=1
    elif ch in ')>]': depth-=1
    elif ch==',' and depth==0: n+=1
  return n
only=sys.argv[3] if len(sys.argv)>3 and sys.argv[2]=='--only' else None
lines=open(sys.argv[1],errors='replace').read().split('\n')
edits=[]
for i,l in enumerate(lines):
  m=re.match(r'^(\S+\.java):(\d+): error: (.*)$',l)
  if not m: continue
  path,ln,msg=m.group(1),int(m.group(2)),m.group(3)
  if only and not path.startswith(only): continue
  if msg=='cannot find symbol':
    sym=loc=None
    for j in range(i+1,min(i+7,len(lines))):
      s=lines[j].strip()
      if s.startswith('symbol:'): sym=s[7:].strip()
      if s.startswith('location:'): loc=s[9:].strip(); break
    if not sym or not sym.startswith('method ') or not loc: continue
    name=sym.split()[1].split('(')[0]; argc=nargs(sym.split('(',1)[1].rsplit(')',1)[0])
    t=re.search(r'of type ([\w.$]+)',loc) or re.search(r'(?:class|interface) ([\w.$]+)',loc)
    if not t: continue
    typ=t.group(1).split('.')[-1]; typ=fam.get(typ,typ)
    new=TABLE.get(typ,{}).get((name,argc))
    if not new: continue
    caret=lines[i+2].index('^') if i+2<len(lines) and '^' in lines[i+2] else None
    edits.append((path,ln,caret,name,new,'call'))
  elif msg=='method does not override or implement a method from a supertype':
    edits.append((path,ln,None,None,None,'override'))
done=0
byfile=collections.defaultdict(list)
for e in edits: byfile[e[0]].append(e)
for path,es in byfile.items():
  try: src=open(path).read().split('\n')
  except OSError: continue
  cls=set(re.findall(r'\bclass\s+(\w+)','\n'.join(src)))
  isfrag=any(fam.get(c)=='Fragment' for c in cls)
  changed=False
  for (_,ln,caret,name,new,kind) in es:
    if kind=='call':
      s=src[ln-1]
      pos=caret
      if pos is None or pos>=len(s): continue
      if s[pos]=='.':
        pos+=1
        while pos<len(s) and s[pos]==' ': pos+=1
      if s[pos:pos+len(name)]==name and (pos+len(name)==len(s) or not (s[pos+len(name)].isalnum() or s[pos+len(name)]=='_')):
        src[ln-1]=s[:pos]+new+s[pos+len(name):]; changed=True; done+=1
    else:
      table=FRAG if isfrag else None
      for b in range(ln-2,-1,-1):
        h=re.search(r'\b(?:class\s+\w+[^{;]*|new\s+[\w.<>]+\s*\([^)]*\)\s*)\{?\s*$',src[b])
        if h:
          table=None
          for typ in re.findall(r'[\w.]+',h.group(0)):
            typ=typ.split('.')[-1]
            if typ in OVR: table=OVR[typ]; break
            if fam.get(typ)=='Fragment': table=FRAG; break
            if typ in OVRFAM: table=OVR[OVRFAM[typ]]; break
          break
      if not table: continue
      for k in range(ln-1,min(ln+6,len(src))):
        d=re.search(r'^(\s*(?:public|protected)\s+(?:final\s+)?[\w.<>\[\]]+\s+)([a-zA-Z]\d?)\s*\(([^)]*)\)?',src[k])
        if d:
          # arity from the whole parameter list, which may run over several lines
          rest=' '.join(src[k:k+4]); pl=rest[rest.index('(',len(d.group(1)))+1:]; depth=1; out=''
          for ch in pl:
            if ch=='(': depth+=1
            elif ch==')':
              depth-=1
              if depth==0: break
            out+=ch
          name=d.group(2); new=table.get((name,nargs(re.sub(r'@\w+\s*','',out))))
          if new:
            src[k]=src[k][:len(d.group(1))]+new+src[k][len(d.group(1))+len(name):]
            # the super call inside the method
            for q in range(k+1,min(k+8,len(src))):
              if re.search(r'\bsuper\.%s\('%name,src[q]):
                src[q]=re.sub(r'\bsuper\.%s\('%name,'super.%s('%new,src[q]); break
            changed=True; done+=1
          break
  if changed: open(path,'w').write('\n'.join(src))
print('renamed',done)
