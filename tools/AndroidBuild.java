/*
 * Turns the archives in target/aar and the app's own sources into inputs for aapt, in an order
 * that matters. The app's assets are copied first and each archive's assets after, so a later
 * archive overwrites a file of the same path. Archives are taken in name order. Each one adds its
 * manifest package to the extra packages, its rewritten res folder to the -S list, and its jars to
 * the merge list. Only after every archive is unpacked are the jars merged and aapt run, and only
 * after aapt succeeds is the navigation class added to each generated R.java.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build tool standing in for the Android Gradle plugin's resource steps. It unpacks the AARs that
 * Maven copied to target/aar, merges their classes into target/aar-classes.jar (the class path
 * profile of pom.xml), fixes the resource forms that Debian's aapt v1 cannot read, merges assets,
 * and runs aapt to write R.java for the app and every library package and the resource package
 * that Robolectric loads. Usage: java AndroidBuild.java basedir extra-packages
 */
public class AndroidBuild {
    /**
     * Only the first match in a manifest is used, so the package attribute must come before any
     * other package="..." text in it.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path unpacked = target.resolve("aar-unpacked");
        // A TreeSet sorts and drops duplicates, so a package given here and also found in an
        // archive's manifest appears once in --extra-packages.
        Set<String> packages = new TreeSet<>(List.of(args[1].split(":")));
        List<Path> resDirs = new ArrayList<>();
        List<Path> jars = new ArrayList<>();
        Path assets = target.resolve("merged-assets");
        // The folder is made even when the app has no assets, since copyTree then returns at once
        // and aapt is still given the folder with -A.
        Files.createDirectories(assets);
        copyTree(base.resolve("src/main/assets"), assets);

        // target/aar must exist: listFiles gives null for a missing folder, and the sort would
        // then throw.
        File[] aars = target.resolve("aar").toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles has no fixed order; sorting makes the result repeatable. The order decides
        // which jar's copy of a duplicate class is kept (the first), which asset wins (the last
        // copied), and the order of the -S folders.
        java.util.Arrays.sort(aars);
        for (File aar : aars) {
            // For example, target/aar/foo.aar is unpacked to target/aar-unpacked/foo.
            Path dir = unpacked.resolve(aar.getName().replaceAll("\\.aar$", ""));
            unzip(aar.toPath(), dir);
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher matcher = PACKAGE.matcher(Files.readString(manifest));
                if (matcher.find()) packages.add(matcher.group(1));
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                // Unzipping overwrites the rewritten files with the archive's own, so the rewrite
                // runs again on every build.
                fixResources(res);
                resDirs.add(res);
            }
            // Within one archive, classes.jar comes before its libs jars, so it wins any duplicate
            // entry name.
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> stream = Files.list(libs)) {
                    stream.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            copyTree(dir.resolve("assets"), assets);
        }
        mergeJars(jars, target.resolve("aar-classes.jar"));

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m puts each R.java in folders named after its package under -J. --auto-add-overlay lets
        // the later -S folders add resources the app does not declare. The app's res comes first
        // and so wins a clash, because aapt takes the first match from left to right.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
            "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            command.add("-S");
            command.add(res.toString());
        }
        // --extra-packages makes aapt write an R.java with the same ids for every library package.
        // -F writes the resource package.
        command.addAll(List.of("-A", assets.toString(),
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
            "--extra-packages", String.join(":", packages),
            "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A failed aapt stops the build here, before any R.java is edited.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        addNavigationClass(gen, base.resolve("src/main/res/xml"));
    }

    /** aapt v1 has no navigation type: graphs sit in res/xml, and R.navigation repeats their ids. */
    private static void addNavigationClass(Path gen, Path xml) throws IOException {
        try (Stream<Path> stream = Files.walk(gen)) {
            // The app and each extra package have their own R.java, and each one gets the same
            // navigation class.
            for (Path r : (Iterable<Path>) stream.filter(p -> p.getFileName().toString().equals("R.java"))::iterator) {
                String text = Files.readString(r);
                // aapt leaves an unchanged R.java in place, so a second build must not add the class again.
                if (text.contains("public static final class navigation {")) continue;
                // The reluctant DOTALL match runs from the xml class to the first line that is
                // exactly four spaces and a closing brace, which is that class's own end in aapt's
                // layout of R.java.
                Matcher xmlClass = Pattern.compile("public static final class xml \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(text);
                if (!xmlClass.find()) continue;
                StringBuilder navigation = new StringBuilder();
                // Only fields named nav_ are copied, so graphs must be res/xml files whose names
                // start with nav_. For example, "public static final int nav_main=0x7f0f0001;"
                // becomes the same line in class navigation.
                Matcher field = Pattern.compile("public static final int (nav_\\w+)=(0x[0-9a-f]+);").matcher(xmlClass.group(1));
                while (field.find()) {
                    navigation.append("        public static final int ").append(field.group(1)).append('=').append(field.group(2)).append(";\n");
                }
                // An R.java with no nav_ ids is left as aapt wrote it.
                if (navigation.length() == 0) continue;
                text = text.replace("    public static final class xml {",
                    "    public static final class navigation {\n" + navigation + "    }\n    public static final class xml {");
                Files.writeString(r, text);
            }
        }
    }

    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> stream = Files.walk(dir)) {
            return stream.anyMatch(Files::isRegularFile);
        }
    }

    /** Rewrites the resource forms of newer AARs that aapt v1 rejects. */
    private static void fixResources(Path res) throws IOException {
        try (Stream<Path> stream = Files.walk(res)) {
            for (Path file : (Iterable<Path>) stream.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                String fixed;
                // Value folders such as values or values-v21 get the declaration rewrites; layout
                // and other XML folders only get the id rewrite.
                if (file.getParent().getFileName().toString().startsWith("values")) {
                    // A bare <id/> becomes an <item type="id"/>. A declaration of an android:
                    // attribute loses its format, whether the format comes after or before the
                    // name.
                    fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1")
                        // android:lStar (API 31) is unknown to aapt v1's framework: core's colour
                        // lists keep it as an attribute of their own.
                        .replace("<attr name=\"android:lStar\"/>", "<attr name=\"lStar\" format=\"float\"/>");
                } else {
                    // Turning a reference into "@+id/" declares the id if no other file does.
                    fixed = text.replace("\"@id/", "\"@+id/");
                }
                // Only changed files are written, so untouched files keep their timestamps.
                if (!fixed.equals(text)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.toFile()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(entry.getName()).normalize();
                // An entry whose normalized path lies outside dir, such as ../x, is skipped and
                // not written.
                if (!out.startsWith(dir)) continue;
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are made here because an archive need not list its directory
                    // entries.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> stream = Files.walk(from)) {
            // Files.walk gives a folder before its contents, so every folder exists before its
            // files are copied. The root itself relativizes to the empty path and maps to the
            // destination.
            for (Path path : (Iterable<Path>) stream::iterator) {
                Path out = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(out);
                else Files.copy(path, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void mergeJars(List<Path> jars, Path merged) throws IOException {
        Set<String> seen = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(merged.toFile()))) {
            for (Path jar : jars) {
                try (InputStream file = new FileInputStream(jar.toFile()); ZipInputStream in = new ZipInputStream(file)) {
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        // Signature files are dropped, since they would not match the merged jar's
                        // contents. For a repeated entry name, seen.add returns false, so the
                        // first jar's copy is the one kept.
                        if (entry.isDirectory() || entry.getName().matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)") || !seen.add(entry.getName())) continue;
                        // A fresh entry carries only the name, so ZipOutputStream works out the
                        // size, CRC and compression itself rather than taking the source's values.
                        out.putNextEntry(new ZipEntry(entry.getName()));
                        in.transferTo(out);
                        out.closeEntry();
                    }
                }
            }
        }
    }
}
