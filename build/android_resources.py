#!/usr/bin/env python3
"""Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts their
classes on the class path (target/classes, test AARs in target/test-classes), patches their resources
so that Debian's aapt 1 reads them, and runs aapt once to write R and target/resources.ap_.

Usage: android_resources.py <project dir> <target dir> <framework-res.apk>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, target, framework = sys.argv[1:4]
aars = os.path.join(target, 'aars')
shutil.rmtree(aars, ignore_errors=True)


def unpack_classes(aar_dir, classes):
    jars = [os.path.join(aar_dir, 'classes.jar')] + glob.glob(os.path.join(aar_dir, 'libs', '*.jar'))
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if not name.startswith('META-INF/') or name.endswith('.kotlin_module'):
                        z.extract(name, classes)


def patch_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def newer_than_30(folder):
    m = re.search(r'-v(\d+)$', folder)
    return m is not None and int(m.group(1)) > 30


packages, res_dirs, asset_dirs = [], [], []
for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
    for aar in sorted(glob.glob(os.path.join(target, 'aar-files', scope, '*.aar'))):
        out = os.path.join(aars, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        unpack_classes(out, os.path.join(target, classes))
        if scope != 'main':
            continue
        res = os.path.join(out, 'res')
        if os.path.isdir(res):
            for folder in os.listdir(res):
                if newer_than_30(folder):
                    shutil.rmtree(os.path.join(res, folder))
            for xml in glob.glob(os.path.join(res, 'values*', '*.xml')):
                with open(xml, encoding='utf-8') as f:
                    text = f.read()
                patched = patch_values(text)
                if patched != text:
                    with open(xml, 'w', encoding='utf-8') as f:
                        f.write(patched)
            res_dirs.append(res)
        if os.path.isdir(os.path.join(out, 'assets')):
            asset_dirs.append(os.path.join(out, 'assets'))
        rtxt = os.path.join(out, 'R.txt')
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

app_res = os.path.join(base, 'src', 'main', 'res')
# aapt 1 refuses @id/x before its @+id/x in the same file: declare every @+id up front.
ids = set()
for res in [app_res] + res_dirs:
    for xml in glob.glob(os.path.join(res, '*', '*.xml')):
        with open(xml, encoding='utf-8') as f:
            ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', f.read()))
ids_res = os.path.join(target, 'ids-res')
os.makedirs(os.path.join(ids_res, 'values'), exist_ok=True)
with open(os.path.join(ids_res, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n%s</resources>\n' % ''.join(
        '  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))

assets = os.path.join(target, 'assets')
shutil.rmtree(assets, ignore_errors=True)
for folder in asset_dirs + [os.path.join(base, 'src', 'main', 'assets')]:
    if os.path.isdir(folder):
        shutil.copytree(folder, assets, dirs_exist_ok=True)
os.makedirs(assets, exist_ok=True)

r_dir = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), '-I', framework,
       '-S', app_res, '-S', ids_res]
for res in sorted(res_dirs):
    cmd += ['-S', res]
cmd += ['-A', assets, '-J', r_dir, '-F', os.path.join(target, 'resources.ap_')]
if packages:
    cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
sys.exit(subprocess.call(cmd))
