#!/usr/bin/env bash
# The Android build steps Maven lacks, run by pom.xml before compiling (argument: the JDK's home):
# the unpacked AARs' classes onto the class path, R classes and the resource apk from Debian's aapt,
# and the native library "keys" from gcc for this machine.
set -euo pipefail
jdk=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/native

res=(-S src/main/res)
packages=()
for file in $t/aars/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
  done
  if [ -n "$(ls -A "$aar"res 2>/dev/null)" ]; then
    res+=(-S "$aar"res)
    packages+=("$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.apk --extra-packages "$(IFS=:; echo "${packages[*]}")"

gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" src/main/cpp/keys.c -o $t/native/libkeys.so
