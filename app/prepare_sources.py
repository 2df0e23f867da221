#!/usr/bin/env python3
"""Build step of the app module (generate-sources).

1. Links every source file under src/main/java into TARGET/src, less those that build-left-out.txt
   names, so that a left-out file is invisible to both compilers, and the stand-ins under stubs/.
2. Merges src/main/res with the res of the Android libraries (the app's resources win) into
   TARGET/merged-res, mending what Debian's old aapt and its API 29 framework-res can't read:
   <macro> (inlined), <id name=".."/>, an attr given a format twice (hoisted once), android attrs
   and @android: values newer than API 29, -v30 and newer folders, dimens like 30% and @id/x
   references made before x is declared.
3. Runs aapt: R.java for the app package and the other R packages the code imports, and for every
   library package an R with the symbols of its R.txt; and TARGET/resources.ap_ with the test_config.properties that Robolectric reads.
usage: prepare_sources.py ROOT TARGET LIBS_TARGET
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

ROOT, TARGET, LIBS = (os.path.abspath(a) for a in sys.argv[1:4])
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.dradenia.locus.core"
# R packages that the code imports besides the app's own (they share the app's resources)
EXTRA_PACKAGES = ["com.dradenia.locus.core.gis", "com.dradenia.android.library.core",
                  "com.dradenia.android.sensors", "com.dradenia.android.library.weather",
                  "com.dradenia.android.library.ntrip", "com.dradenia.android.library.licenseDradenia",
                  "com.dradenia.locus.feature.stabilizedGps", "com.dradenia.android.wsLibrary",
                  "com.dradenia.android.library.locusStore", "com.dradenia.android.library.accountService"]
ANDROID_NS = "http://schemas.android.com/apk/res/android"
ET.register_namespace("android", ANDROID_NS)
ET.register_namespace("app", "http://schemas.android.com/apk/res-auto")
ET.register_namespace("tools", "http://schemas.android.com/tools")
ET.register_namespace("aapt", "http://schemas.android.com/aapt")


def link_sources():
    left_out = set()
    path = os.path.join(ROOT, "build-left-out.txt")
    if os.path.exists(path):
        for line in open(path, encoding="utf-8"):
            line = line.strip()
            if line and not line.startswith("#"):
                left_out.add(line)
    src = os.path.join(ROOT, "src/main/java")
    dst = os.path.join(TARGET, "src")
    shutil.rmtree(dst, ignore_errors=True)
    count = 0
    for d, _, files in os.walk(src):
        for f in files:
            if not f.endswith((".kt", ".java")):
                continue
            rel = os.path.relpath(os.path.join(d, f), ROOT)
            if rel in left_out:
                continue
            out = os.path.join(dst, os.path.relpath(os.path.join(d, f), src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            os.symlink(os.path.join(d, f), out)
            count += 1
    # the stand-ins for outside code that can't be had (stubs/) are compiled with the app
    stubs = os.path.join(ROOT, "stubs")
    for d, _, files in os.walk(stubs):
        for f in files:
            if f.endswith((".kt", ".java")):
                out = os.path.join(dst, os.path.relpath(os.path.join(d, f), stubs))
                os.makedirs(os.path.dirname(out), exist_ok=True)
                os.symlink(os.path.join(d, f), out)
    print(f"prepare_sources: {count} source files in the build, {len(left_out)} left out")


def framework_names():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+)", out))


FW = framework_names()


def version_of(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def fw_ok(value):
    """False where value names an @android: or ?android: resource that API 29 lacks."""
    for m in re.finditer(r"[@?]\+?android:([a-z]+/)?([A-Za-z0-9_.]+)", value or ""):
        typ = m.group(1)[:-1] if m.group(1) else "attr"
        if f"{typ}/{m.group(2)}" not in FW:
            return False
    return True


def android_attr_ok(name):
    return not name.startswith("android:") or f"attr/{name[8:]}" in FW


AAPT_ATTR = "{http://schemas.android.com/aapt}attr"


def extract_inline(root, out_dir, folder, base):
    """Moves each inline <aapt:attr> resource into a file of its own, as aapt2 would."""
    n = 0
    for parent in list(root.iter()):
        for child in list(parent):
            if child.tag != AAPT_ATTR or not len(child):
                continue
            inner = child[0]
            extract_inline(inner, out_dir, folder, f"{base}_{n}")
            typ = "animator" if inner.tag in ("objectAnimator", "set", "animator", "propertyValuesHolder") \
                else "drawable"
            name = f"{base}__{n}"
            n += 1
            qual = folder.split("-", 1)[1] if "-" in folder else ""
            tdir = os.path.join(out_dir, typ + ("-" + qual if qual else ""))
            os.makedirs(tdir, exist_ok=True)
            clean_xml(inner)
            ET.ElementTree(inner).write(os.path.join(tdir, name + ".xml"), encoding="utf-8",
                                        xml_declaration=True)
            attr = child.get("name")
            key = "{%s}%s" % (ANDROID_NS, attr[8:]) if attr.startswith("android:") else attr
            parent.attrib[key] = f"@{typ}/{name}"
            parent.remove(child)


def clean_xml(root):
    """Mends a library layout/drawable/xml file for aapt: drops newer android: attributes and
    makes @id/ references declaring."""
    for el in root.iter():
        for k in list(el.attrib):
            if k.startswith("{%s}" % ANDROID_NS) and f"attr/{k.split('}')[1]}" not in FW:
                del el.attrib[k]
            elif not fw_ok(el.attrib[k]):
                del el.attrib[k]
            elif el.attrib[k].startswith("@id/"):
                el.attrib[k] = "@+id/" + el.attrib[k][4:]


def merge_resources():
    out_dir = os.path.join(TARGET, "merged-res")
    shutil.rmtree(out_dir, ignore_errors=True)
    res_dirs = [(True, os.path.join(ROOT, "src/main/res"))]
    aar_res = os.path.join(LIBS, "aar-res")
    if os.path.isdir(aar_res):
        for name in sorted(os.listdir(aar_res)):
            if os.path.isdir(os.path.join(aar_res, name, "res")):
                res_dirs.append((False, os.path.join(aar_res, name, "res")))
    values = {}      # folder -> {(type, name): element}
    attrs = {}       # attr name -> element with its format (hoisted to values/)
    macros = {}
    folders = []
    for is_app, res in res_dirs:
        if not os.path.isdir(res):
            continue
        for folder in sorted(os.listdir(res)):
            if version_of(folder) < 30:
                folders.append((is_app, os.path.join(res, folder), folder))
    for is_app, fdir, folder in folders:
        if folder.startswith("values"):
            for f in sorted(os.listdir(fdir)):
                read_values(os.path.join(fdir, f), folder, values, attrs, macros, is_app)
    files_seen = set()
    for is_app, fdir, folder in folders:
        if folder.startswith("values"):
            continue
        for f in sorted(os.listdir(fdir)):
            path = os.path.join(fdir, f)
            key = (folder, f.split(".")[0])
            if key in files_seen:
                continue
            files_seen.add(key)
            os.makedirs(os.path.join(out_dir, folder), exist_ok=True)
            if f.endswith(".xml") and not is_app:
                try:
                    root = ET.fromstring(open(path, encoding="utf-8").read())
                except ET.ParseError:
                    shutil.copyfile(path, os.path.join(out_dir, folder, f))
                    continue
                inline_macros(root, macros)
                extract_inline(root, out_dir, folder, f.split(".")[0])
                clean_xml(root)
                ET.ElementTree(root).write(os.path.join(out_dir, folder, f), encoding="utf-8",
                                           xml_declaration=True)
            else:
                shutil.copyfile(path, os.path.join(out_dir, folder, f))
    # hoisted attrs go to the default values folder
    base = values.setdefault("values", {})
    for name, el in attrs.items():
        base[("attr", name)] = el
    for folder, items in values.items():
        root = ET.Element("resources")
        for el in items.values():
            inline_macros(el, macros)
            root.append(el)
        os.makedirs(os.path.join(out_dir, folder), exist_ok=True)
        ET.ElementTree(root).write(os.path.join(out_dir, folder, "values.xml"), encoding="utf-8",
                                   xml_declaration=True)
    return out_dir


def inline_macros(el, macros):
    for _ in range(3):
        expand_macros(el, macros)


def expand_macros(el, macros):
    for e in el.iter():
        if e.text and "@macro/" in e.text:
            e.text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), e.text)
        for k, v in e.attrib.items():
            if "@macro/" in v:
                e.attrib[k] = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), v)


def hoist_attr(a, attrs):
    """Keeps the first definition of an attr with its format at top level; leaves a bare ref."""
    name = a.get("name")
    if name.startswith("android:"):
        for k in list(a.attrib):
            if k != "name":
                del a.attrib[k]
        return
    if ("format" in a.attrib or len(a)) and name not in attrs:
        attrs[name] = ET.Element("attr", dict(a.attrib))
        for c in a:
            attrs[name].append(c)
    elif name not in attrs:
        attrs.setdefault(name, ET.Element("attr", {"name": name}))
    for k in list(a.attrib):
        if k != "name":
            del a.attrib[k]
    for c in list(a):
        a.remove(c)


def read_values(path, folder, values, attrs, macros, is_app):
    try:
        root = ET.parse(path).getroot()
    except ET.ParseError:
        return
    items = values.setdefault(folder, {})
    for el in list(root):
        if not isinstance(el.tag, str):
            continue
        tag = el.tag
        name = el.get("name")
        if tag in ("public", "eat-comment", "skip", "java-symbol", "add-resource") or name is None:
            continue
        if tag == "macro":
            macros.setdefault(name, (el.text or "").strip())
            continue
        if tag == "id":
            el = ET.Element("item", {"type": "id", "name": name})
            tag = "item"
        typ = el.get("type") if tag == "item" else tag
        if typ in ("string-array", "integer-array"):
            typ = "array"
        if typ == "attr":
            hoist_attr(el, attrs)
            continue
        if typ == "declare-styleable":
            for a in list(el):
                if isinstance(a.tag, str) and a.tag == "attr":
                    if not android_attr_ok(a.get("name")):
                        el.remove(a)
                    else:
                        hoist_attr(a, attrs)
        if typ == "style":
            if not fw_ok(el.get("parent", "")):
                el.attrib.pop("parent")
            for it in list(el):
                if not android_attr_ok(it.get("name", "")) or not fw_ok(it.text):
                    el.remove(it)
        elif not fw_ok(el.text) and not is_app:
            continue
        if tag == "dimen" and (el.text or "").strip().endswith("%"):
            value = float(el.text.strip()[:-1]) / 100
            el = ET.Element("item", {"type": "dimen", "name": name, "format": "float"})
            el.text = str(value)
        if (typ, name) not in items:
            items[(typ, name)] = el


def run_aapt(res_dir):
    gen = os.path.join(TARGET, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-S", res_dir,
           "-I", FRAMEWORK, "-J", gen, "-F", apk, "--extra-packages", ":".join(EXTRA_PACKAGES),
           "--output-text-symbols", TARGET]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("prepare_sources: aapt failed")
    write_library_r(gen)
    conf = os.path.join(TARGET, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(conf), exist_ok=True)
    with open(conf, "w") as f:
        f.write(f"android_merged_manifest={os.path.join(ROOT, 'src/main/AndroidManifest.xml')}\n")
        f.write(f"android_resource_apk={apk}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


def read_symbols(path):
    """R.txt rows: {(type, name): (java type, value)}"""
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out


def write_library_r(gen):
    """R of each library package: the symbols of the library's own R.txt, with the app's values
    (the library classes read them at run time)."""
    app = read_symbols(os.path.join(TARGET, "R.txt"))
    pk = os.path.join(LIBS, "aar-packages.txt")
    if not os.path.exists(pk):
        return
    done = set([APP_PACKAGE] + EXTRA_PACKAGES)
    for line in open(pk):
        base, package = line.split()
        rtxt = os.path.join(LIBS, "aar-res", base, "R.txt")
        if package in done or not os.path.exists(rtxt):
            continue
        done.add(package)
        by_type = {}
        for (typ, name) in read_symbols(rtxt):
            if (typ, name) in app:
                by_type.setdefault(typ, []).append((name,) + app[(typ, name)])
            elif typ == "styleable" and (typ, name.replace("_android_", "_", 1)) in app:
                # an android: attribute newer than API 29 (android:lStar) was dropped: the index
                # of the library's own attribute of that name stands in
                by_type.setdefault(typ, []).append((name,) + app[(typ, name.replace("_android_", "_", 1))])
        out = os.path.join(gen, package.replace(".", "/"), "R.java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w", encoding="utf-8") as f:
            f.write(f"package {package};\n\npublic final class R {{\n")
            for typ in sorted(by_type):
                f.write(f"    public static final class {typ} {{\n")
                for name, jtype, value in sorted(by_type[typ]):
                    f.write(f"        public static {jtype} {name} = {value};\n")
                f.write("    }\n")
            f.write("}\n")


link_sources()
run_aapt(merge_resources())
