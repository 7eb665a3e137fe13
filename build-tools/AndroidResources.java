// Build step run by the pom (exec-maven-plugin, generate-sources) with the JDK's single-file launcher.
// Maven leaves AARs off the class path and cannot unpack them, so this program:
//  1. unpacks every AAR listed in <build dir>/aar-main.txt and aar-test.txt to <build dir>/aar/<group>_<artifact>-<version>/,
//  2. copies the classes of each main AAR (classes.jar, libs/*.jar) into target/classes, and of each test AAR into
//     target/test-classes, so that they are on the compile and test class path,
//  3. rewrites aapt2's <id name="x"/> shorthand in the AARs' values to <item type="id" name="x"/>, which aapt v1 reads,
//  4. runs Debian's aapt (v1) on src/main/res and every AAR's res/, writing R sources to target/generated-sources/aapt
//     and the packed resources (with src/main/assets) to target/resources.ap_, which Robolectric reads.
// Arguments: <project dir> <build dir> <aapt executable> <framework-res.apk> <comma-separated packages to leave out of --extra-packages>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * main does everything in order: unpack both AAR lists, which fills resDirs and packages, then
 * build the aapt command line from them, then run aapt once and turn a failure at any step into
 * exit status 1.
 */
public class AndroidResources {
    /**
     * Matches only the self-closing form whose sole attribute is name, e.g. <id name="title"/>;
     * group 1 is the name, reused as $1 in rewriteIds. An <id> with other attributes or with a
     * body is left as it is.
     */
    static final Pattern ID_SHORTHAND = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * The first package="..." in an AAR manifest; group 1 becomes an --extra-packages entry.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        String aapt = args[2];
        Path frameworkRes = Paths.get(args[3]);
        Set<String> skip = new HashSet<>(Arrays.asList(args.length > 4 ? args[4].split(",") : new String[0]));
        // Checked before anything is unpacked, so a missing framework APK stops the build without
        // touching the build dir.
        if (!Files.isRegularFile(frameworkRes)) {
            fail("framework-res.apk not found at " + frameworkRes + "; install it: apt-get install -y aapt android-framework-res");
        }
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        Set<String> mainAars = new HashSet<>();
        // The main list must be read first: this run records every main AAR in mainAars, and the
        // test run below reads that set to skip them.
        unpackAll(target, target.resolve("aar-main.txt"), target.resolve("classes"), resDirs, packages, skip, mainAars);
        // the test list holds every AAR; only the test-only ones go to test-classes
        unpackAll(target, target.resolve("aar-test.txt"), target.resolve("test-classes"), null, null, skip, mainAars);

        Path gen = target.resolve("generated-sources/aapt");
        // Emptying the folder first means that no R sources remain for packages that are no longer
        // passed.
        deleteTree(gen);
        Files.createDirectories(gen);
        // The app's own src/main/res is the first -S, so for aapt v1, where the leftmost -S wins a
        // clash, it overrides AAR resources. --auto-add-overlay lets later folders add resources
        // that earlier ones lack. -m creates the package directories under -J.
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(),
                "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // AAR folders follow the order of aar-main.txt, so when two AARs clash, the one listed
        // earlier wins.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // Joined with ':', e.g. "a.b:c.d"; aapt writes an extra R class for each of these
        // packages, with the same ids as the app's R.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        System.out.println("[android-resources] " + String.join(" ", cmd));
        Process p;
        try {
            // inheritIO sends aapt's output and errors straight to the build console.
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            fail("cannot run '" + aapt + "' (" + e.getMessage() + "); install it: apt-get install -y aapt android-framework-res");
            // fail has already exited; the return only lets the compiler see that p is assigned
            // below.
            return;
        }
        int rc = p.waitFor();
        if (rc != 0) fail("aapt failed with exit code " + rc);
    }

    static void unpackAll(Path target, Path list, Path classesOut, List<String> resDirs, List<String> packages,
                          Set<String> skip, Set<String> mainAars) throws IOException {
        // A missing or blank list means no AARs of that kind, and classesOut is not even created.
        if (!Files.isRegularFile(list)) return;
        String text = new String(Files.readAllBytes(list)).trim();
        if (text.isEmpty()) return;
        Files.createDirectories(classesOut);
        // Entries are joined with the platform path separator, as in a class path.
        for (String aar : text.split(File.pathSeparator)) {
            // In the main run, each path is recorded. In the test run (resDirs null), an AAR
            // already in the main list is skipped whole, so its classes are not copied again into
            // test-classes.
            if (resDirs != null) mainAars.add(aar); else if (mainAars.contains(aar)) continue;
            Path aarPath = Paths.get(aar);
            // The folder name comes from the Maven repository layout. For example,
            // .../org/foo/bar/3/bar-3.aar gives version "3", artifact "bar" and group "foo" (only
            // the last group segment), so the folder is aar/foo_bar-3.
            Path m2dir = aarPath.getParent();
            String version = m2dir.getFileName().toString();
            String artifact = m2dir.getParent().getFileName().toString();
            String group = m2dir.getParent().getParent().getFileName().toString();
            Path dir = target.resolve("aar").resolve(group + "_" + artifact + "-" + version);
            // An existing folder is reused as it is. Unpacking and id rewriting happen only the
            // first time, so a changed AAR with the same coordinates is seen only after its folder
            // is deleted.
            if (!Files.isDirectory(dir)) {
                unzip(aarPath, dir);
                rewriteIds(dir.resolve("res"));
            }
            Path classesJar = dir.resolve("classes.jar");
            // Classes are copied on every run. Because of REPLACE_EXISTING, a later jar overwrites
            // a class file of the same name.
            if (Files.isRegularFile(classesJar)) unzipClasses(classesJar, classesOut);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path jar : ds) unzipClasses(jar, classesOut);
                }
            }
            // Test-only AARs contribute classes only; their resources never reach aapt.
            if (resDirs == null) continue;
            Path res = dir.resolve("res");
            // A res folder that holds only empty subfolders is left out of -S.
            if (Files.isDirectory(res) && hasFiles(res)) {
                // An AAR with resources is expected to have AndroidManifest.xml; if it has none,
                // readAllBytes throws and the build stops.
                Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml"))));
                String pkg = m.find() ? m.group(1) : null;
                resDirs.add(res.toString());
                // A package named in skip still has its res passed to aapt but gets no R class.
                // Duplicates are kept once, in the order first seen.
                if (pkg != null && !skip.contains(pkg) && !packages.contains(pkg)) packages.add(pkg);
            }
        }
    }

    /**
     * True as soon as any regular file is found at any depth; the walk is closed by the try.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        Files.createDirectories(dir);
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, e.g. "../x", is not written.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Files.copy reads the ZipInputStream only to the end of the current entry, so the
                // loop can move on to the next one.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries are dropped, so no jar's manifest or signature files land in
                // the class output.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out)) continue;
                // Directory entries are skipped, so each file's parent folders are created from
                // its own path.
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void rewriteIds(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (var s = Files.walk(res)) {
            // Casting the stream to Iterable lets a plain for loop run over it, so the IOException
            // from readAllBytes or write propagates, which a lambda in forEach could not throw.
            for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                // Only files directly inside a folder whose name starts with values (values,
                // values-v21, ...) are rewritten; layouts and other XML keep their <id> elements.
                if (!f.getParent().getFileName().toString().startsWith("values")) continue;
                String xml = new String(Files.readAllBytes(f), "UTF-8");
                String fixed = ID_SHORTHAND.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                // A file is written back only if a replacement happened, so unchanged files keep
                // their timestamps.
                if (!fixed.equals(xml)) Files.write(f, fixed.getBytes("UTF-8"));
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            // Reverse order puts every child before its parent, so each directory is already empty
            // when its turn to be deleted comes; a false result from delete is ignored.
            s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }

    static void fail(String msg) {
        System.err.println("[android-resources] ERROR: " + msg);
        // The non-zero exit status is what makes the Maven step, and so the build, fail.
        System.exit(1);
    }
}
