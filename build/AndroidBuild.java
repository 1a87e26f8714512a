/*
 * Prepares an Android library for a plain JVM build. main runs unpack over the main AARs, then the
 * test AARs. unpack copies each AAR's jars into a class folder, copies its res and assets into a
 * folder of its own, and adds to three shared lists: manifest packages, resource dirs and asset
 * dirs. main turns those lists into one aapt command. Only after aapt exits with 0 does it write
 * the properties file.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build, run by exec-maven-plugin (java AndroidBuild.java target
 * framework-res.apk): unpacks the classes of the AARs that maven-dependency-plugin copied to
 * target/aars/main (into target/classes) and target/aars/test (into target/test-classes), runs
 * Debian's aapt to generate R (the app, cn.m4399.ad and every AAR package) and the resource APK,
 * and writes the test_config.properties through which Robolectric finds manifest and resources.
 */
public class AndroidBuild {
    /**
     * Captures the first package="..." value found in the manifest's raw text, with no XML
     * parsing; for example, <manifest package="com.example.lib"> yields com.example.lib.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // args[0] is the target dir and must have a parent component, since base is resolved from
        // it and src/main is looked up under base; args[1] is the framework APK given to aapt with
        // -I.
        Path target = Paths.get(args[0]);
        Path base = target.getParent();
        List<String> packages = new ArrayList<>();
        // Seeded first, so the joined --extra-packages list always has it, and the contains check
        // in unpack keeps an AAR with the same package from adding it twice.
        packages.add("cn.m4399.ad");
        List<Path> resDirs = new ArrayList<>();
        List<Path> assetDirs = new ArrayList<>();
        // Both calls write into aar-res and add to the same lists, so main's resource and asset
        // dirs come before test's in the aapt command.
        unpack(target.resolve("aars/main"), target.resolve("classes"), target.resolve("aar-res"), packages, resDirs, assetDirs);
        unpack(target.resolve("aars/test"), target.resolve("test-classes"), target.resolve("aar-res"), packages, resDirs, assetDirs);

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // The root for the R sources must exist before aapt writes into it with -J.
        Files.createDirectories(target.resolve("generated-sources/r"));
        // -f overwrites old output; -m writes R under package directories; --auto-add-overlay lets
        // each later -S dir add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        for (Path assets : assetDirs) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // Packages are joined with ':'; for example, "cn.m4399.ad:com.example.lib" makes aapt
        // write an R class in each of them.
        cmd.addAll(List.of("-I", args[1], "--extra-packages", String.join(":", packages),
                "-J", target.resolve("generated-sources/r").toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt exits.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + cmd);
        }

        // Under test-classes the file is on the test classpath at this resource path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Paths are absolute so they resolve the same from any working directory; the source
        // manifest is used as-is, since nothing merges it.
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n");
    }

    private static void unpack(Path aarDir, Path classes, Path resOut, List<String> packages,
                               List<Path> resDirs, List<Path> assetDirs) throws IOException {
        // A folder that doesn't exist, for example when no AAR was copied, adds nothing.
        if (!Files.isDirectory(aarDir)) {
            return;
        }
        List<Path> aars;
        try (Stream<Path> files = Files.walk(aarDir)) {
            // Walk order depends on the file system; sorting keeps the packages, res dirs and
            // asset dirs in the same order on every run.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // Each AAR gets its own folder named from its relative path, with '/' turned into '_';
            // for example, sub/x.aar becomes aar-res/sub_x.aar.
            Path out = resOut.resolve(aarDir.relativize(aar).toString().replace('/', '_'));
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                // ZipInputStream reads entries in sequence, so each branch reads the current
                // entry's data before the next getNextEntry call.
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String name = e.getName();
                    if (e.isDirectory()) {
                        continue;
                    }
                    // Takes classes.jar and jars directly under libs/; [^/]+ skips nested paths
                    // such as libs/a/b.jar.
                    if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) {
                        unzipJar(zip, classes);
                    } else if (name.equals("AndroidManifest.xml")) {
                        Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                        // A manifest with no package attribute adds nothing.
                        if (m.find() && !packages.contains(m.group(1))) {
                            packages.add(m.group(1));
                        }
                    } else if (name.startsWith("res/") || name.startsWith("assets/")) {
                        // Entries keep their res/ or assets/ path, so out/res and out/assets
                        // mirror the AAR's layout.
                        Path file = out.resolve(name);
                        Files.createDirectories(file.getParent());
                        Files.write(file, zip.readAllBytes());
                    }
                }
            }
            // Only folders that received at least one file are passed to aapt.
            if (Files.isDirectory(out.resolve("res"))) {
                resDirs.add(out.resolve("res"));
            }
            if (Files.isDirectory(out.resolve("assets"))) {
                assetDirs.add(out.resolve("assets"));
            }
        }
    }

    /** Unpacks a jar read from the AAR into the class folder, without signature files. */
    private static void unzipJar(InputStream in, Path classes) throws IOException {
        // Wraps the outer stream's current entry, so it is never closed; closing it would also
        // close the AAR stream.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            // Signature files such as META-INF/CERT.RSA, and the manifest, are skipped because
            // many jars share one class folder.
            if (e.isDirectory() || name.matches("META-INF/.*\\.(SF|RSA|DSA|EC)|META-INF/MANIFEST\\.MF")) {
                continue;
            }
            // A later jar's file overwrites an earlier one with the same name.
            Path file = classes.resolve(name);
            Files.createDirectories(file.getParent());
            Files.write(file, jar.readAllBytes());
        }
    }
}
