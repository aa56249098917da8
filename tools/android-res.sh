#!/usr/bin/env bash
# The Android part of the build that Maven has no plugin for (run by pom.xml in generate-sources).
# maven-dependency-plugin has copied every AAR to target/aar-files; each is unpacked under
# target/aars/<artifact>-<version>/, and from each:
# classes.jar and libs/*.jar go to target/classes (on every class path), res/ to aapt, assets/ to the
# APK. aapt (Debian's, against its framework-res.apk) writes R.java with final ids for the app, each
# library package and `ui`, and the resource APK target/resources.ap_. Robolectric finds the manifest
# and that APK through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
T=target
mkdir -p $T/classes/com/android/tools $T/generated-sources/r $T/assets $T/aars
res=(-S src/main/res)
pkgs=ui
for a in $T/aar-files/*.aar; do
    d=$T/aars/$(basename "$a" .aar)/
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    if [ ! -e "$d.unpacked" ]; then
        for j in "$d"classes.jar "$d"libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $T/classes
        done
        # aapt v1 can't read these two forms of newer AARs (shared/inventory/G.md section 2)
        if [ -d "$d"res ]; then
            find "$d"res -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' {} +
        fi
        [ -d "$d"assets ] && cp -r "$d"assets/. $T/assets/
        touch "$d.unpacked"
    fi
    if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
        res+=(-S "${d}res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)"
    fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets \
    --auto-add-overlay --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.dravedex.imageking
PROPS
