# Writes a library R.java that holds, with the app's final ids, only the symbols the library's own R.txt lists
# (what AGP does for AAR dependencies).  Usage:
#   awk -v pkg=androidx.cardview -f r-from-symbols.awk <aar>/R.txt <final R.txt from aapt --output-text-symbols>
FNR == NR { want[$2 " " $3] = 1; next }             # first file: the library's R.txt
($2 " " $3) in want {
  type = $2; name = $3
  val = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
  if ($1 == "int[]") { gsub(/[{}]/, "", val); decl = "public static final int[] " name " = { " val " };" }
  else               { decl = "public static final int " name " = " val ";" }
  if (!(type in seen)) { seen[type] = 1; order[++n] = type }
  body[type] = body[type] "    " decl "\n"
}
END {
  print "/* generated from R.txt by tools/r-from-symbols.awk */"
  print "package " pkg ";\n"
  print "public final class R {"
  for (i = 1; i <= n; i++) { t = order[i]; printf "  public static final class %s {\n%s  }\n", t, body[t] }
  print "}"
}
