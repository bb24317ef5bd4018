#!/usr/bin/env python3
"""The Android part of the Maven build (run by exec-maven-plugin in generate-sources).

Usage: android_build.py OUTDIR
- unpacks each AAR's classes.jar and libs/*.jar into OUTDIR/classes (test-only AARs into OUTDIR/test-classes);
- compiles the AARs' and src/main/res's resources with Debian's aapt2 and links them into OUTDIR/resources.ap_;
- writes the R class of the SDK and of each AAR package (ids of the one link) and compiles them into OUTDIR/classes;
- writes Robolectric's com/android/tools/test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import threading
import zipfile
from concurrent.futures import ThreadPoolExecutor

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.abspath(sys.argv[1])
AARS, FLAT, GEN = f"{OUT}/aar", f"{OUT}/flat", f"{OUT}/gen"
SDK_PACKAGE = "app.quabeza.sdk"
UNPACKING = threading.Lock()


def run(*cmd):
    subprocess.run(cmd, check=True)


def package_of(manifest):
    with open(manifest, encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def expand_macros(res):
    """aapt2 from Debian does not know <macro>: put each macro's value in place of its references."""
    files = glob.glob(f"{res}/**/*.xml", recursive=True)
    macros = {}
    for path in files:
        with open(path, encoding="utf-8") as f:
            text = f.read()
        if "<macro" in text:
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
            with open(path, "w", encoding="utf-8") as f:
                f.write(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text))
    if not macros:
        return
    for path in files:
        with open(path, encoding="utf-8") as f:
            text = f.read()
        if "@macro/" in text:
            while "@macro/" in text:
                text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)


def unpack_aar(aar, test_only):
    name = os.path.basename(aar)[:-4]
    target = f"{AARS}/{name}"
    classes = f"{OUT}/test-classes" if test_only else f"{OUT}/classes"
    with zipfile.ZipFile(aar) as z:
        z.extractall(target)
    for jar in [f"{target}/classes.jar"] + glob.glob(f"{target}/libs/*.jar"):
        if os.path.exists(jar):
            with UNPACKING, zipfile.ZipFile(jar) as z:
                z.extractall(classes)
    if os.path.isdir(f"{target}/res") and os.listdir(f"{target}/res"):
        expand_macros(f"{target}/res")
        run("aapt2", "compile", "--dir", f"{target}/res", "-o", f"{FLAT}/{name}.zip")


def prepare_aars():
    stamp = f"{AARS}/.done"
    if os.path.exists(stamp):
        return
    shutil.rmtree(AARS, ignore_errors=True)
    os.makedirs(FLAT, exist_ok=True)
    main = {os.path.basename(p) for p in glob.glob(f"{OUT}/aars/main/*.aar")}
    with ThreadPoolExecutor(2) as pool:
        for _ in pool.map(lambda a: unpack_aar(a, os.path.basename(a) not in main),
                          sorted(glob.glob(f"{OUT}/aars/all/*.aar"))):
            pass
    open(stamp, "w").close()


def merged_manifest():
    """The SDK's manifest, with the application entries of the example host app's manifest and the
    application id filled in as a manifest merger would, for aapt2 and Robolectric."""
    with open(f"{ROOT}/src/main/AndroidManifest.xml", encoding="utf-8") as f:
        text = f.read()
    example = f"{ROOT}/example/AndroidManifest.xml"
    if os.path.exists(example):
        with open(example, encoding="utf-8") as f:
            entries = re.search(r"<application[^>]*>(.*)</application>", f.read(), re.S).group(1)
        text = re.sub(r"<application([^>]*)/>", r"<application\1></application>", text)
        text = text.replace("</application>", entries + "</application>")
    text = text.replace("${applicationId}", SDK_PACKAGE)
    path = f"{OUT}/AndroidManifest.xml"
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)
    return path


def symbols(path):
    """R.txt lines keyed by (type, name)."""
    table = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_r(package, entries, final):
    by_type = {}
    for kind, name in entries:
        if (kind, name) in final:
            by_type.setdefault(kind, []).append((name, *final[(kind, name)]))
    lines = [f"package {package};", "public final class R {"]
    for kind in sorted(by_type):
        lines.append(f"  public static final class {kind} {{")
        for name, java_type, value in sorted(by_type[kind]):
            value = value.replace("{", "new int[] {") if java_type == "int[]" else value
            lines.append(f"    public static final {java_type} {name} = {value};")
        lines.append("  }")
    lines.append("}")
    folder = f"{GEN}/{package.replace('.', '/')}"
    os.makedirs(folder, exist_ok=True)
    with open(f"{folder}/R.java", "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def link_resources():
    inputs = [f"{ROOT}/src/main/AndroidManifest.xml", f"{ROOT}/example/AndroidManifest.xml"]
    inputs += glob.glob(f"{ROOT}/src/main/res/**/*", recursive=True)
    apk, stamp = f"{OUT}/resources.ap_", f"{OUT}/.linked"
    if os.path.exists(stamp) and all(os.path.getmtime(p) < os.path.getmtime(stamp) for p in inputs if os.path.exists(p)):
        return
    if os.path.exists(stamp):
        os.remove(stamp)
    shutil.rmtree(GEN, ignore_errors=True)
    own = f"{FLAT}/own"
    shutil.rmtree(own, ignore_errors=True)
    os.makedirs(own)
    if glob.glob(f"{ROOT}/src/main/res/*/*"):
        run("aapt2", "compile", "--dir", f"{ROOT}/src/main/res", "-o", f"{own}/res.zip")
    flats = []
    for lib in sorted(glob.glob(f"{FLAT}/*.zip")) + glob.glob(f"{own}/*.zip"):
        flats += ["-R", lib]
    run("aapt2", "link", "-I", f"{OUT}/aars/android-all-res.jar", "--manifest", merged_manifest(),
        "--auto-add-overlay", "--min-sdk-version", "24", "-o", apk, "--java", GEN,
        "--custom-package", SDK_PACKAGE, "--output-text-symbols", f"{OUT}/R.txt", *flats)
    final = symbols(f"{OUT}/R.txt")
    libraries = {}
    for r_txt in glob.glob(f"{AARS}/*/R.txt"):
        package = package_of(os.path.join(os.path.dirname(r_txt), "AndroidManifest.xml"))
        if package != SDK_PACKAGE:
            libraries.setdefault(package, set()).update(symbols(r_txt))
    for package, entries in libraries.items():
        write_r(package, entries, final)
    sources = glob.glob(f"{GEN}/**/*.java", recursive=True)
    with open(f"{OUT}/r-sources.txt", "w", encoding="utf-8") as f:
        f.write("\n".join(sources))
    run("javac", "-nowarn", "-encoding", "UTF-8", "-d", f"{OUT}/classes", f"@{OUT}/r-sources.txt")
    open(stamp, "w").close()


def write_test_config():
    folder = f"{OUT}/test-classes/com/android/tools"
    os.makedirs(folder, exist_ok=True)
    with open(f"{folder}/test_config.properties", "w", encoding="utf-8") as f:
        f.write(f"android_merged_manifest={OUT}/AndroidManifest.xml\n"
                f"android_resource_apk={OUT}/resources.ap_\n"
                f"android_custom_package={SDK_PACKAGE}\n")


os.makedirs(f"{OUT}/classes", exist_ok=True)
prepare_aars()
link_resources()
write_test_config()
