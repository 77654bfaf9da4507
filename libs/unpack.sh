#!/bin/bash
# Unpacks each AAR that copy-dependencies put in target/aar: its classes (and libs/*.jar) into target/classes,
# its R.txt, package name and resources into target/aar-res/NAME/, filtered for Debian's aapt
# (API 29): folders for API 30 and later are dropped, the styleable slot of android:lStar keeps its name as an app
# attribute, <id name=…/> becomes <item type="id" name=…/>, a framework attribute is not given a format again,
# a percent dimension becomes 0dp.
set -e
cd "$(dirname "$0")/target"
stamp=aar-res/.done
[ -f $stamp ] && [ -z "$(find aar -newer $stamp -name '*.aar'; find ../unpack.sh -newer $stamp)" ] && exit 0
rm -rf aar-x aar-res; mkdir -p classes aar-res
for a in aar/*.aar; do
  n=$(basename "$a" .aar); x=aar-x/$n
  mkdir -p $x; unzip -q -o "$a" -d $x
  [ -f $x/classes.jar ] && unzip -q -o $x/classes.jar -d classes
  for j in $x/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d classes; done
  if [ -s $x/R.txt ]; then
    r=aar-res/$n; mkdir -p $r
    cp $x/R.txt $r/
    sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml | head -1 > $r/package
  fi
  if [ -d $x/res ] && [ -s $x/R.txt ]; then
    cp -r $x/res $r/
    rm -rf $r/res/*-v3[0-9]*
    find $r/res -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' -e '/android:lStar/d' \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#' \
      -e 's#(<dimen name="[^"]*">)[0-9.]+%<#\10dp<#'
    # aapt2's <macro> is inlined where it is used.
    if grep -qs '<macro' $r/res/values/values.xml; then
      sed -nE 's#^\s*<macro name="([^"]*)">([^<]*)</macro>.*#s~@macro/\1([^A-Za-z0-9_]|$)~\2\\1~g#p' $r/res/values/values.xml > $x.sed
      find $r/res -name '*.xml' -print0 | xargs -0 sed -i -E -f $x.sed -e '/<macro /d'
    fi
  fi
done
rm -rf aar-x
touch $stamp
