// Build step run by exec-maven-plugin (generate-sources): unpacks the AARs that maven-dependency-plugin
// copied to target/aars, puts their classes on the class path, filters their resources so that Debian's
// aapt (version 1, framework API 29) accepts them, compiles all resources with aapt, writes one R class
// per package and Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

public class AndroidPrep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.caltavik.smeco";
    /** Packages of the project's own libraries that import their own R. */
    static final List<String> OWN_PACKAGES = List.of("com.caltavik.sdkcore", "com.caltavik.notifiui",
            "com.caltavik.stitchclientandroid", "com.jalvibex.library");
    /** AARs built on android.support: jetified (classes and resources rewritten to androidx) before unpacking. */
    static final Set<String> JETIFY = Set.of("com.malinskiy:superrecyclerview");

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory that holds src/main, and args[1] is the build output
        // directory. Both must be given, since nothing here supplies a default.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path aarDir = target.resolve("aars"), unpacked = target.resolve("aar");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        // Keys come from each pom, not from the file name, so the sorted order stays stable across
        // runs. When two AARs share a key, only the one listed last is kept.
        Map<String, Path> aars = new TreeMap<>();   // group:artifact -> aar file
        try (Stream<Path> s = Files.list(aarDir)) {
            // Every .aar needs a pom beside it with the same base name, or key throws.
            for (Path p : s.filter(f -> f.toString().endsWith(".aar")).collect(Collectors.toList())) aars.put(key(p), p);
        }
        Map<String, Path> dirs = new LinkedHashMap<>();
        for (Map.Entry<String, Path> e : aars.entrySet()) {
            Path dir = unpacked.resolve(e.getKey().replace(':', '_'));
            // The .done marker is written only after all extraction succeeds, which makes
            // unpacking incremental. A finished directory is skipped on later runs, while one left
            // by an interrupted run is extracted again over itself.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(JETIFY.contains(e.getKey()) ? jetify(e.getValue(), target.resolve("jetified")) : e.getValue(), dir);
                // androidx.test classes go to test-classes, which keeps them off the main class
                // path. Their resources are also left out further down.
                Path into = e.getKey().startsWith("androidx.test") ? testClasses : classes;
                // classes.jar and any jars in libs are expanded straight into the class directory.
                // A class present in two AARs therefore ends up as the copy extracted last,
                // because unzip overwrites.
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), into);
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                        for (Path l : libs.filter(f -> f.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(l, into);
                    }
                }
                Files.writeString(dir.resolve(".done"), "");
            }
            dirs.put(e.getKey(), dir);
        }

        // dependents before their dependencies, as aapt gives the first -S the priority
        Map<String, List<String>> deps = new HashMap<>();
        // Dependencies on plain jars, or on artifacts not among the AARs, are listed too. visit
        // skips them because they have no entry in deps.
        for (String k : aars.keySet()) deps.put(k, pomDependencies(aars.get(k)));
        List<String> post = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String k : aars.keySet()) visit(k, deps, seen, post);
        // Example: if appcompat depends on core, the post-order walk yields core, then appcompat,
        // and the reversal puts appcompat first.
        Collections.reverse(post);

        // These are the android: attr names the framework defines. filterRes uses them to tell
        // which android: attrs aapt can resolve.
        Set<String> frameworkAttrs = frameworkAttrs();
        Map<String, String> macros = new HashMap<>();
        // All macros are gathered before any file is filtered, because a file may use a macro that
        // another AAR defines. For a name defined twice, the AAR later in this order wins, which
        // is the one nearer the dependency end.
        for (String k : post) collectMacros(dirs.get(k).resolve("res"), macros);

        Path filtered = target.resolve("aar-res");
        // Rebuilt from scratch on every run, so resources of AARs no longer present do not linger.
        deleteTree(filtered);
        Set<String> privateAttrs = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>(OWN_PACKAGES);
        for (String k : post) {
            Path res = dirs.get(k).resolve("res");
            // AARs without res add no -S directory and no package, so they get no R class of their
            // own.
            if (!Files.isDirectory(res) || k.startsWith("androidx.test")) continue;
            Path out = filtered.resolve(k.replace(':', '_'));
            Files.createDirectories(out);
            filterRes(res, out, macros, frameworkAttrs, privateAttrs);
            resDirs.add(out.toString());
            // The package attribute in the AAR's manifest names the R class generated for it
            // below. A manifest without one adds nothing.
            String manifest = Files.readString(dirs.get(k).resolve("AndroidManifest.xml"));
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) packages.add(m.group(1));
        }
        Path extra = filtered.resolve("private-attrs");
        Files.createDirectories(extra.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The renamed attrs lost their format in filterRes, so each one needs this single defining
        // declaration to resolve. The TreeSet keeps the entries unique and sorted.
        for (String a : privateAttrs) sb.append("  <attr name=\"").append(a).append("\" format=\"float\"/>\n");
        Files.writeString(extra.resolve("values/private_attrs.xml"), sb.append("</resources>\n").toString());
        resDirs.add(extra.toString());

        // aapt
        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m makes aapt create package directories under -J, --auto-add-overlay lets a later -S
        // add resources the earlier ones lack, and -I supplies the android: resources. The app's
        // own res comes first, so it overrides every AAR.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        cmd.addAll(List.of("-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // the app's assets and those the AARs carry, the app's first
        Path assets = target.resolve("assets");
        // Assets are merged afresh on each run into one directory, because aapt is given a single
        // -A.
        deleteTree(assets);
        List<Path> assetDirs = new ArrayList<>(List.of(base.resolve("src/main/assets")));
        for (String k : post) assetDirs.add(dirs.get(k).resolve("assets"));
        for (Path from : assetDirs) {
            if (!Files.isDirectory(from)) continue;
            try (Stream<Path> s = Files.walk(from)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path dest = assets.resolve(from.relativize(f).toString());
                    Files.createDirectories(dest.getParent());
                    // The first copy of a path wins: the app's assets, then the AARs in
                    // dependent-first order, are never overwritten by later ones.
                    if (!Files.exists(dest)) Files.copy(f, dest);
                }
            }
        }
        // The directory exists only if some asset file was copied; otherwise no -A is passed.
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the build before any R class is rewritten or written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // the app R: nested classes made extendable; one small R per other package
        Path appR = rDir.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // aapt declares the nested classes final, and dropping final lets the R classes written
        // below extend them. The replacement depends on aapt's exact spacing.
        String r = Files.readString(appR).replace("public static final class", "public static class");
        Files.writeString(appR, r);
        List<String> nested = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(r);
        while (m.find()) nested.add(m.group(1));
        packages.remove(APP_PACKAGE);
        packages.remove("com.caltavik.newsclientandroid"); // its R.java is a source file of the project
        // Each remaining package gets an R whose nested classes extend the app's, so a library's
        // R.string.x reads the inherited static field of the app's R. All resources share one
        // table, so the ids match.
        for (String pkg : packages) {
            StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String n : nested)
                src.append("    public static final class ").append(n).append(" extends ").append(APP_PACKAGE).append(".R.").append(n).append(" {}\n");
            Path f = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src.append("}\n").toString());
        }

        // The TLS key of the stand-in configuration server, made before any test JVM starts, since
        // surefire's javax.net.ssl.trustStore names it and the JVM reads its trust store once
        Path tls = target.resolve("stub-tls.p12");
        // The keystore is generated only when missing, so later runs keep the same key file.
        if (!Files.exists(tls)) {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:config.example,dns:config-test.example,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", tls.toString(), "-storepass", "stubpass").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }

        // Robolectric finds the app through this file
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Paths are written as resolved from the arguments, so relative arguments give relative
        // paths in the file.
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Rewrites the AAR's android.support references to androidx using Jetifier's default
     * configuration and returns the rewritten copy, which keeps its file name under dir. It runs
     * each time that AAR is unpacked.
     */
    static Path jetify(Path aar, Path dir) throws IOException {
        Path out = dir.resolve(aar.getFileName());
        Files.createDirectories(dir);
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, false);
        return out;
    }

    /** "androidx.core.core-1.16.0.aar" -> "androidx.core:core", read from the pom beside it. */
    static String key(Path aar) throws IOException {
        String pom = Files.readString(pomOf(aar));
        // The project's groupId is the first one left after removing the parent block and cutting
        // everything from dependencies onward, so neither the parent's nor a dependency's is
        // taken. A pom that inherits its groupId gets an empty one, giving a key such as ":core".
        String g = first(pom.replaceAll("(?s)<parent>.*?</parent>", "").replaceAll("(?s)<dependencies>.*", ""), "groupId");
        // artifactId needs only the parent removed, since the project's own artifactId comes
        // before any dependency.
        String a = first(pom.replaceAll("(?s)<parent>.*?</parent>", ""), "artifactId");
        return g + ":" + a;
    }

    static Path pomOf(Path aar) {
        // a-1.0.aar becomes a-1.0.pom; only a trailing .aar is replaced.
        return aar.resolveSibling(aar.getFileName().toString().replaceAll("\\.aar$", ".pom"));
    }

    static String first(String xml, String tag) {
        // The tag goes into the regex unquoted, so it must be a plain name. Whitespace around the
        // value is trimmed, and a missing tag yields an empty string.
        Matcher m = Pattern.compile("<" + tag + ">\\s*([^<]+?)\\s*</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    static List<String> pomDependencies(Path aar) throws IOException {
        String pom = Files.readString(pomOf(aar));
        List<String> out = new ArrayList<>();
        // dependencyManagement entries pin versions rather than add dependencies, so that block is
        // cut first. Scope is not read, so test and optional dependencies count as well.
        Matcher m = Pattern.compile("(?s)<dependency>(.*?)</dependency>").matcher(pom.replaceAll("(?s)<dependencyManagement>.*?</dependencyManagement>", ""));
        while (m.find()) out.add(first(m.group(1), "groupId") + ":" + first(m.group(1), "artifactId"));
        return out;
    }

    static void visit(String k, Map<String, List<String>> deps, Set<String> seen, List<String> post) {
        // Skips keys that are not AARs and keys already seen, which also ends the recursion on a
        // dependency cycle.
        if (!deps.containsKey(k) || !seen.add(k)) return;
        for (String d : deps.get(k)) visit(d, deps, seen, post);
        // A key is added only after all its dependencies, which gives post order.
        post.add(k);
    }

    static Set<String> frameworkAttrs() throws Exception {
        // stderr is merged into the one stream read below, so its lines are matched too and aapt
        // cannot stall on an unread error pipe.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> out = new HashSet<>();
        Pattern attr = Pattern.compile("android:attr/(\\w+):");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                Matcher m = attr.matcher(line);
                if (m.find()) out.add(m.group(1));
            }
        }
        p.waitFor();
        return out;
    }

    /**
     * (?s) lets a macro body span lines, and the body runs up to the first closing tag.
     */
    static final Pattern MACRO = Pattern.compile("(?s)<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            // Only xml files directly inside a values* directory are searched.
            for (Path f : s.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /**
     * The version must be followed by a hyphen or the end of the name: values-night-v31 matches,
     * values-v31x does not.
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(-|$)");

    static void filterRes(Path res, Path out, Map<String, String> macros, Set<String> frameworkAttrs, Set<String> privateAttrs) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String dir = f.getParent().getFileName().toString();
                Matcher v = VERSION.matcher(dir);
                // Resources for API 30 and above are dropped. values-v31 is skipped, while
                // values-v21 and unversioned directories are kept.
                if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                Path dest = out.resolve(res.relativize(f).toString());
                Files.createDirectories(dest.getParent());
                // Non-XML files such as images are copied unchanged.
                if (!f.toString().endsWith(".xml")) { Files.copy(f, dest); continue; }
                String x = Files.readString(f);
                // Up to five passes expand macros that use other macros. An unknown macro is left
                // as written, and any @macro/ still present after five passes stays.
                for (int i = 0; i < 5 && x.contains("@macro/"); i++) {
                    Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(x);
                    StringBuilder b = new StringBuilder();
                    while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                    x = m.appendTail(b).toString();
                }
                if (dir.startsWith("values")) {
                    // Macro definitions are removed from values files once their uses have been
                    // expanded.
                    x = MACRO.matcher(x).replaceAll("");
                    // A self-closing <id name="x"/> becomes the equivalent <item type="id"
                    // name="x"/>.
                    x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // This line and the next drop the format from declarations of android: attrs,
                    // whichever of name and format comes first.
                    x = x.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                    x = x.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                    // An android: attr the framework does not define is renamed, so <attr
                    // name="android:foo" becomes <attr name="android_foo". The new name is
                    // recorded for private_attrs.xml.
                    Matcher m = Pattern.compile("<attr\\s+name=\"android:(\\w+)\"").matcher(x);
                    StringBuilder b = new StringBuilder();
                    while (m.find()) {
                        String rep = m.group();
                        if (!frameworkAttrs.contains(m.group(1))) { privateAttrs.add("android_" + m.group(1)); rep = "<attr name=\"android_" + m.group(1) + "\""; }
                        m.appendReplacement(b, Matcher.quoteReplacement(rep));
                    }
                    x = m.appendTail(b).toString();
                    // A percentage dimen becomes a fraction: <dimen name="w">50%</dimen> turns
                    // into <item type="dimen" format="fraction" name="w">50%</item>.
                    x = x.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([\\d.]+%)\\s*</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    // Style items that set an android: attr unknown to the framework are removed
                    // whole, whether self-closing or with a body. Items for known attrs stay as
                    // they were.
                    Matcher it = Pattern.compile("(?s)<item\\s+name=\"android:(\\w+)\"\\s*(/>|>.*?</item>)").matcher(x);
                    b = new StringBuilder();
                    while (it.find()) it.appendReplacement(b, Matcher.quoteReplacement(frameworkAttrs.contains(it.group(1)) ? it.group() : ""));
                    x = it.appendTail(b).toString();
                } else {
                    // Outside values, an @id/ reference becomes @+id/, so an id that nothing
                    // declares is created where it is used.
                    x = x.replaceAll("=\"@id/", "=\"@+id/");
                }
                Files.writeString(dest, x);
            }
        }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path leaves into are skipped. Parent directories are
                // created as needed, since a zip may list files without their directory entries.
                Path dest = into.resolve(e.getName()).normalize();
                if (!dest.startsWith(into)) continue;
                if (e.isDirectory()) { Files.createDirectories(dest); continue; }
                Files.createDirectories(dest.getParent());
                // Existing files are overwritten, so the archive extracted last wins.
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order deletes children before their parent directory.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
