#!/usr/bin/env python3
"""Writes a small solid PNG placeholder into src/main/res/drawable for each name in argv[1] (file of names) that no
resource defines yet. Colours follow the name: up/red/buy red, dn/down/green/sell green, pressed/selected states darker."""
import sys,os,zlib,struct,hashlib,glob,re
def png(path,w,h,rgba,shape):
    rows=b''
    for y in range(h):
        row=b'\x00'
        for x in range(w):
            inside=True
            if shape=='circle':
                inside=(x-w/2+.5)**2+(y-h/2+.5)**2<=(w/2)**2
            row+=bytes(rgba) if inside else b'\x00\x00\x00\x00'
        rows+=row
    def chunk(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    data=b'\x89PNG\r\n\x1a\n'+chunk(b'IHDR',struct.pack('>IIBBBBB',w,h,8,6,0,0,0))+chunk(b'IDAT',zlib.compress(rows,9))+chunk(b'IEND',b'')
    open(path,'wb').write(data)
def colour(n):
    if re.search(r'(^|_)(up|red|buy|rise)(\d|_|$)',n): c=(0xd0,0x30,0x30)
    elif re.search(r'(^|_)(dn|down|green|sell|fall)(\d|_|$)',n): c=(0x20,0xa0,0x40)
    elif re.search(r'(bg|background|round|rect|frame|border)',n): c=(0x55,0x5b,0x60)
    else:
        h=hashlib.md5(n.encode()).digest(); c=(0x40+h[0]%0x90,0x40+h[1]%0x90,0x40+h[2]%0x90)
    if re.search(r'(_p|_press|pressed|_s|_sel|select|_on|checked|focus)(\d|_|$)',n): c=tuple(max(0,v-0x30) for v in c)
    if re.search(r'(_d|disable|_off)(\d|_|$)',n): c=tuple((v+0xc0)//2 for v in c)
    return c+(0xff,)
have=set()
for x in glob.glob('src/main/res/drawable*/*')+glob.glob(os.environ.get('TOOLS','/work/tools')+'/aar/*/res/drawable*/*'): have.add(os.path.basename(x).split('.')[0])
for x in glob.glob('src/main/res/values*/*.xml'):
    have.update(re.findall(r'<(?:drawable|color)\s+name="([^"]+)"',open(x).read()))
os.makedirs('src/main/res/drawable',exist_ok=True)
made=0
for n in [l.strip() for l in open(sys.argv[1]) if l.strip()]:
    if n in have: continue
    shape='circle' if re.search(r'(icon|ico|dot|point|btn)',n) else 'rect'
    png('src/main/res/drawable/%s.png'%n,16,16,colour(n),shape); made+=1
print('made',made)
