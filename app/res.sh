#!/bin/bash
# The resource step: Debian's aapt links ../src/main/res with the served libraries' resources (../libs/target/aar-res)
# into target/resources.ap_ (the apk Robolectric loads) and writes the R classes. The ids in
# ../src/main/java/nz/co/obretor/ondemand/R$*.java are kept: each one whose resource exists becomes a <public> entry,
# and every pinned view id is defined. Each library package gets an R with its own symbols (from its R.txt).
set -e
app=$(cd "$(dirname "$0")" && pwd); root=$(dirname "$app"); t=$app/target
main=$root/src/main; rdir=$main/java/nz/co/obretor/ondemand; libres=$root/libs/target/aar-res
fw=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGES=nz.co.obretor.ondemand.tv:nz.co.obretor.ondemand.common:com.welveza.core4:com.welveza.core4.mvp:com.brightcove.ima:com.brightcove.ssai:com.brightcove.player:com.brightcove.player.mediacontroller
gen=$t/res-pinned; out=$t/generated-sources/r
rm -rf "$gen" "$out"; mkdir -p "$gen/values" "$out" "$t/classes/com/android/tools"

libdirs=(); for d in "$libres"/*/; do [ -d "$d"res ] && libdirs+=("$d"res); done

# The resources that exist: "type name" per line.
{
  for d in "$main/res" "${libdirs[@]}"; do
    for f in "$d"/*/*; do
      [ -f "$f" ] || continue
      dir=$(basename "$(dirname "$f")"); type=${dir%%-*}; n=$(basename "$f"); n=${n%%.*}
      [ "$type" = values ] || echo "$type $n"
    done
    cat "$d"/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -oE '<(dimen|plurals|drawable|item)[^>]*>' | sed -E \
      -e 's#^<(dimen|plurals|drawable) [^>]*name="([^"]*)".*#\1 \2#' \
      -e 's#^<item [^>]*type="([^"]*)"[^>]*name="([^"]*)".*#\1 \2#' \
      -e 's#^<item [^>]*name="([^"]*)"[^>]*type="([^"]*)".*#\2 \1#' | grep -v '^<' || true
  done
} | sort -u > "$t/res-defined.txt"

# public.xml from the pinned R$*.java files; ids.xml defines every pinned id.
for f in "$rdir"/R\$*.java; do
  type=$(basename "$f" .java); type=${type#R\$}
  sed -nE 's/^\s*public static final int ([A-Za-z0-9_]+) = ([0-9a-fA-Fx_]+);.*/\1 \2/p' "$f" | while read -r n v; do
    printf '%s %s 0x%08x\n' "$type" "$n" "$((${v//_/}))"
  done
done > "$t/res-pinned.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '$1=="id" {printf "  <item type=\"id\" name=\"%s\"/>\n", $2}' "$t/res-pinned.txt"
  echo '</resources>'
} > "$gen/values/ids.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR==FNR {d[$1" "$2]=1; next} $1=="id" || d[$1" "$2] {printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3}' \
    "$t/res-defined.txt" "$t/res-pinned.txt"
  echo '</resources>'
} > "$gen/values/public.xml"

sargs=(-S "$main/res" -S "$gen")
for d in "${libdirs[@]}"; do sargs+=(-S "$d"); done
# The app's assets (fonts) go into the apk too.
[ -d "$main/assets" ] && sargs+=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" "${sargs[@]}" -I "$fw" \
  -J "$out" --output-text-symbols "$t" -F "$t/resources.ap_"

# The app's other R packages name the same classes: each of its types extends the app's R type.
appr=$out/nz/co/obretor/ondemand/R.java
sed -i 's/public static final class/public static class/' "$appr"
for pkg in ${APP_PACKAGES//:/ }; do
  mkdir -p "$out/${pkg//.//}"
  { echo "package $pkg;"; echo; echo "public final class R {"
    sed -nE 's/^    public static class ([a-z]+) \{.*/  public static final class \1 extends nz.co.obretor.ondemand.R.\1 {}/p' "$appr"
    echo "}"; } > "$out/${pkg//.//}/R.java"
done

# One R per library package, with the symbols of its R.txt and the linked values (0 for what aapt dropped).
for d in "$libres"/*/; do
  pkg=$(cat "$d/package"); [ -n "$pkg" ] || continue
  case ":$APP_PACKAGES:nz.co.obretor.ondemand:" in *":$pkg:"*) continue;; esac
  dest=$out/${pkg//.//}; [ -f "$dest/R.java" ] && continue
  mkdir -p "$dest"
  awk -v pkg="$pkg" '
    NR==FNR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k]=v; jt[k]=$1; next }
    { k=$2" "$3; if (seen[k]++) next; if (!(k in val)) { if ($1 != "int") next; jt[k]="int"; val[k]="0" } if (!($2 in types)) { types[$2]=1; order[++nt]=$2 }
      body[$2]=body[$2] sprintf("    public static %s%s %s = %s;\n", (jt[k]=="int" ? "final " : ""), (jt[k]=="int" ? "int" : "int[]"), $3, (jt[k]=="int" ? val[k] : "{ " substr(val[k], 3, length(val[k]) - 4) " }")) }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (i=1; i<=nt; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$t/R.txt" "$d/R.txt" > "$dest/R.java"
done

cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=nz.co.obretor.ondemand
PROPS
