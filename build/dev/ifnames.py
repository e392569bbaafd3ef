#!/usr/bin/env python3
"""Points calls on IFunction that use another name for one of its methods at the IFunction name
(the mapping core settled in session 1), at the places javac reports. usage: ifnames.py ERRORS_FILE"""
import re,sys,collections
M={}
for n in 'doFunctionEvent openFunction dispatchFunction dispatchFunctionEvent dispatchEvent handleFunctionEvent sendFunctionEvent openPage openEvent runFunction executeEvent sendEvent startFlow'.split(): M[(n,1)]='loadState'
for n in 'doFunctionEvent doFunctionEventForResult startFunctionForResult startFunction openForResult openFunctionForResult navigate pushFunction'.split(): M[(n,3)]='attachFragment'
for n in 'showFragment open showFunctionIn'.split(): M[(n,3)]='replaceFragment'
for n in 'hideLoading hideProgress dismissLoading finishLoading'.split(): M[(n,0)]='dismissProgress'
M[('showProgress',0)]='showLoading'
M[('hideProgressDialog',0)]='dismissProgressDialog'
for n in 'toggleMenu openMenu openDrawer'.split(): M[(n,0)]='showMenu'
for n in 'getMenuView getSlidingMenu'.split(): M[(n,0)]='getTitleView'
for n in 'isLoadingShown isProgressShowing isProgressDialogShowing isBusy'.split(): M[(n,0)]='isLoading'
M[('showProgressDialog',0)]='showFullScreenProgress'
lines=open(sys.argv[1],errors='replace').read().split('\n')
edits=collections.defaultdict(list)
for i,l in enumerate(lines):
    m=re.match(r'^(\S+\.java):(\d+): error: cannot find symbol',l)
    if not m: continue
    src=lines[i+1]; car=lines[i+2]; sym=loc=''
    for j in range(i+3,i+7):
        s=lines[j].strip()
        if s.startswith('symbol:'): sym=s[7:].strip()
        if s.startswith('location:'): loc=s; break
    if 'IFunction' not in loc: continue
    mm=re.match(r'method (\w+)\((.*)\)$',sym)
    if not mm: continue
    name=mm.group(1); n=0 if not mm.group(2) else len(mm.group(2).split(','))
    new=M.get((name,n))
    if new: edits[m.group(1)].append((int(m.group(2)),car.index('^'),name,new))
tot=0
for f,es in edits.items():
    L=open(f).read().split('\n')
    for ln,col,name,new in es:
        s=L[ln-1]
        k=s.find(name,col)
        if k<0: continue
        if new=='showFullScreenProgress' and s[k+len(name):k+len(name)+2]=='()':
            s=s[:k]+'showFullScreenProgress(null)'+s[k+len(name)+2:]
        else: s=s[:k]+new+s[k+len(name):]
        L[ln-1]=s; tot+=1
    open(f,'w').write('\n'.join(L))
print(tot,'calls re-pointed in',len(edits),'files')
