/*
 * Reads both R sources into maps from Class.field to the id as lower-case hex, then compares the
 * record's entries with the generated ones and exits with status 1 if any differ. Names that only
 * one side has are not compared, so added or removed resources pass.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Build step: fails when the R class that aapt generated gives a name another number than the
 * hand-kept record src/main/java/com/zensara/ercet/R.java (res/values/public.xml pins them).
 * Usage: java tools/CheckRIds.java RECORD_R GENERATED_R
 */
public class CheckRIds {
    static Map<String, String> ids(String path) throws Exception {
        String src = new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
        Map<String, String> out = new HashMap<>();
        // Each class heading opens a section that ends where the next heading begins, so a field
        // is filed under the nearest class heading above it.
        Matcher cls = Pattern.compile("class (\\w+) \\{").matcher(src);
        List<int[]> starts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        while (cls.find()) { starts.add(new int[] {cls.end()}); names.add(cls.group(1)); }
        for (int i = 0; i < names.size(); i++) {
            int end = i + 1 < names.size() ? starts.get(i + 1)[0] : src.length();
            Matcher m = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);")
                    .matcher(src.substring(starts.get(i)[0], end));
            while (m.find()) {
                String v = m.group(2);
                // Hex and decimal values are normalised through long to lower-case hex, so
                // 0x7F010001 and 2130771969 both become 7f010001 and compare equal.
                long n = v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v);
                out.put(names.get(i) + "." + m.group(1), Long.toHexString(n));
            }
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> record = ids(args[0]), built = ids(args[1]);
        int bad = 0;
        for (Map.Entry<String, String> e : record.entrySet()) {
            String b = built.get(e.getKey());
            // A name that the generated R lacks is skipped, not counted as a difference.
            if (b == null) continue;
            if (!b.equals(e.getValue())) {
                System.err.println("R." + e.getKey() + ": built 0x" + b + ", R.java 0x" + e.getValue());
                bad++;
            }
        }
        if (bad > 0) {
            System.err.println(bad + " resource ids differ from R.java; pin them in res/values/public.xml");
            System.exit(1);
        }
        System.out.println("R ids: every name R.java holds and res defines keeps its number");
    }
}
