#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): the app's Android resources with Debian's aapt 1.

- unpacks each AAR that pom.xml lists (<type>aar</type>): classes into target/classes (test scope:
  target/test-classes), res into target/aar/<name>/res rewritten for aapt 1;
- jetifies AHBottomNavigation (support library) with build/Jetify.java;
- runs aapt over src/main/res and the AARs' res, giving R.java for the app and every library and
  target/resources.ap_; the code's anim type is 0x01, which aapt 1 keeps for attr, so anim is built at
  0x02 (res/values/public*.xml) and the two type ids are swapped afterwards;
- compiles the R classes into target/classes and writes Robolectric's test_config.properties.
"""
import glob, hashlib, os, re, shutil, struct, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

PROJ = os.path.abspath(sys.argv[1])
T = os.path.join(PROJ, 'target')
M2 = os.path.expanduser('~/.m2/repository')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_ALL = 'org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar'
NS = {'m': 'http://maven.apache.org/POM/4.0.0'}
ANIM_BUILT, ANIM_CODE = 0x02, 0x01


def run(cmd, **kw):
    r = subprocess.run(cmd, **kw)
    if r.returncode:
        sys.exit('failed: ' + ' '.join(cmd[:3]))


def pom_aars():
    root = ET.parse(os.path.join(PROJ, 'pom.xml')).getroot()
    out = []
    for d in root.findall('m:dependencies/m:dependency', NS):
        if d.findtext('m:type', '', NS) != 'aar':
            continue
        g, a, v = (d.findtext('m:' + t, '', NS) for t in ('groupId', 'artifactId', 'version'))
        out.append((g, a, v, d.findtext('m:scope', 'compile', NS)))
    return out


def m2(g, a, v, ext):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"


def unzip_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if (n.endswith('.class') and not n.startswith('META-INF/')) or n.endswith('.kotlin_module'):
                z.extract(n, dest)


def jetify(aar):
    out = os.path.join(T, 'aar', os.path.basename(aar).replace('.aar', '-jetified.aar'))
    cp = ':'.join(sorted(glob.glob(os.path.join(T, 'jetifier', '*.jar'))))
    run(['java', '-cp', cp, os.path.join(PROJ, 'build', 'Jetify.java'), aar, out])
    return out


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def rewrite_values(text, macros):
    text = MACRO.sub('', text)
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        seen, lines = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*\bname="([^"]+)"', line)
            if a and a.group(1).startswith('android:'):
                line = re.sub(r'\s+format="[^"]*"', '', line)
            if a and a.group(1) in seen and line.strip().endswith('/>'):
                continue
            if a:
                seen.add(a.group(1))
            lines.append(line)
        return '\n'.join(lines)
    return re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)


def prepare_res(src, dest, macros):
    shutil.rmtree(dest, ignore_errors=True)
    shutil.copytree(src, dest)
    for f in glob.glob(os.path.join(dest, '*', '*.xml')):
        with open(f, encoding='utf-8') as fh:
            text = fh.read()
        new = rewrite_values(text, macros) if '/values' in f else \
            re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        if new != text:
            with open(f, 'w', encoding='utf-8') as fh:
                fh.write(new)


def unpack_aars():
    """Returns [(res dir, manifest package)] in pom order (dependents first)."""
    libs, stamp_dir = [], os.path.join(T, 'aar')
    os.makedirs(stamp_dir, exist_ok=True)
    entries = []
    for g, a, v, scope in pom_aars():
        aar = m2(g, a, v, 'aar')
        if not os.path.exists(aar):
            sys.exit('missing ' + aar)
        entries.append((f'{g}.{a}', aar, scope))
    macros = {}
    for _, aar, _ in entries:
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n.startswith('res/values') and n.endswith('.xml'):
                    macros.update(MACRO.findall(z.read(n).decode('utf-8')))
    for name, aar, scope in entries:
        out = os.path.join(stamp_dir, name)
        dest = os.path.join(T, 'test-classes' if scope == 'test' else 'classes')
        done = os.path.join(dest, 'META-INF', 'aars', name)
        if not os.path.exists(done):
            if 'ahbottomnavigation' in name:
                aar = jetify(aar)
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out + '.raw')
            for jar in [os.path.join(out + '.raw', 'classes.jar')] + glob.glob(os.path.join(out + '.raw', 'libs', '*.jar')):
                if os.path.exists(jar):
                    unzip_jar(jar, dest)
            os.makedirs(out)
            shutil.copy(os.path.join(out + '.raw', 'AndroidManifest.xml'), out)
            if os.path.isdir(os.path.join(out + '.raw', 'res')):
                prepare_res(os.path.join(out + '.raw', 'res'), os.path.join(out, 'res'), macros)
            shutil.rmtree(out + '.raw')
            os.makedirs(os.path.dirname(done), exist_ok=True)
            open(done, 'w').close()
        if scope == 'test':
            continue
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
        res = os.path.join(out, 'res')
        libs.append((res if os.path.isdir(res) and os.listdir(res) else None, pkg))
    return libs


def predeclare_ids(res_dirs):
    """aapt 1 wants every @+id/ of an overlay declared: one values file with all of them."""
    ids = set()
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, '*', '*.xml')):
            with open(f, encoding='utf-8', errors='replace') as fh:
                ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', fh.read()))
    # and every attr that a styleable names but nothing defines with a format
    defined, named = set(), set()
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, 'values*', '*.xml')):
            with open(f, encoding='utf-8', errors='replace') as fh:
                text = fh.read()
            top = re.sub(r'<declare-styleable.*?</declare-styleable>', '', text, flags=re.S)
            for m in re.finditer(r'<attr\b([^>]*?)(/?)>', text):
                n = re.search(r'\bname="([^"]+)"', m.group(1))
                if n and not n.group(1).startswith('android:'):
                    named.add(n.group(1))
                    if 'format=' in m.group(1) or not m.group(2):
                        defined.add(n.group(1))
            defined.update(re.findall(r'<attr\b[^>]*?\bname="([^"]+)"', top))
    out = os.path.join(T, 'res-ids', 'values')
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'ids.xml'), 'w') as fh:
        fh.write('<resources>\n' + ''.join(f'<item type="id" name="{i}"/>\n' for i in sorted(ids))
                 + ''.join(f'<attr name="{a}" format="boolean|float|integer|dimension|reference|string|color"/>\n'
                           for a in sorted(named - defined)) + '</resources>\n')
    return os.path.dirname(out)


def framework_stub():
    """A second -I apk of package android with the public resources that API 30-35 added and
    framework-res (API 29) lacks, taken from android-all's android.R."""
    apk = os.path.join(T, 'android-stub.apk')
    if os.path.exists(apk):
        return apk
    d = os.path.join(T, 'android-stub')
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(os.path.join(d, 'res', 'values'))
    have = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    have = set(re.findall(r'android:(\w+/[\w.]+):', have))
    jar = os.path.join(M2, ANDROID_ALL)
    values, public = [], []
    for kind in ('attr', 'color', 'dimen', 'style', 'drawable', 'string', 'integer', 'bool', 'id'):
        p = subprocess.run(['javap', '-constants', '-cp', jar, f'android.R${kind}'], capture_output=True, text=True).stdout
        for name, val in re.findall(r'public static final int (\w+) = (-?\d+);', p):
            rname = name.replace('_', '.') if kind == 'style' else name
            if f'{kind}/{rname}' in have:
                continue
            have.add(f'{kind}/{rname}')
            public.append(f'<public type="{kind}" name="{rname}" id="0x{int(val) & 0xffffffff:08x}"/>')
            values.append({'attr': f'<attr name="{name}" format="reference|string|integer|boolean|color|float|dimension|fraction"/>',
                           'color': f'<color name="{name}">#000000</color>',
                           'dimen': f'<dimen name="{name}">0dp</dimen>',
                           'style': f'<style name="{rname}"/>',
                           'drawable': f'<drawable name="{name}">#000000</drawable>',
                           'string': f'<string name="{name}">x</string>',
                           'integer': f'<integer name="{name}">0</integer>',
                           'bool': f'<bool name="{name}">false</bool>',
                           'id': f'<item type="id" name="{name}"/>'}[kind])
    with open(os.path.join(d, 'res', 'values', 'values.xml'), 'w') as fh:
        fh.write('<resources>\n' + '\n'.join(values + public) + '\n</resources>\n')
    with open(os.path.join(d, 'AndroidManifest.xml'), 'w') as fh:
        fh.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
         '-S', os.path.join(d, 'res'), '-F', apk])
    return apk


# ---- swapping the anim and attr type ids in the compiled resources ----
def swap_id(v):
    if (v >> 24) == 0x7f:
        t = (v >> 16) & 0xff
        if t in (ANIM_BUILT, ANIM_CODE):
            return (v & 0xff00ffff) | ((ANIM_CODE if t == ANIM_BUILT else ANIM_BUILT) << 16)
    return v


def fix_u32(b, o):
    struct.pack_into('<I', b, o, swap_id(struct.unpack_from('<I', b, o)[0]))


def fix_value(b, o):
    if b[o + 3] in (0x01, 0x02, 0x07, 0x08):
        fix_u32(b, o + 4)


def swap_arsc(b):
    pos = struct.unpack_from('<H', b, 2)[0]
    while pos < len(b):
        ctype, hsize, size = struct.unpack_from('<HHI', b, pos)
        if ctype == 0x0200:
            pkg = pos
            ts = pkg + struct.unpack_from('<I', b, pkg + 268)[0]
            offs = ts + struct.unpack_from('<H', b, ts + 2)[0]
            a, c = offs + 4 * (ANIM_CODE - 1), offs + 4 * (ANIM_BUILT - 1)
            b[a:a + 4], b[c:c + 4] = bytes(b[c:c + 4]), bytes(b[a:a + 4])
            p = pkg + hsize
            while p < pkg + size:
                t, hs, sz = struct.unpack_from('<HHI', b, p)
                if t in (0x0201, 0x0202) and b[p + 8] in (ANIM_BUILT, ANIM_CODE):
                    b[p + 8] = ANIM_CODE if b[p + 8] == ANIM_BUILT else ANIM_BUILT
                if t == 0x0201:
                    count, start = struct.unpack_from('<II', b, p + 12)
                    for i in range(count):
                        off = struct.unpack_from('<I', b, p + hs + 4 * i)[0]
                        if off == 0xffffffff:
                            continue
                        e = p + start + off
                        esize, flags = struct.unpack_from('<HH', b, e)
                        if flags & 1:
                            fix_u32(b, e + 8)
                            n = struct.unpack_from('<I', b, e + 12)[0]
                            for k in range(n):
                                m = e + esize + 12 * k
                                fix_u32(b, m)
                                fix_value(b, m + 4)
                        else:
                            fix_value(b, e + esize)
                p += sz
        pos += size


def swap_xml(b):
    p = struct.unpack_from('<H', b, 2)[0]
    while p < len(b):
        t, hs, sz = struct.unpack_from('<HHI', b, p)
        if t == 0x0180:
            for o in range(p + hs, p + sz, 4):
                fix_u32(b, o)
        elif t == 0x0102:
            start, asize, count = struct.unpack_from('<HHH', b, p + hs + 8)
            for i in range(count):
                fix_value(b, p + hs + start + asize * i + 12)
        elif t == 0x0104:
            fix_value(b, p + hs + 4)
        p += sz


def swap_apk(apk):
    tmp = apk + '.tmp'
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                swap_arsc(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                swap_xml(data)
            zout.writestr(info, bytes(data))
    os.replace(tmp, apk)


def swap_java(text):
    return re.sub(r'0x7f0([12])([0-9a-f]{4})', lambda m: '0x7f0%d%s' % (3 - int(m.group(1)), m.group(2)), text)


def tree_hash(paths):
    h = hashlib.sha1()
    for p in paths:
        for f in sorted(glob.glob(os.path.join(p, '**'), recursive=True)) if os.path.isdir(p) else [p]:
            if os.path.isfile(f):
                h.update(f.encode())
                with open(f, 'rb') as fh:
                    h.update(fh.read())
    return h.hexdigest()


def main():
    libs = unpack_aars()
    app_res = os.path.join(PROJ, 'src', 'main', 'res')
    manifest = os.path.join(PROJ, 'src', 'main', 'AndroidManifest.xml')
    assets = os.path.join(PROJ, 'src', 'main', 'assets')
    apk = os.path.join(T, 'resources.ap_')
    stamp = os.path.join(T, 'resources.stamp')
    key = tree_hash([app_res, manifest, assets, os.path.join(PROJ, 'pom.xml'), __file__])
    if not (os.path.exists(stamp) and open(stamp).read() == key and os.path.exists(apk)):
        res_dirs = [app_res] + [r for r, _ in libs if r]
        gen = os.path.join(T, 'generated-r')
        shutil.rmtree(gen, ignore_errors=True)
        os.makedirs(gen)
        cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
               '-I', FRAMEWORK, '-I', framework_stub(), '-J', gen, '-F', apk,
               '--extra-packages', ':'.join(sorted({p for _, p in libs}))]
        for d in res_dirs + [predeclare_ids(res_dirs)]:
            cmd += ['-S', d]
        if os.path.isdir(assets):
            cmd += ['-A', assets]
        r = subprocess.run(cmd, capture_output=True, text=True)
        errors = [l for l in r.stderr.splitlines() if 'entry count inconsistent' not in l
                  and 'Package not found for resource' not in l and 'warning' not in l.lower() and 'ResourceType W' not in l]
        if r.returncode:
            sys.exit('aapt failed:\n' + '\n'.join(errors[:80]))
        swap_apk(apk)
        sources = glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True)
        for f in sources:
            with open(f, encoding='utf-8') as fh:
                text = fh.read()
            text = re.sub(r'/\*.*?\*/', '', text, flags=re.S)
            with open(f, 'w', encoding='utf-8') as fh:
                fh.write(swap_java(text))
        os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
        run(['javac', '-J-Xmx3g', '-nowarn', '-encoding', 'UTF-8', '-d', os.path.join(T, 'classes')] + sources)
        with open(stamp, 'w') as fh:
            fh.write(key)
    cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as fh:
        fh.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n'
                 f'android_merged_assets={assets}\nandroid_custom_package=xyz.oblafen.phywiz.calc\n')


main()
