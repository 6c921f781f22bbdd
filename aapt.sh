#!/bin/bash
# Unpacks AAR classes onto the class path and links the app's resources with theirs (Debian's aapt).
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=()
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename $a .aar); rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then
    grep -rlE '<id name=' $d/res/values* 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
done
M=src/main/AndroidManifest.xml
aapt package -f --auto-add-overlay -m -J $T/generated-sources/r -M $M -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_ --extra-packages $(IFS=:; echo "${P[*]}") >/dev/null
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.aldeza.fldpublicpro\n' "$PWD/$T/app.ap_" "$PWD/$M" > $T/test-classes/com/android/tools/test_config.properties
