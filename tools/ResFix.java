/*
 * Collects the macro definitions from every values folder first, then rewrites each XML file that
 * sits directly in a child folder of a res folder, writing it back only when its text changed.
 * Values files go through fixValues and every other file goes through fixOther. Both paths filter
 * android attributes against the set of names parsed from an aapt dump of the framework APK. Macro
 * references are expanded last, so a macro defined in one file resolves in any other. The
 * framework set is read before any file is touched, and if it is empty the run stops.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Rewrites the res/ folders of unpacked AARs (args: the folder that holds one folder per AAR) into what aapt v1
 * reads: aapt2 shorthands are written out, macros expanded, and android attributes that API 29's framework lacks
 * are dropped or, inside a styleable, renamed to a local attr (android_X) so the library's R field still exists.
 */
public class ResFix {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Matches attr entries in the aapt dump output, for example "android:attr/layout_width:", and
     * captures the bare name.
     */
    static final Pattern ATTR_SPEC = Pattern.compile("android:attr/([A-Za-z0-9_]+):");
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern ID_SHORT = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * The \1 backreference makes the closing tag match the opening one, and the first alternative
     * covers the self-closing form.
     */
    static final Pattern DROP_BLOCK = Pattern.compile(
            "<(overlayable|staging-public-group|staging-public-group-final)\\b(?:[^>]*/>|.*?</\\1>)", Pattern.DOTALL);
    /**
     * For example, <dimen name="w">50%p</dimen> becomes <item type="dimen" format="fraction"
     * name="w">50%p</item>. A plain number without % does not match.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([0-9.]+%p?)\\s*</dimen>");
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /**
     * Group 1 holds the tag's attributes and group 3 holds an enum or flag body, if there is one.
     */
    static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\b([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"([^\"]*)\"");
    static final Pattern STYLE_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    static final Pattern XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Used as the format of a renamed attr whose declaration gave none.
     */
    static final String ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";

    public static void main(String[] args) throws Exception {
        Set<String> framework = frameworkAttrs();
        List<Path> files;
        try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
            files = s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getParent() != null
                    && p.getParent().getParent().getFileName().toString().equals("res")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        // The macro map is filled before any rewriting. If a name is defined twice, the value from
        // the file visited later in walk order wins.
        for (Path p : files) {
            if (!isValues(p)) continue;
            Matcher m = MACRO.matcher(read(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path p : files) {
            String text = read(p);
            String out = isValues(p) ? fixValues(text, framework) : fixOther(text, framework);
            out = expandMacros(out, macros);
            if (!out.equals(text)) Files.write(p, out.getBytes(StandardCharsets.UTF_8));
        }
    }

    static boolean isValues(Path p) {
        return p.getParent().getFileName().toString().startsWith("values");
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    static Set<String> frameworkAttrs() throws Exception {
        Process proc = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        String dump = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is read to its end before waiting. Merged stderr text is scanned too, but it
        // only counts if it matches ATTR_SPEC.
        proc.waitFor();
        Set<String> names = new HashSet<>();
        Matcher m = ATTR_SPEC.matcher(dump);
        while (m.find()) names.add(m.group(1));
        if (names.isEmpty()) throw new IllegalStateException("no framework attributes read from " + FRAMEWORK);
        return names;
    }

    static String fixValues(String text, Set<String> framework) {
        // Definitions are removed here because main has already collected them.
        String out = MACRO.matcher(text).replaceAll("");
        out = DROP_BLOCK.matcher(out).replaceAll("");
        out = ID_SHORT.matcher(out).replaceAll("<item type=\"id\" name=\"$1\"/>");
        out = FRACTION_DIMEN.matcher(out).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        Set<String> localAttrs = new LinkedHashSet<>();
        Matcher s = STYLEABLE.matcher(out);
        StringBuilder sb = new StringBuilder();
        while (s.find()) {
            // The seen set is reset for each styleable. A repeated name within one styleable drops
            // the later attr tag, but the text between tags is still kept.
            Set<String> seen = new HashSet<>();
            StringBuilder body = new StringBuilder();
            Matcher a = STYLEABLE_ATTR.matcher(s.group(2));
            int last = 0;
            while (a.find()) {
                body.append(s.group(2), last, a.start());
                last = a.end();
                Matcher n = NAME.matcher(a.group(1));
                // An attr without a name counts as "", so a second nameless attr in the same
                // styleable is dropped.
                String name = n.find() ? n.group(1) : "";
                if (!seen.add(name)) continue;
                if (name.startsWith("android:")) {
                    String bare = name.substring("android:".length());
                    if (framework.contains(bare)) {
                        // Known framework attrs are reduced to a bare reference, which drops any
                        // format or enum body.
                        body.append("<attr name=\"").append(name).append("\"/>");
                    } else {
                        Matcher f = FORMAT.matcher(a.group(1));
                        // For example, android:foo with format="dimension" and no foo in the
                        // framework becomes <attr name="android_foo"/> here, plus a top-level
                        // declaration. The LinkedHashSet keeps identical declarations once, in
                        // first-seen order.
                        localAttrs.add("<attr name=\"android_" + bare + "\" format=\"" + (f.find() ? f.group(1) : ANY_FORMAT) + "\"/>");
                        body.append("<attr name=\"android_").append(bare).append("\"/>");
                    }
                } else {
                    body.append(a.group());
                }
            }
            body.append(s.group(2).substring(last));
            // Quoting keeps $ or \ in the rebuilt text from being read as group references.
            s.appendReplacement(sb, Matcher.quoteReplacement(s.group(1) + body + s.group(3)));
        }
        s.appendTail(sb);
        out = sb.toString();
        if (!localAttrs.isEmpty()) {
            // The collected declarations are inserted just before the last closing resources tag.
            int end = out.lastIndexOf("</resources>");
            out = out.substring(0, end) + String.join("\n", localAttrs) + "\n" + out.substring(end);
        }
        // Style items naming an android attr that the framework lacks are removed together with
        // their leading whitespace.
        Matcher i = STYLE_ITEM.matcher(out);
        sb = new StringBuilder();
        while (i.find()) i.appendReplacement(sb, framework.contains(i.group(1)) ? Matcher.quoteReplacement(i.group()) : "");
        i.appendTail(sb);
        return sb.toString();
    }

    static String fixOther(String text, Set<String> framework) {
        // Every "@id/ reference becomes "@+id/, so an id that is only referenced also gets
        // created.
        String out = text.replace("\"@id/", "\"@+id/");
        Matcher a = XML_ATTR.matcher(out);
        StringBuilder sb = new StringBuilder();
        while (a.find()) a.appendReplacement(sb, framework.contains(a.group(1)) ? Matcher.quoteReplacement(a.group()) : "");
        a.appendTail(sb);
        return sb.toString();
    }

    static String expandMacros(String text, Map<String, String> macros) {
        String out = text;
        // Up to five rounds let macro values that refer to other macros resolve. Unknown names are
        // left unchanged, and a cycle stops after the fifth round.
        for (int round = 0; round < 5 && out.contains("@macro/"); round++) {
            Matcher m = MACRO_REF.matcher(out);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String value = macros.get(m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
            }
            m.appendTail(sb);
            out = sb.toString();
        }
        return out;
    }
}
