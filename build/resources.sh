#!/bin/bash
# Unpacks the AARs and the PullToRefresh apklib that Maven copied, makes the asset databases from
# their SQL, and runs Debian's aapt over the manifest, the app's res, the libraries' res and the
# assets: R.java for the app and each library, and the resource apk that Robolectric loads. It
# also makes the signed update APKs that the stub server can serve (target/update-apk).
set -euo pipefail
base=$1
target=$2
framework=$3

work=$target/aar
rm -rf "$work" "$target/pulltorefresh" "$target/assets" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-aar-classes" "$target/assets" "$target/generated-sources/r"

res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    dest=$target/classes
    case $name in monitor-*) dest=$target/test-aar-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt1 rejects three forms that aapt2-era libraries use
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

unzip -q -o "$target/apklib/pulltorefresh.apklib" -d "$target/pulltorefresh"
res_dirs=(-S "$target/pulltorefresh/res" "${res_dirs[@]}")
packages+=(com.handmark.pulltorefresh.library)

[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
# fonts/kt.ttf: a CJK-capable font from Debian's fonts-droid-fallback
mkdir -p "$target/assets/fonts"
cp /usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf "$target/assets/fonts/kt.ttf"
for sql in "$base"/src/main/sql/*.sql; do
    [ -f "$sql" ] || continue
    db=$target/assets/$(basename "$sql" .sql)
    rm -f "$db"
    sqlite3 "$db" < "$sql"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$target/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

# The app's next release for the stub update host (-Dstub.apk): stubs/server/apk's manifest made
# into an APK and signed with apksigner (v2/v3, no v4 .idsig) twice, with two keys made here:
# app.apk with app.p12, the key the tests give the installed app, and other.apk with other.p12.
apks=$target/update-apk
rm -rf "$apks"
mkdir -p "$apks"
aapt package -f -M "$base/stubs/server/apk/AndroidManifest.xml" -I "$framework" \
    -F "$apks/unsigned.apk"
for key in app other; do
    keytool -genkeypair -keystore "$apks/$key.p12" -storetype PKCS12 -storepass android \
        -alias "$key" -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$key"
    apksigner sign --ks "$apks/$key.p12" --ks-pass pass:android --min-sdk-version 24 \
        --v4-signing-enabled false --in "$apks/unsigned.apk" --out "$apks/$key.apk"
done
