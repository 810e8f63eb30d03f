#!/usr/bin/env python3
"""Build step run by the pom (generate-sources): makes the AARs usable by a plain Maven build.

target/aar/main/*.aar (copied by the dependency plugin) are unpacked; each classes.jar and
libs/*.jar goes into target/classes (target/aar/test/*.aar into target/test-classes), so javac and
the tests see them. The library res/ is copied with three rewrites that Debian's aapt (v1) needs,
then `aapt package` links src/main/res first and the libraries after it, writing R.java for the app
and for every AAR package, and a resource APK that Robolectric loads through
com/android/tools/test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "target")
root = os.path.dirname(target)
aars = os.path.join(target, "aar")
framework = "/usr/share/android-framework-res/framework-res.apk"


def unpack_classes(jar, into):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") and not name.endswith("module-info.class"):
                z.extract(name, into)


def rewrite_res(src, dst):
    """aapt v1 wants <item type="id">, no format on android: attrs in a styleable, and @+id/ refs."""
    shutil.copytree(src, dst)
    for folder in os.listdir(dst):
        for f in os.listdir(os.path.join(dst, folder)):
            path = os.path.join(dst, folder, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            new = text
            if folder.startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', new)
                new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', new)
            elif folder.startswith(("layout", "xml")):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def unpack(kind, classes_dir):
    res, packages = [], []
    folder = os.path.join(aars, kind)
    for aar in sorted(os.listdir(folder)):
        if not aar.endswith(".aar"):
            continue
        out = os.path.join(aars, "unpacked", aar[:-4])
        if not os.path.exists(os.path.join(out, ".done")):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                z.extractall(out)
            libs = os.path.join(out, "libs")
            jars = ["libs/" + j for j in os.listdir(libs)] if os.path.isdir(libs) else []
            for jar in ["classes.jar"] + jars:
                if os.path.exists(os.path.join(out, jar)):
                    unpack_classes(os.path.join(out, jar), classes_dir)
            if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
                rewrite_res(os.path.join(out, "res"), os.path.join(out, "res-aapt"))
            open(os.path.join(out, ".done"), "w").close()
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(out, "res-aapt")):
            res.append(os.path.join(out, "res-aapt"))
    return res, packages


def main():
    res, packages = unpack("main", os.path.join(target, "classes"))
    unpack("test", os.path.join(target, "test-classes"))
    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(aars, "resources.ap_")
    manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
    assets = os.path.join(root, "src", "main", "assets")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", framework,
           "-S", os.path.join(root, "src", "main", "res")]
    for r in res:
        cmd += ["-S", r]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "-F", apk, "--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n"
                "android_custom_package=com.bridarix.ladybird\n" % (manifest, assets, apk))


main()
