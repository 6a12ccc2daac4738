#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the classes of the AAR libraries on the
# class path and makes the R classes and the resource package with Debian's aapt.
#   $1 = project folder, $2 = build folder (target)
set -euo pipefail
base=$1; out=$2
aars=$out/aars; classes=$out/classes; testclasses=$out/test-classes; rdir=$out/generated-sources/r
mkdir -p "$aars" "$classes" "$testclasses" "$rdir"
read_list() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t main < <(read_list "$out/aars-main.txt")
mapfile -t all < <(read_list "$out/aars-test.txt")

unpack() { # aar, classes folder
  local aar=$1 dest=$2 dir; dir=$aars/$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt2-only syntax that aapt v1 does not read
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g; s#(<attr name="android:[^"]+") format="[^"]*"#\1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ ! -f "$dir/.unpacked-$(basename "$dest")" ] || [ ! -d "$dest/META-INF" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    mkdir -p "$dest/META-INF"; touch "$dir/.unpacked-$(basename "$dest")"
  fi
}

resargs=(); pkgs=(com.branerix.android.commonui.core com.branerix.android.commonui.serversettings)
for aar in "${main[@]}"; do
  unpack "$aar" "$classes"
  dir=$aars/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && resargs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "${all[@]}"; do
  printf '%s\n' "${main[@]}" | grep -qxF "$aar" || unpack "$aar" "$testclasses"
done

# Remade only when a resource, the manifest or an asset is newer than the package.
apk=$out/resources.ap_
if [ -f "$apk" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" -newer "$apk" 2>/dev/null | head -1)" ]; then
  exit 0
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${resargs[@]}" -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" --extra-packages "$extra" -F "$apk"
