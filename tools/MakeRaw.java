import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step: makes the app's raw resources from the bundled data kept as text in data/.
 *   data/N.rdb.sql  -> raw/N.zip holding the SQLite file N.rdb built from that SQL
 *   data/N/         -> raw/N.zip holding N's files; a file X.sql in it goes in as the SQLite file X
 *                      (a ".keep" file only keeps the folder in git: a folder holding just it gives an empty zip)
 *   data/N.ext      -> raw/N.ext as it is
 *   data/server/    -> the same into <RES_DIR>/../server-raw/raw, not a resource: what the stand-in
 *                      server serves but the app does not bundle (e.g. packs not installed at first start)
 * SQLite files are made with Debian's sqlite3 command.
 * Usage: java tools/MakeRaw.java DATA_DIR RES_DIR
 */
public class MakeRaw {
    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]), raw = Paths.get(args[1], "raw");
        Files.createDirectories(raw);
        if (!Files.isDirectory(data)) return;
        List<Path> entries = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(data)) { ds.forEach(entries::add); }
        // Sorted so that when two entries make the same output, as data/N/ and data/N.rdb.sql both
        // make raw/N.zip, the later by name wins on every run.
        Collections.sort(entries);
        for (Path p : entries) {
            String name = p.getFileName().toString();
            if (name.equals("server")) {
                // The recursion appends raw, so for RES_DIR build/res the server data goes to
                // build/server-raw/raw.
                main(new String[] { p.toString(), Paths.get(args[1]).resolveSibling("server-raw").toString() });
            } else if (Files.isDirectory(p)) {
                zip(raw.resolve(name + ".zip"), listFiles(p), p);
            } else if (name.endsWith(".rdb.sql")) {
                // Cut at the first dot: data/N.rdb.sql gives raw/N.zip holding the entry N.rdb.
                zip(raw.resolve(name.substring(0, name.indexOf('.')) + ".zip"), List.of(p), data);
            } else {
                Files.copy(p, raw.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> listFiles(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) {
            s.filter(Files::isRegularFile).filter(f -> !f.getFileName().toString().equals(".keep")).sorted().forEach(out::add);
        }
        return out;
    }

    static void zip(Path out, List<Path> files, Path base) throws Exception {
        try (ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (Path f : files) {
                // Entry names use '/' on every OS. Any .sql file loses that suffix and is replaced
                // by the database built from it.
                String entry = base.relativize(f).toString().replace(File.separatorChar, '/');
                byte[] bytes;
                if (entry.endsWith(".sql")) {
                    entry = entry.substring(0, entry.length() - 4);
                    bytes = sqlite(f);
                } else {
                    bytes = Files.readAllBytes(f);
                }
                zout.putNextEntry(new ZipEntry(entry));
                zout.write(bytes);
                zout.closeEntry();
            }
        }
    }

    static byte[] sqlite(Path sql) throws Exception {
        Path db = Files.createTempFile("raw", ".rdb");
        Files.delete(db);
        // stderr is merged and read before waitFor, so a full pipe cannot stall sqlite3 and its
        // errors land in the message. -bail stops at the first failing statement with a nonzero
        // exit.
        Process p = new ProcessBuilder("sqlite3", "-bail", db.toString())
                .redirectInput(sql.toFile()).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), "UTF-8");
        if (p.waitFor() != 0) throw new IOException("sqlite3 failed on " + sql + ":\n" + log);
        byte[] bytes = Files.readAllBytes(db);
        Files.delete(db);
        return bytes;
    }
}
