"""The small manifest merge that Firebase needs (no Gradle here).
Usage: merge-manifest.py <app manifest> <out manifest> <aar manifest>...
Copies into the app's <application> Firebase's ComponentDiscoveryService with the union of the libraries'
component-registrar <meta-data>, and the libraries' application-level <meta-data>. aapt compiles the
result, so Robolectric's PackageManager sees them."""
import re, sys

app, out, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
text = open(app, encoding="utf-8").read()
registrars, meta = {}, {}
for m in libs:
    t = open(m, encoding="utf-8").read()
    t = re.sub(r"<!--.*?-->", "", t, flags=re.S)
    for s in re.finditer(r'<service[^>]*ComponentDiscoveryService.*?</service>', t, re.S):
        for md in re.finditer(r'<meta-data[^>]*?/>', s.group(0), re.S):
            name = re.search(r'android:name="([^"]+)"', md.group(0)).group(1)
            registrars[name] = md.group(0)
    app_level = re.sub(r'<(service|activity|receiver|provider|activity-alias)\b.*?</\1>', "", t, flags=re.S)
    for md in re.finditer(r'<meta-data[^>]*?/>', app_level, re.S):
        name = re.search(r'android:name="([^"]+)"', md.group(0))
        if name and name.group(1) not in meta and "${" not in md.group(0) \
                and not name.group(1).startswith("com.google.firebase.components:"):
            meta[name.group(1)] = md.group(0)
add = "".join("\n        " + " ".join(v.split()) for k, v in sorted(meta.items()) if k not in text)
if registrars:
    add += ('\n        <service android:name="com.google.firebase.components.ComponentDiscoveryService"'
            ' android:exported="false">'
            + "".join("\n            " + " ".join(v.split()) for _, v in sorted(registrars.items()))
            + "\n        </service>")
text = re.sub(r"(<application\b[^>]*?)(/>)", r"\1></application>", text, count=1, flags=re.S)
text = text.replace("</application>", add + "\n    </application>", 1)
open(out, "w", encoding="utf-8").write(text)
