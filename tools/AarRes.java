import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android part of the Maven build, run by maven-antrun-plugin as a single-file program:
 *   java tools/AarRes.java BASEDIR
 * Input: target/aar/main.txt and target/aar/all.txt, the AAR files of the dependency tree (written by
 * dependency:build-classpath; main = compile+runtime scope, all = also test scope).
 * 1. classes.jar and libs/*.jar of every AAR are unpacked into target/classes (test-only AARs into
 *    target/test-classes), so javac, surefire and Robolectric see them;
 * 2. res/ of every AAR and of src/main/res is copied to target/aar/res/NAME, rewritten where aapt2-only
 *    syntax or API>29 framework resources would stop Debian's aapt (v1, framework-res.apk of API 29);
 * 3. aapt writes target/generated-sources/r/APP/PKG/R.java (final ids), the binary resources
 *    target/resources.ap_, and a small R per library package (inner classes extend the app's R);
 * 4. target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
 * Needs the Debian packages aapt and android-framework-res (.ci/run installs them).
 */
public class AarRes {
  static final String FW = "/usr/share/android-framework-res/framework-res.apk";
  static final int FW_API = 29; // API level of Debian's framework-res.apk
  static final Pattern PKG = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
  static final Pattern V_QUAL = Pattern.compile("-v(\\d+)(?=-|$)");
  static final String AAPT_NS = "http://schemas.android.com/aapt", ANDROID_NS = "http://schemas.android.com/apk/res/android";

  static Set<String> publicFw;                          // "attr/foo", "color/bar", ... public in framework-res.apk
  static final Set<String> placeholders = new TreeSet<>(); // android_X attrs standing in for android:X
  static final List<String> warnings = new ArrayList<>();
  static boolean dropped; // set when a rewrite removed something (reported for the app's own res)

  public static void main(String[] args) throws Exception {
    long t0 = System.currentTimeMillis();
    Path base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
    Path target = base.resolve("target"), work = target.resolve("aar");
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
    Path gen = target.resolve("generated-sources/r"), apk = target.resolve("resources.ap_");
    String appPkg = pkg(Files.readString(manifest));

    List<Path> main = readList(work.resolve("main.txt")), all = readList(work.resolve("all.txt"));
    String key = all.stream().map(p -> (main.contains(p) ? "main " : "test ") + p).collect(Collectors.joining("\n"));
    Path marker = classes.resolve("META-INF/aar-classes.txt");
    boolean aarsChanged = !Files.exists(marker) || !Files.readString(marker).equals(key)
        || !Files.exists(work.resolve("res/placeholders.txt"));
    if (aarsChanged) { // (re)unpack everything: also drops classes of AARs no longer in the tree
      for (Path d : List.of(classes, testClasses, work.resolve("res"), apk)) deleteTree(d);
      for (Path aar : all) unpackAar(aar, work.resolve("res").resolve(name(aar)), main.contains(aar) ? classes : testClasses);
      Files.write(work.resolve("res/placeholders.txt"), placeholders);
      Files.createDirectories(marker.getParent());
      Files.writeString(marker, key);
    }
    placeholders.addAll(Files.readAllLines(work.resolve("res/placeholders.txt")));

    // the app's own res: copied and rewritten like the AARs' (aapt errors name target/aar/res/_app/...)
    Path appCopy = work.resolve("res/_app");
    long appStamp = Math.max(newest(appRes), Files.getLastModifiedTime(manifest).toMillis());
    boolean appChanged = !Files.exists(appCopy) || Files.getLastModifiedTime(appCopy).toMillis() != appStamp;
    if (appChanged) {
      deleteTree(appCopy);
      Files.createDirectories(appCopy);
      if (Files.isDirectory(appRes)) copyRes(readTree(appRes), appCopy, base.relativize(appRes) + "/");
      Files.setLastModifiedTime(appCopy, FileTime.fromMillis(appStamp));
    }

    if (aarsChanged || appChanged || !Files.exists(apk)) {
      // declarations of the placeholder attrs (android:lStar -> android_lStar), once for all
      Path compat = work.resolve("res/_framework-compat/values/attrs.xml");
      Files.createDirectories(compat.getParent());
      Files.writeString(compat, "<resources>\n" + placeholders.stream().map(n -> "  <attr name=\"" + n
          + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n")
          .collect(Collectors.joining()) + "</resources>\n");

      List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
          "--no-version-vectors", "-M", manifest.toString(), "-I", FW, "-J", gen.toString(), "-F", apk.toString(),
          "-S", appCopy.toString())); // the first -S wins when two define the same resource
      Set<String> libPkgs = new TreeSet<>();
      for (Path aar : all) {
        Path res = work.resolve("res").resolve(name(aar));
        if (Files.isDirectory(res.resolve("res"))) cmd.addAll(List.of("-S", res.resolve("res").toString()));
        if (Files.exists(res.resolve("R.txt")) && Files.size(res.resolve("R.txt")) > 0)
          libPkgs.add(pkg(Files.readString(res.resolve("AndroidManifest.xml"))));
      }
      cmd.addAll(List.of("-S", compat.getParent().getParent().toString()));
      Path assets = base.resolve("src/main/assets");
      if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
      deleteTree(gen);
      Files.createDirectories(gen);
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      int rc = p.waitFor();
      log.lines().filter(l -> !l.isBlank() && !l.contains("libpng warning")).forEach(System.out::println);
      if (rc != 0) {
        Files.deleteIfExists(apk);
        throw new IllegalStateException("aapt failed (exit " + rc + "); files under " + appCopy + " are copies of "
            + appRes);
      }
      libPkgs.remove(appPkg);
      writeLibraryRs(gen, appPkg, libPkgs);
      System.out.printf("[aar-res] %d AARs, aapt over %d res dirs, R for %s + %d library packages%n",
          all.size(), cmd.stream().filter("-S"::equals).count(), appPkg, libPkgs.size());
    } else {
      System.out.println("[aar-res] AAR classes and resources up to date");
    }
    warnings.forEach(w -> System.out.println("[aar-res] WARNING " + w));

    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties props = new Properties();
    props.setProperty("android_merged_manifest", manifest.toString());
    props.setProperty("android_resource_apk", apk.toString());
    props.setProperty("android_merged_assets", assets(base).toString());
    props.setProperty("android_custom_package", appPkg);
    StringWriter sw = new StringWriter();
    props.store(sw, null);
    String text = sw.toString().replaceFirst("^#.*\\R", ""); // no date line: unchanged file stays unchanged
    if (!Files.exists(cfg) || !Files.readString(cfg).equals(text)) Files.writeString(cfg, text);
    System.out.printf("[aar-res] done in %d ms%n", System.currentTimeMillis() - t0);
  }

  static Path assets(Path base) { return base.resolve("src/main/assets"); }

  /**
   * aapt's --extra-packages would write a full copy of the multi-MB R.java per library package. Instead
   * the app's R inner classes lose their 'final' and each library package gets an R whose inner classes
   * extend them: the JVM resolves androidx.appcompat.R$id.foo to the inherited static field.
   */
  static void writeLibraryRs(Path gen, String appPkg, Set<String> libPkgs) throws IOException {
    Path appR = gen.resolve(appPkg.replace('.', '/') + "/R.java");
    String r = Files.readString(appR);
    List<String> types = new ArrayList<>();
    Matcher m = Pattern.compile("public static final class (\\w+) \\{").matcher(r);
    while (m.find()) types.add(m.group(1));
    Files.writeString(appR, m.replaceAll("public static class $1 {"));
    for (String lib : libPkgs) {
      StringBuilder sb = new StringBuilder("package " + lib + ";\n\n/** Generated by tools/AarRes.java. */\npublic final class R {\n");
      for (String t : types)
        sb.append("  public static final class ").append(t).append(" extends ").append(appPkg).append(".R.").append(t).append(" {}\n");
      Path f = gen.resolve(lib.replace('.', '/') + "/R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb.append("}\n").toString());
    }
  }

  // ------------------------------------------------------------------------------------------ AARs

  static void unpackAar(Path aar, Path out, Path classesDir) throws IOException {
    Files.createDirectories(out);
    Map<String, byte[]> res = new TreeMap<>();
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (InputStream in = z.getInputStream(e)) { unjar(in, classesDir); }
        } else if (n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
          try (InputStream in = z.getInputStream(e)) { Files.copy(in, out.resolve(n)); }
        } else if (n.startsWith("res/")) {
          try (InputStream in = z.getInputStream(e)) { res.put(n.substring(4), in.readAllBytes()); }
        }
      }
    }
    if (!res.isEmpty()) copyRes(res, out.resolve("res"), null);
  }

  static void unjar(InputStream in, Path dir) throws IOException {
    ZipInputStream z = new ZipInputStream(in);
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      if (e.isDirectory() || e.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) continue;
      Path f = dir.resolve(e.getName()).normalize();
      if (!f.startsWith(dir)) continue;
      Files.createDirectories(f.getParent());
      Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  // ----------------------------------------------------------------- resource rewriting for aapt 1

  /** files: "layout/foo.xml" -> bytes. warnPrefix != null: report what is changed (the app's own res). */
  static void copyRes(Map<String, byte[]> files, Path out, String warnPrefix) throws IOException {
    Map<String, String> macros = new HashMap<>();
    for (Map.Entry<String, byte[]> e : files.entrySet())
      if (e.getKey().startsWith("values") && e.getKey().endsWith(".xml")) {
        Matcher m = Pattern.compile("(?s)<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>").matcher(utf8(e.getValue()));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    for (Map.Entry<String, byte[]> e : files.entrySet()) {
      String n = e.getKey(), dir = n.contains("/") ? n.substring(0, n.indexOf('/')) : "";
      if (n.split("/").length != 2) continue;
      if (tooNew(dir)) {
        if (warnPrefix != null) warnings.add(warnPrefix + n + ": skipped (qualifier above API " + FW_API + ")");
        continue;
      }
      Path f = out.resolve(n);
      Files.createDirectories(f.getParent());
      if (!n.endsWith(".xml")) { Files.write(f, e.getValue()); continue; }
      String s = utf8(e.getValue());
      dropped = false;
      s = s.replaceAll("(?s)<macro\\s+name=\"[^\"]+\"\\s*>.*?</macro>", "");
      s = replace(s, "@macro/([A-Za-z0-9_.]+)", m -> macros.getOrDefault(m.group(1), m.group()));
      s = dir.startsWith("values") ? fixValues(s) : fixXmlFile(s);
      if (warnPrefix != null && dropped) warnings.add(warnPrefix + n + ": dropped what API " + FW_API + " lacks, see " + f);
      Files.writeString(f, s);
      if (s.contains(AAPT_NS)) extractInlineXml(f);
    }
  }

  /** res dirs for API levels above framework-res.apk's reference framework resources aapt cannot see */
  static boolean tooNew(String dir) {
    Matcher m = V_QUAL.matcher(dir);
    return m.find() && Integer.parseInt(m.group(1)) > FW_API;
  }

  static String fixValues(String s) {
    // <id name="x"/> is aapt2-only shorthand
    s = s.replaceAll("<id(\\s[^>]*?)/>", "<item type=\"id\"$1/>");
    s = s.replaceAll("(?s)<id(\\s[^>]*?)>(.*?)</id>", "<item type=\"id\"$1>$2</item>");
    // <font name="x">@font/y</font> in values: aapt 1 takes it only as an item of type font
    s = s.replaceAll("(?s)<font(\\s+name=\"[^\"]+\")\\s*>(.*?)</font>", "<item type=\"font\"$1>$2</item>");
    // aapt 1 takes a fraction in a dimen only as <item type="dimen" format="fraction">
    s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>",
        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    // framework attrs may not be re-declared with a format; one that framework-res.apk lacks (android:lStar)
    // becomes the local attr android_X, so that R.styleable.Foo_android_X still exists for library code
    s = replace(s, "(?s)<attr\\s[^>]*?name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</attr>)", m -> {
      if (isPublic("attr/" + m.group(1))) return m.group().replaceFirst("\\s+format=\"[^\"]*\"", "");
      placeholders.add("android_" + m.group(1));
      dropped = true;
      return "<attr name=\"android_" + m.group(1) + "\"/>";
    });
    // style items setting unknown framework attrs, or values pointing at unknown framework resources
    return replace(s, "(?s)<item\\s+name=\"([^\"]+)\"\\s*>(.*?)</item>", m ->
        (m.group(1).startsWith("android:") && !isPublic("attr/" + m.group(1).substring(8))) || !knownRefs(m.group(2))
            ? drop() : m.group());
  }

  static String fixXmlFile(String s) {
    s = s.replace("=\"@id/", "=\"@+id/"); // aapt 1 rejects forward references to ids
    // attributes android:X="..." with an unknown X, or with a value pointing at unknown framework resources
    return replace(s, "\\sandroid:([A-Za-z0-9_]+)\\s*=\\s*\"([^\"]*)\"", m ->
        isPublic("attr/" + m.group(1)) && knownRefs(m.group(2)) ? m.group() : drop());
  }

  static String drop() {
    dropped = true;
    return "";
  }

  static final Pattern FW_REF = Pattern.compile("[@?]android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)");

  static boolean knownRefs(String value) {
    Matcher m = FW_REF.matcher(value);
    while (m.find()) if (!isPublic((m.group(1) == null ? "attr" : m.group(1)) + "/" + m.group(2))) return false;
    return true;
  }

  static boolean isPublic(String typeSlashName) {
    if (publicFw == null) {
      publicFw = new HashSet<>();
      Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+/[\\w.]+): flags=0x40000000")
          .matcher(run("aapt", "dump", "resources", FW));
      while (m.find()) publicFw.add(m.group(1));
      if (publicFw.isEmpty()) throw new IllegalStateException("could not list the resources of " + FW);
    }
    return publicFw.contains(typeSlashName);
  }

  /** aapt2 inline XML, <aapt:attr name="android:X"><child/></aapt:attr>, becomes a file of its own */
  static void extractInlineXml(Path f) throws IOException {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      Document doc = dbf.newDocumentBuilder().parse(f.toFile());
      String type = f.getParent().getFileName().toString().split("-")[0];
      extract(doc.getDocumentElement(), f.getParent(), f.getFileName().toString().replaceFirst("\\.xml$", ""), type, new int[1]);
      write(doc, f);
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(f + ": " + e, e);
    }
  }

  static void extract(Element el, Path dir, String base, String type, int[] n) throws Exception {
    for (Node c = el.getFirstChild(); c != null; ) {
      Node next = c.getNextSibling();
      if (c instanceof Element) {
        Element ce = (Element) c;
        extract(ce, dir, base, type, n);
        if (AAPT_NS.equals(ce.getNamespaceURI()) && "attr".equals(ce.getLocalName())) {
          Element child = null;
          for (Node k = ce.getFirstChild(); k != null; k = k.getNextSibling()) if (k instanceof Element) child = (Element) k;
          String name = base + "__aapt" + n[0]++;
          Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
          d.appendChild(d.importNode(child, true));
          write(d, dir.resolve(name + ".xml"));
          String attr = ce.getAttribute("name");
          if (attr.startsWith("android:")) el.setAttributeNS(ANDROID_NS, attr, "@" + type + "/" + name);
          else el.setAttribute(attr, "@" + type + "/" + name);
          el.removeChild(ce);
        }
      }
      c = next;
    }
  }

  static void write(Document d, Path f) throws Exception {
    var t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
    t.transform(new DOMSource(d), new StreamResult(f.toFile()));
  }

  // ------------------------------------------------------------------------------------- helpers

  interface Fn { String apply(Matcher m); }

  static String replace(String s, String regex, Fn fn) {
    Matcher m = Pattern.compile(regex).matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(fn.apply(m)));
    return m.appendTail(sb).toString();
  }

  static String run(String... cmd) {
    try {
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String out = utf8(p.getInputStream().readAllBytes());
      p.waitFor();
      return out;
    } catch (Exception e) {
      throw new IllegalStateException(String.join(" ", cmd), e);
    }
  }

  static String utf8(byte[] b) { return new String(b, StandardCharsets.UTF_8); }

  static String pkg(String manifest) {
    Matcher m = PKG.matcher(manifest);
    if (!m.find()) throw new IllegalStateException("no package=\"...\" in a manifest");
    return m.group(1);
  }

  static String name(Path aar) { return aar.getFileName().toString().replaceFirst("\\.aar$", ""); }

  static List<Path> readList(Path f) throws IOException {
    if (!Files.exists(f)) throw new IllegalStateException(f + " missing: run through Maven (dependency:build-classpath)");
    return Arrays.stream(Files.readString(f).trim().split(File.pathSeparator)).filter(s -> !s.isBlank())
        .map(Paths::get).collect(Collectors.toList()); // Maven's order: the first -S wins
  }

  static Map<String, byte[]> readTree(Path dir) throws IOException {
    Map<String, byte[]> m = new TreeMap<>();
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList()))
        m.put(dir.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
    }
    return m;
  }

  static long newest(Path dir) throws IOException {
    if (!Files.exists(dir)) return 0;
    try (Stream<Path> s = Files.walk(dir)) { return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0); }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }
}
