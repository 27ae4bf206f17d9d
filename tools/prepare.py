#!/usr/bin/env python3
"""Prepares the build before Maven runs (tools/build.sh calls it).

Maven puts no AAR on a class path. For every AAR that pom.xml pins (dependencyManagement, type aar):
1. fetch it once into the local repository (a throwaway POM under target/aars, resolved by Maven);
2. put its classes.jar (with libs/*.jar merged in) beside it as <artifact>-<version>.jar, marked as
   installed locally, so that the pom's plain dependencies find it;
3. unpack its res/ for aapt, with the three changes aapt 1 needs.
Then Debian's aapt merges src/main/res with the AARs' res, writes R for the app and for every AAR
package, and the resources APK that Robolectric loads (src/test/resources/.../test_config.properties).
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
R_DIR = os.path.join(TARGET, "generated-sources", "aapt")
APK = os.path.join(TARGET, "resources.ap_")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NS = {"m": "http://maven.apache.org/POM/4.0.0"}
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"


def local_repository():
    out = subprocess.run(["mvn", "-B", "-q", "help:evaluate", "-Dexpression=settings.localRepository",
                          "-DforceStdout"], cwd=AARS, capture_output=True, text=True, check=True).stdout
    return re.sub(r"\x1b\[[0-9;]*m", "", out).strip().splitlines()[-1]


def pinned_aars():
    pom = ET.parse(os.path.join(ROOT, "pom.xml")).getroot()
    found = []
    for dep in pom.findall("m:dependencyManagement/m:dependencies/m:dependency", NS):
        if dep.findtext("m:type", "", NS) == "aar":
            found.append(tuple(dep.findtext("m:" + key, "", NS) for key in ("groupId", "artifactId", "version")))
    return found


def fetch(aars, repo):
    missing = [a for a in aars if not os.path.exists(artifact(repo, a, "aar"))]
    if not missing:
        return
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>"
        "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        for g, a, v in missing)
    with open(os.path.join(AARS, "pom.xml"), "w") as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                "<groupId>local</groupId><artifactId>aars</artifactId><version>1</version>"
                f"<dependencies>{deps}</dependencies></project>")
    subprocess.run(["mvn", "-B", "-q", "dependency:resolve"], cwd=AARS, check=True)


def artifact(repo, coords, ext):
    g, a, v = coords
    return os.path.join(repo, *g.split("."), a, v, f"{a}-{v}.{ext}")


def install_classes(repo, coords, aar):
    """Writes the AAR's classes (and libs/*.jar) as the artifact's jar, marked as installed locally."""
    jar = artifact(repo, coords, "jar")
    if not os.path.exists(jar):
        seen = set()
        with zipfile.ZipFile(jar + ".tmp", "w", zipfile.ZIP_DEFLATED) as out:
            inner = [n for n in aar.namelist() if n == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", n)]
            for name in inner:
                with zipfile.ZipFile(aar.open(name)) as part:
                    for entry in part.infolist():
                        if entry.filename not in seen and not entry.filename.upper().startswith("META-INF/MANIFEST"):
                            seen.add(entry.filename)
                            out.writestr(entry, part.read(entry))
        os.replace(jar + ".tmp", jar)
    folder = os.path.dirname(jar)
    for name in os.listdir(folder):
        if name.endswith(".jar.lastUpdated"):
            os.remove(os.path.join(folder, name))
    marks = os.path.join(folder, "_remote.repositories")
    line = os.path.basename(jar) + ">="
    text = open(marks).read() if os.path.exists(marks) else ""
    if line not in text.splitlines():
        with open(marks, "a") as f:
            f.write(line + "\n")


def unpack_res(coords, aar):
    """Unpacks res/ into target/aars/<artifact>; returns (res folder, package) or None."""
    names = [n for n in aar.namelist() if n.startswith("res/") and not n.endswith("/")]
    if not names:
        return None
    package = ET.fromstring(aar.read("AndroidManifest.xml")).get("package")
    base = os.path.join(AARS, "%s-%s" % coords[:2])
    shutil.rmtree(base, ignore_errors=True)
    for name in names:
        data = aar.read(name)
        if name.endswith(".xml") and "/values" in name:
            text = data.decode("utf-8")
            text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
            text = re.sub(r"<attr name=\"android:lStar\"\s*/>", "", text)
            data = text.encode("utf-8")
        path = os.path.join(base, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(data)
    return os.path.join(base, "res"), package


def run_aapt(libraries):
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    packages = sorted({p for _, p in libraries if p != "de.peltetro.physician"})
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M",
               os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
               "-S", os.path.join(ROOT, "src", "main", "res")]
    for res, _ in libraries:
        command += ["-S", res]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    command += ["--extra-packages", ":".join(packages), "-J", R_DIR, "-F", APK]
    subprocess.run(command, check=True)


def main():
    os.makedirs(AARS, exist_ok=True)
    if not os.path.exists(os.path.join(AARS, "pom.xml")):
        with open(os.path.join(AARS, "pom.xml"), "w") as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                    "<groupId>local</groupId><artifactId>aars</artifactId><version>1</version></project>")
    repo = local_repository()
    aars = pinned_aars()
    fetch(aars, repo)
    libraries = []
    for coords in aars:
        with zipfile.ZipFile(artifact(repo, coords, "aar")) as aar:
            install_classes(repo, coords, aar)
            unpacked = unpack_res(coords, aar)
        if unpacked:
            libraries.append(unpacked)
    run_aapt(libraries)


if __name__ == "__main__":
    sys.exit(main())
