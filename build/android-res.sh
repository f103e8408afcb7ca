#!/bin/sh
# Build step (run by Maven at generate-sources): unpacks the AndroidX AARs, their classes into
# target/classes and their res for aapt2, then links the app's resources with Debian's aapt2 into
# the R classes (target/generated-sources/r) and the resource APK that Robolectric loads.
set -e
framework=$1
t=target
mkdir -p $t/classes $t/flat $t/generated-sources/r
flats=""
packages=""
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar-x/$name
  rm -rf "$x"; mkdir -p "$x"
  unzip -o -q "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$x" || [ $? -eq 11 ]
  [ -f "$x/classes.jar" ] && unzip -o -q "$x/classes.jar" -x 'META-INF/*' -d $t/classes
  # Kotlin finds a library's top-level declarations (such as viewModelScope) by its module file
  [ -f "$x/classes.jar" ] && { unzip -o -q "$x/classes.jar" 'META-INF/*.kotlin_module' -d $t/classes || [ $? -eq 11 ]; }
  if [ -d "$x/res" ]; then
    aapt2 compile --dir "$x/res" -o "$t/flat/$name.zip"
    flats="$flats -R $t/flat/$name.zip"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
  fi
done
aapt2 compile --dir src/main/res -o $t/flat/app.zip
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --custom-package yo.app --auto-add-overlay $flats \
  -R $t/flat/app.zip --java $t/generated-sources/r --extra-packages "${packages#:}" -o $t/resources.ap_
