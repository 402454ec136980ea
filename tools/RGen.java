import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

/**
 * Writes the R classes beside the one aapt made for the app package, all with the app's ids.
 * Args: APP_R_TXT REFS OUT_DIR then any of
 *   own:PKG      an R for one of the project's own packages, with the names that the sources use (REFS holds each
 *                R.type.name that they name as "type name", a line each);
 *   nomipmap:PKG the same without the nested mipmap class (PKG's R$mipmap stands in the sources);
 *   PKG=R_TXT    a library's R: only the names in its R.txt, as AGP writes them (a name the app lacks gets 0 / { }).
 */
public class RGen {
    public static void main(String[] args) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], p[3]);
        }
        Set<String> used = new LinkedHashSet<>();
        for (String ref : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (ref.startsWith("styleable ")) {
                for (String key : values.keySet()) if (key.equals(ref) || key.startsWith(ref + "_")) used.add(key);
            } else if (values.containsKey(ref)) {
                used.add(ref);
            }
        }
        Path out = Paths.get(args[2]);
        for (int i = 3; i < args.length; i++) {
            String a = args[i];
            if (a.startsWith("own:")) {
                write(out, a.substring(4), source(a.substring(4), used, values, false));
            } else if (a.startsWith("nomipmap:")) {
                write(out, a.substring(9), source(a.substring(9), used, values, true));
            } else {
                String[] kv = a.split("=", 2);
                write(out, kv[0], library(kv[0], Paths.get(kv[1]), values));
            }
        }
    }

    static String source(String pkg, Set<String> used, Map<String, String> values, boolean noMipmap) {
        List<String> lines = new ArrayList<>();
        for (String key : used) {
            if (noMipmap && key.startsWith("mipmap ")) continue;
            lines.add((values.get(key).startsWith("{") ? "int[] " : "int ") + key);
        }
        return source(pkg, lines, values);
    }

    static String library(String pkg, Path rTxt, Map<String, String> values) throws IOException {
        return source(pkg, Files.readAllLines(rTxt, StandardCharsets.UTF_8), values);
    }

    static String source(String pkg, List<String> rTxtLines, Map<String, String> values) {
        Map<String, List<String>> classes = new LinkedHashMap<>();
        for (String line : rTxtLines) {
            String[] p = line.split(" ", 4);
            if (p.length < 3) continue;
            String key = p[1] + " " + p[2];
            boolean array = p[0].equals("int[]");
            String value = values.getOrDefault(key, array ? "{ }" : "0");
            classes.computeIfAbsent(p[1], k -> new ArrayList<>())
                    .add("        public static " + (array ? "final int[] " : "final int ") + p[2] + " = " + value + ";");
        }
        StringBuilder sb = new StringBuilder("/* Written by tools/RGen.java from the app's R.txt. */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> e : classes.entrySet()) {
            sb.append("    public static final class ").append(e.getKey()).append(" {\n");
            for (String f : e.getValue()) sb.append(f).append('\n');
            sb.append("    }\n");
        }
        return sb.append("}\n").toString();
    }

    static void write(Path out, String pkg, String source) throws IOException {
        Path dir = out.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.write(dir.resolve("R.java"), source.getBytes(StandardCharsets.UTF_8));
    }
}
