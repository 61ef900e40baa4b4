#!/usr/bin/env bash
# Build step run by Maven at generate-sources (pom.xml, exec-maven-plugin): Maven puts no AAR on a
# class path and knows no Android resources, so this script
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test} and puts their
#     classes (classes.jar and libs/*.jar) into target/classes, test-only AARs into
#     target/test-classes;
#  2. links the app's resources with every AAR's resources through Debian's aapt (v1), writing
#     R.java for com.gallero.bibliacore and the resource apk that Robolectric loads;
#  3. writes an R for each library package whose nested classes extend the app's, so that library
#     code finds its resource ids, and Robolectric's test_config.properties.
set -euo pipefail

target=$1
project=$(cd "$target/.." && pwd)
app_package=com.gallero.bibliacore
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar/unpacked
gen=$target/generated-sources/r
classes=$target/classes
test_classes=$target/test-classes

rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$classes" "$test_classes"

unpack() { # aar, class output directory
    local aar=$1 out=$2 dir
    dir=$unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    return 0
}

res_dirs=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$classes"
    res=$unpacked/$(basename "$aar" .aar)/res
    [ -d "$res" ] && res_dirs+=("$res")
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$test_classes"
done

# aapt v1 rejects some things that aapt2 wrote into the AARs; fixed on the unpacked copies.
for res in "${res_dirs[@]}"; do
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
done

s_args=(-S "$project/src/main/res")
for res in "${res_dirs[@]}"; do s_args+=(-S "$res"); done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$project/src/main/AndroidManifest.xml" "${s_args[@]}" \
    -A "$project/src/main/assets" -I "$framework" \
    -J "$gen" --custom-package "$app_package" \
    -F "$target/resources.ap_"

# Nested classes of the app's R are made open, so each library's R can extend them.
app_r=$gen/${app_package//.//}/R.java
sed -i 's/public static final class /public static class /' "$app_r"
nested=$(grep -o 'public static class [a-z_]*' "$app_r" | awk '{print $4}')

for res in "${res_dirs[@]}"; do
    aar_dir=${res%/res}
    package=$(grep -o 'package="[^"]*"' "$aar_dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && [ "$package" != "$app_package" ] || continue
    file=$gen/${package//.//}/R.java
    [ -f "$file" ] && continue
    mkdir -p "$(dirname "$file")"
    {
        echo "package $package;"
        echo "public final class R {"
        for n in $nested; do
            echo "    public static final class $n extends $app_package.R.$n {}"
        done
        echo "}"
    } > "$file"
done

mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_custom_package=$app_package
EOF
