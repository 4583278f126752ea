#!/usr/bin/env python3
"""The Android part of the Maven build (generate-sources), what an APK build would do:
1. every AAR in target/aar is unpacked; its classes.jar and libs/*.jar go into target/classes
   (the test-only AARs in target/aar/test into target/test-classes), so kotlinc, javac and the tests all see them;
2. Debian's aapt compiles src/main/res with every AAR's res (copies rewritten to what aapt v1
   reads), writes R.java for the app and each library package, and the resource apk;
3. the Robolectric config that names the manifest, the resource apk and the package.
Usage: android.py BASEDIR TARGETDIR
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
aar_dir = os.path.join(target, "aar")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(path, dest):
    with zipfile.ZipFile(path) as z:
        for n in z.namelist():
            if n.endswith("/") or n == "META-INF/MANIFEST.MF" or re.search(r"META-INF/.*\.(SF|RSA|DSA)$", n):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(z.read(n))


def aars(folder):
    for path in sorted(glob.glob(os.path.join(folder, "*.aar"))):
        name = os.path.basename(path)[:-4]
        root = os.path.join(folder, name)
        if not os.path.isdir(root):
            unpack(path, root)
        yield name, root


def classes(root, dest):
    marker = root + ".unpacked"
    if os.path.exists(marker) and os.path.isdir(dest):
        return
    for jar in [os.path.join(root, "classes.jar")] + glob.glob(os.path.join(root, "libs", "*.jar")):
        if os.path.exists(jar):
            unpack(jar, dest)
    open(marker, "w").close()


def qualifier_too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) >= 30


def rewrite_res(roots):
    """Copies of the AARs' res folders in the form aapt v1 accepts."""
    out_root = os.path.join(target, "res")
    shutil.rmtree(out_root, ignore_errors=True)
    macros = {}
    for _, root in roots:
        for f in glob.glob(os.path.join(root, "res", "values*", "*.xml")):
            for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
                macros[n] = v
    dirs = []
    for name, root in roots:
        res = os.path.join(root, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        dest = os.path.join(out_root, name)
        for folder in sorted(os.listdir(res)):
            if qualifier_too_new(folder):
                continue
            for fn in os.listdir(os.path.join(res, folder)):
                src = os.path.join(res, folder, fn)
                out = os.path.join(dest, folder, fn)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                if not fn.endswith(".xml"):
                    shutil.copyfile(src, out)
                    continue
                text = open(src, encoding="utf-8").read()
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
                if folder.startswith("values"):
                    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
                    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
                else:
                    text = text.replace('"@id/', '"@+id/')
                with open(out, "w", encoding="utf-8") as f:
                    f.write(text)
        dirs.append(dest)
    return dirs


def styleable(m):
    seen = set()

    def attr(a):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        if name in seen:
            return ""
        seen.add(name)
        if name.startswith("android:"):
            return re.sub(r'\s+format="[^"]*"', "", a.group(0))
        return a.group(0)

    return re.sub(r"<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>", attr, m.group(0), flags=re.S)


def framework_ext():
    """android:lStar (API 31) is not in the API 29 framework apk; androidx.core's styleables name it."""
    root = os.path.join(target, "fw-ext")
    apk = os.path.join(target, "fw-ext.apk")
    os.makedirs(os.path.join(root, "res", "values"), exist_ok=True)
    with open(os.path.join(root, "res", "values", "public.xml"), "w") as f:
        f.write('<resources><attr name="lStar" format="float"/>'
                '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    with open(os.path.join(root, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(root, "AndroidManifest.xml"),
                    "-S", os.path.join(root, "res"), "-I", FRAMEWORK, "-F", apk], check=True)
    return apk


def packages(roots):
    names = []
    for _, root in roots:
        rtxt = os.path.join(root, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            m = re.search(r'package="([^"]+)"', open(os.path.join(root, "AndroidManifest.xml"), encoding="utf-8").read())
            if m and m.group(1) not in names:
                names.append(m.group(1))
    return names


def main():
    main_roots = list(aars(aar_dir))
    for _, root in main_roots:
        classes(root, os.path.join(target, "classes"))
    for _, root in aars(os.path.join(aar_dir, "test")):
        classes(root, os.path.join(target, "test-classes"))
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    r_dir = os.path.join(target, "generated-sources", "r")
    apk = os.path.join(target, "resources.apk")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest]
    app_res = os.path.join(base, "src", "main", "res")
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for d in rewrite_res(main_roots):
        cmd += ["-S", d]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--extra-packages", ":".join(packages(main_roots)), "-I", FRAMEWORK, "-I", framework_ext(),
            "-J", r_dir, "-F", apk]
    run = subprocess.run(cmd, capture_output=True, text=True)
    sys.stderr.write("".join(l for l in run.stderr.splitlines(True) if "ResourceType W" not in l))
    if run.returncode:
        sys.exit(run.returncode)
    cfg = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
                "android_custom_package=com.app.chromux\n")


main()
