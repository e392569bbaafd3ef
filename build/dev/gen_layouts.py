#!/usr/bin/env python3
"""For each layout name in argv[1] that src/main/res/layout lacks: writes a plain layout with the views that the code
looks up near its inflate (findViewById of ViewIds/R.id names), typed from the casts. Run from the repo root."""
import sys,os,re,glob
SRC='src/main/java'
WIDGET={'TextView','ImageView','Button','ImageButton','EditText','ListView','GridView','LinearLayout','RelativeLayout',
 'FrameLayout','ScrollView','HorizontalScrollView','CheckBox','RadioButton','RadioGroup','Spinner','ProgressBar','SeekBar',
 'ToggleButton','Switch','TableLayout','TableRow','ExpandableListView','ViewFlipper','ViewSwitcher','TextSwitcher',
 'AutoCompleteTextView','CheckedTextView','RatingBar','TabHost','TabWidget','ViewAnimator','GridLayout','Chronometer',
 'DatePicker','TimePicker','NumberPicker','CalendarView','Space','ImageSwitcher','ViewStub','SurfaceView','TextureView','View','WebView','VideoView'}
ABSTRACT={'ViewGroup':'FrameLayout','AdapterView':'ListView','AbsListView':'ListView','CompoundButton':'CheckBox','AbsSeekBar':'SeekBar','AbsSpinner':'Spinner'}
files={}
for d,_,fs in os.walk(SRC):
  for f in fs:
    if f.endswith('.java') and not re.search(r'\.\d+\.java$',f): files[os.path.join(d,f)]=None
def text(p):
  if files[p] is None: files[p]=open(p,encoding='utf-8',errors='replace').read()
  return files[p]
def fqn(p,name):
  t=text(p)
  if name in ABSTRACT: return ABSTRACT[name]
  if name in WIDGET: return name
  m=re.search(r'^import\s+([\w.]+\.%s)\s*;'%re.escape(name.split('.')[0]),t,re.M)
  if m: return m.group(1)+name[len(name.split('.')[0]):].replace('.','$')
  pkg=re.search(r'^package\s+([\w.]+)\s*;',t,re.M)
  if pkg and os.path.exists(os.path.join(SRC,pkg.group(1).replace('.','/'),name.split('.')[0]+'.java')):
    return pkg.group(1)+'.'+name.split('.')[0]+name[len(name.split('.')[0]):].replace('.','$')
  return None
lookup=re.compile(r'(?:\(\s*([A-Z][\w.]*)\s*\)\s*)?(?:[\w.]+(?:\([^()]*\))?\s*\.\s*)?findViewById\(\s*(?:ViewIds|R\.id|[\w.]*ViewIds)\.(\w+)\s*\)')
os.makedirs('src/main/res/layout',exist_ok=True)
made=0
for L in [l.strip() for l in open(sys.argv[1]) if l.strip()]:
  out='src/main/res/layout/%s.xml'%L
  if os.path.exists(out): continue
  views={}
  for p in files:
    t=text(p)
    if 'Res.'+L not in t: continue
    for m in re.finditer(r'\b\w*Res\.%s\b'%re.escape(L),t):
      nxt=re.search(r'\b(LayoutRes|R\.layout)\.\w+',t[m.end():])
      end=m.end()+(nxt.start() if nxt else 8000)
      end=min(end,m.end()+8000)
      for c in lookup.finditer(t[m.end():end]):
        typ=c.group(1); vid=c.group(2)
        tag=fqn(p,typ) if typ and not typ.endswith('LayoutParams') and not typ.endswith('Listener') else None
        if vid not in views or (views[vid]=='View' and tag): views[vid]=tag or 'View'
  lines=['<?xml version="1.0" encoding="utf-8"?>','<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"',
    '    android:layout_width="match_parent"','    android:layout_height="wrap_content"','    android:orientation="vertical">']
  for vid,tag in views.items():
    if '$' in tag: tag='view class="%s"'%tag
    extra=' android:text="" ' if tag in ('TextView','Button','CheckBox','RadioButton','EditText') else ' '
    lines.append('    <%s android:id="@+id/%s"%sandroid:layout_width="match_parent" android:layout_height="wrap_content" />'%(tag,vid,extra))
  lines.append('</LinearLayout>')
  open(out,'w').write('\n'.join(lines)+'\n'); made+=1
print('made',made)
