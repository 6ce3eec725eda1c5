/*
 * Builds, for each app package, the set of type.name fields its generated R holds. It then scans
 * every .java file under the source folders for R references, works out which package's R each one
 * means, and collects the ones absent from that set by resource type. The report prints each
 * type's missing names, and the exit status is 1 only when a type named in FAIL_TYPES has any.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build step: checks that every R.<type>.<name> the sources reference (the app's R classes
 * com.zensara.ercet.R and com.zensara.easyread.R; android.R is left alone) exists in the R that
 * aapt generated. Missing references of the types in FAIL_TYPES (a comma list, or "all") fail the
 * build; missing ones of other types are only reported.
 * Usage: java tools/CheckRRefs.java GEN_DIR FAIL_TYPES SOURCE_DIR...
 */
public class CheckRRefs {
    /**
     * The lookbehind rejects a match preceded by a letter, digit, underscore or dot, so
     * android.R.id.x and names such as MyR.id.x are not taken. Group 1 is set only when the
     * reference is fully qualified. The source text is searched as it stands, so references inside
     * comments and strings count too.
     */
    static final Pattern REF = Pattern.compile("(?<![\\w.])(?:com\\.zensara\\.(ercet|easyread)\\.)?R\\.(\\w+)\\.(\\w+)");
    static final Pattern CLASS = Pattern.compile("public static final class (\\w+) \\{");
    static final Pattern FIELD = Pattern.compile("public static final int(?:\\[\\])? (\\w+)\\s*=");

    /** "type.name" of every field the generated R of the package holds. */
    static Set<String> fields(Path genDir, String pkg) throws Exception {
        Path r = genDir.resolve("com/zensara/" + pkg + "/R.java");
        Set<String> out = new HashSet<>();
        // A package without a generated R gives an empty set, so all of its references are
        // reported missing.
        if (!Files.exists(r)) return out;
        String src = Files.readString(r);
        Matcher c = CLASS.matcher(src);
        List<Integer> starts = new ArrayList<>();
        List<String> types = new ArrayList<>();
        while (c.find()) { starts.add(c.end()); types.add(c.group(1)); }
        for (int i = 0; i < types.size(); i++) {
            int end = i + 1 < types.size() ? starts.get(i + 1) : src.length();
            Matcher f = FIELD.matcher(src.substring(starts.get(i), end));
            while (f.find()) out.add(types.get(i) + "." + f.group(1));
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        Path gen = Paths.get(args[0]);
        Set<String> failTypes = new HashSet<>(Arrays.asList(args[1].split(",")));
        Map<String, Set<String>> have = Map.of("ercet", fields(gen, "ercet"), "easyread", fields(gen, "easyread"));
        Map<String, SortedSet<String>> missing = new TreeMap<>();
        int refs = 0;
        for (int i = 2; i < args.length; i++) {
            if (!Files.isDirectory(Paths.get(args[i]))) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(Paths.get(args[i]))) {
                files = s.filter(p -> p.toString().endsWith(".java")).sorted().collect(Collectors.toList());
            }
            for (Path p : files) {
                if (p.endsWith(Paths.get("com/zensara/ercet/R.java"))) continue;   // the record of the numbers
                String src = Files.readString(p);
                // An import of the easyread R wins over the ercet one, and a file in package
                // com.zensara.ercet needs no import to use ercet's R.
                String imported = src.contains("import com.zensara.easyread.R;") ? "easyread"
                        : src.contains("import com.zensara.ercet.R;") || src.contains("package com.zensara.ercet;") ? "ercet" : null;
                Matcher m = REF.matcher(src);
                while (m.find()) {
                    String pkg = m.group(1) != null ? m.group(1) : imported;
                    // A bare R with neither import nor package resolved is some other R and is
                    // neither counted nor checked.
                    if (pkg == null) continue;
                    refs++;
                    String key = m.group(2) + "." + m.group(3);
                    if (!have.get(pkg).contains(key))
                        missing.computeIfAbsent(m.group(2), k -> new TreeSet<>()).add(pkg + ":" + m.group(3));
                }
            }
        }
        int bad = 0;
        for (Map.Entry<String, SortedSet<String>> e : missing.entrySet()) {
            boolean fails = failTypes.contains("all") || failTypes.contains(e.getKey());
            if (fails) bad += e.getValue().size();
            List<String> names = new ArrayList<>(e.getValue());
            // Failing types list every name, while report-only types show the first eight and then
            // an ellipsis; for example, 11 names print 8 followed by " ...".
            System.out.println((fails ? "missing R." : "not yet in R (report only): R.") + e.getKey() + ": "
                    + names.size() + " " + names.subList(0, Math.min(names.size(), fails ? names.size() : 8))
                    + (!fails && names.size() > 8 ? " ..." : ""));
        }
        if (bad > 0) {
            System.err.println(bad + " resources the sources reference are missing from the generated R");
            System.exit(1);
        }
        System.out.println("R refs: " + refs + " references checked; types failing the build: " + args[1]);
    }
}
