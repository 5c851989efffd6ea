#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: declares the ids that only layouts declare, and pins every resource that src/main/res defines to its
value in the first commit's R.java, so that aapt's table and the ids in the code agree."""
import os
import re
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/co/kr/ixmenex/frnz/R.java")
OUT = os.path.join(RES, "values/public.xml")

ids, kind = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

defined, layout_ids = {}, []
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool",
              "integer": "integer", "style": "style", "array": "array", "string-array": "array",
              "integer-array": "array", "attr": "attr", "plurals": "plurals"}
for folder in sorted(os.listdir(RES)):
    base = folder.split("-")[0]
    path = os.path.join(RES, folder)
    for name in sorted(os.listdir(path)):
        text = open(os.path.join(path, name), encoding="utf-8", errors="replace").read()
        if base == "values":
            if name == "public.xml":
                continue
            for tag, attr_name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([\w.]+)\"", text):
                if tag == "item":
                    m = re.search(r"<item\s[^>]*name=\"%s\"[^>]*type=\"(\w+)\"|<item\s[^>]*type=\"(\w+)\"[^>]*name=\"%s\""
                                  % (re.escape(attr_name), re.escape(attr_name)), text)
                    if m:
                        defined[(m.group(1) or m.group(2), attr_name)] = attr_name
                elif tag in VALUE_TAGS and not attr_name.startswith("android:"):
                    defined[(VALUE_TAGS[tag], attr_name.replace(".", "_"))] = attr_name
        else:
            defined[(base, name.split(".")[0])] = name.split(".")[0]
        for new_id in re.findall(r"@\+id/(\w+)", text):
            if ("id", new_id) not in defined:
                layout_ids.append(new_id)
                defined[("id", new_id)] = new_id

missing = sorted(d for d in defined if d not in ids)
if missing:
    sys.exit("resources with no value in R.java: %s" % missing)
lines = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- written by .ci/public.py from R.java -->", "<resources>"]
# aapt1 pins an id only where a values file declares it, so ids that only layouts declare are declared here
lines += ['\t<item type="id" name="%s" />' % name for name in sorted(set(layout_ids))]
for key in sorted(defined, key=lambda d: ids[d]):
    lines.append('\t<public type="%s" name="%s" id="0x%08x" />' % (key[0], defined[key], ids[key]))
lines.append("</resources>")
os.makedirs(os.path.dirname(OUT), exist_ok=True)
with open(OUT, "w", encoding="utf-8") as f:
    f.write("\n".join(lines) + "\n")
