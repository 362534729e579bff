#!/usr/bin/env python3
"""Build step: copies android-all's Context and ContextWrapper classes into the compile output with
their two hidden members getUser() and getUserId() renamed, so javac sees the public SDK, where
those members do not exist, and the app's own getUser()/getUserId() keep their names. The copies
are deleted again before the tests run (pom.xml, hide-context-cleanup); at run time the real
classes are used.

Usage: hide-context-members.py ANDROID_ALL_JAR CLASSES_DIR
"""
import os
import sys
import zipfile

# A CONSTANT_Utf8 entry is tag 1, a two-byte length, then the bytes; renaming keeps the length.
RENAMES = [(b"getUser", b"getUse_"), (b"getUserId", b"getUserI_")]

jar, out = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(jar) as z:
    for name in ("android/content/Context.class", "android/content/ContextWrapper.class"):
        data = z.read(name)
        for old, new in RENAMES:
            prefix = b"\x01" + len(old).to_bytes(2, "big")
            data = data.replace(prefix + old, prefix + new)
        target = os.path.join(out, name)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, "wb") as f:
            f.write(data)
