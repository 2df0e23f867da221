#!/usr/bin/env python3
"""Unpacks each AAR in TARGET/aars: its classes.jar and libs/*.jar into TARGET/classes (this
module's jar), its res/ and R.txt into TARGET/aar-res/NAME/, and its package into TARGET/aar-packages.txt."""
import io, os, re, sys, zipfile

target = sys.argv[1]
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)
packages = []
for name in sorted(os.listdir(os.path.join(target, "aars"))):
    if not name.endswith(".aar"):
        continue
    base = name[:-4]
    with zipfile.ZipFile(os.path.join(target, "aars", name)) as aar:
        for entry in aar.namelist():
            if entry == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", entry):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    for e in jar.infolist():
                        if e.is_dir() or e.filename.upper().startswith("META-INF/MANIFEST"):
                            continue
                        out = os.path.join(classes, e.filename)
                        os.makedirs(os.path.dirname(out), exist_ok=True)
                        with open(out, "wb") as f:
                            f.write(jar.read(e))
            elif entry.startswith("res/") and not entry.endswith("/"):
                out = os.path.join(target, "aar-res", base, entry)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, "wb") as f:
                    f.write(aar.read(entry))
            elif entry == "R.txt":
                out = os.path.join(target, "aar-res", base, "R.txt")
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, "wb") as f:
                    f.write(aar.read(entry))
            elif entry == "AndroidManifest.xml":
                m = re.search(rb'package="([^"]+)"', aar.read(entry))
                if m:
                    packages.append((base, m.group(1).decode()))
with open(os.path.join(target, "aar-packages.txt"), "w") as f:
    for base, pkg in packages:
        f.write(f"{base} {pkg}\n")
