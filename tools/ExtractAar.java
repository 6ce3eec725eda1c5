import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Build step: unpacks the classes of every AAR in a folder (classes.jar and libs/*.jar) into a
 * class folder, since Maven puts no AAR on a class path.
 * Usage: java tools/ExtractAar.java AAR_DIR CLASSES_DIR
 */
public class ExtractAar {
    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]), out = Paths.get(args[1]);
        // Made before the check so the class folder exists even when there are no AARs.
        Files.createDirectories(out);
        if (!Files.isDirectory(in)) return;
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(in, "*.aar")) {
            for (Path aar : aars) {
                try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            // The nested jar is read straight from the AAR's stream and is not
                            // closed, since closing it would close the AAR's stream too.
                            unjar(new ZipInputStream(zin), out);
                        }
                    }
                }
            }
        }
    }

    static void unjar(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || !n.endsWith(".class") || n.startsWith("META-INF/")) continue;
            Path p = out.resolve(n).normalize();
            // Entries whose path leads out of the class folder are dropped.
            if (!p.startsWith(out)) continue;
            Files.createDirectories(p.getParent());
            // A class found in several jars keeps the copy unpacked last.
            Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
