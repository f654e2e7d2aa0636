#!/usr/bin/env bash
# Called by Maven in generate-sources, after the AARs were copied to target/aar/{main,test}.
# Unpacks each AAR's classes into target/classes (test AARs: target/test-classes), runs one aapt over the app's
# and all AARs' resources, compiles the libraries' R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T="$PWD/target"
rm -rf "$T/aar/x" "$T/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/r"

res=() packages=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/x/$name"
    classes="$T/classes"
    if [[ $aar == */aar/test/* ]]; then classes="$T/test-classes"; fi
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        unzip -qo "$jar" -d "$classes"
    done
    if [[ -d $dir/res ]]; then
        # Debian's aapt (API 29) rejects <id name="x"/> and the android:lStar attribute.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [[ -s $dir/R.txt ]]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# The merged manifest: the app's plus ui-test-manifest's ComponentActivity, which createComposeRule() starts.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
    src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
    -M "$T/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/r" -F "$T/melderen.ap_"
rm -rf "$T/r/com/melderen"  # the app's R is the committed src/main/java/com/melderen/R.java
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/melderen.ap_
android_merged_manifest=$T/AndroidManifest.xml
EOF
