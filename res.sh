# Puts the classes of the AARs that Maven copied to target/aar on the class path (target/classes)
# and runs Debian's aapt over the app's res and theirs: it writes R for the app and each library
# and the resource apk that Robolectric finds through test_config.properties.
set -e
cd target
res=() pk=()
for a in aar/*.aar; do
  d=aar/x/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  # Debian's aapt predates the <id> tag and android:lStar, and refuses a format on android: attributes
  [ ! -d "$d/res" ] || find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
    -e 's/<attr format="[a-z]*" name="android:/<attr name="android:/' -e '/<attr name="android:lStar"/d' {} +
  [ ! -d "$d/res" ] || { res+=(-S "$d/res"); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")); }
done
rm -rf r; mkdir -p r
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pk[*]}")" -J r -S ../src/main/res "${res[@]}" \
  -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
javac -nowarn -d classes $(find r -name R.java)
mkdir -p classes/com/android/tools
m=$(cd ..; pwd)/src/main
printf 'android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.synelia.plkuaikan\n' \
  "$m/AndroidManifest.xml" "$m/res" "$m/assets" "$PWD/app.ap_" > classes/com/android/tools/test_config.properties
