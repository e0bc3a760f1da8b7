#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), from the project root.

1. Unzips each AAR in target/aars (classes.jar, libs/*.jar) into target/classes.
2. Rewrites the AARs' res for Debian's aapt (v1) and links it with src/main/res into
   R.java (com.zalmelia.ai plus each library package) and target/app.ap_.
3. Writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unzip_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for n in jar.namelist():
            if n.endswith('/') or n.startswith('META-INF/'):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(n))


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    # format= on android: attrs inside styleables
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    return text


res_dirs, packages, ids = [], [], set()
shutil.rmtree(os.path.join(T, 'aar'), ignore_errors=True)
for aar in sorted(glob.glob(os.path.join(T, 'aars', '*.aar'))):
    name = os.path.basename(aar)[:-4]
    base = os.path.join(T, 'aar', name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(base)
    for jar in [os.path.join(base, 'classes.jar')] + glob.glob(os.path.join(base, 'libs', '*.jar')):
        if os.path.exists(jar):
            unzip_jar(jar, os.path.join(T, 'classes'))
    manifest = open(os.path.join(base, 'AndroidManifest.xml'), encoding='utf-8').read()
    pkg = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(base, 'res')
    if os.path.isdir(res) and os.listdir(res):
        for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
            text = open(f, encoding='utf-8').read()
            fixed = fix_values(text)
            if fixed != text:
                open(f, 'w', encoding='utf-8').write(fixed)
        res_dirs.append(res)
        packages.append(pkg)

# Every id named anywhere, declared once, so that forward @id/ references resolve.
for d in ['src/main/res'] + res_dirs:
    for f in glob.glob(os.path.join(d, '*', '*.xml')):
        ids.update(re.findall(r'@\+?id/([A-Za-z0-9_.]+)', open(f, encoding='utf-8').read()))
ids_res = os.path.join(T, 'ids-res')
os.makedirs(os.path.join(ids_res, 'values'), exist_ok=True)
with open(os.path.join(ids_res, 'values', 'ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids):
        f.write(f'  <item type="id" name="{i}"/>\n')
    f.write('</resources>\n')

gen = os.path.join(T, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res', '-S', ids_res]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir('src/main/assets'):
    cmd += ['-A', 'src/main/assets']
cmd += ['-I', FRAMEWORK, '-J', gen, '--custom-package', 'com.zalmelia.ai',
        '--extra-packages', ':'.join(sorted(set(packages))), '-F', os.path.join(T, 'app.ap_')]
subprocess.run(cmd, check=True)

cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
            f'android_resource_apk={os.path.abspath(os.path.join(T, "app.ap_"))}\n'
            'android_custom_package=com.zalmelia.ai\n')

