// Run by build-res.sh before aapt: Debian's aapt (version 1) reads the AARs' values written for aapt2
// only after two rewrites in the unpacked copies: <id name=".."/> becomes <item type="id" name=".."/>,
// and an attribute defined again by a later resource folder (androidx beside the support library)
// becomes a plain reference to the first definition. Arguments: the resource folders, first wins.
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class ResPrep {
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>|<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>");
    static final Pattern TOKEN = Pattern.compile(
        "(<declare-styleable\\b[^>]*>)|(</declare-styleable>)|(<attr\\b[^>]*?/>)|(<attr\\b[^>]*>.*?</attr>)",
        Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");
    static final Set<String> defined = new HashSet<>();

    public static void main(String[] args) throws IOException {
        for (String dir : args) {
            Path res = Paths.get(dir);
            if (!Files.isDirectory(res)) continue;
            List<Path> files = new ArrayList<>();
            try (DirectoryStream<Path> folders = Files.newDirectoryStream(res, "values*")) {
                for (Path folder : folders)
                    try (DirectoryStream<Path> xmls = Files.newDirectoryStream(folder, "*.xml")) {
                        xmls.forEach(files::add);
                    }
            }
            Collections.sort(files);
            for (Path file : files) rewrite(file);
        }
    }

    static void rewrite(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        String out = ID.matcher(text).replaceAll(m ->
            Matcher.quoteReplacement("<item type=\"id\" name=\"" + (m.group(1) != null ? m.group(1) : m.group(2)) + "\"/>"));
        StringBuilder sb = new StringBuilder();
        Matcher m = TOKEN.matcher(out);
        boolean inStyleable = false;
        int last = 0;
        while (m.find()) {
            sb.append(out, last, m.start());
            last = m.end();
            String token = m.group();
            if (m.group(1) != null) inStyleable = true;
            else if (m.group(2) != null) inStyleable = false;
            else {
                Matcher n = NAME.matcher(token.substring(0, token.indexOf('>') + 1));
                String name = n.find() ? n.group(1) : "";
                boolean definition = m.group(4) != null || token.contains("format=");
                if (definition && !name.contains(":") && !defined.add(name))
                    token = inStyleable ? "<attr name=\"" + name + "\"/>" : "";
            }
            sb.append(token);
        }
        sb.append(out.substring(last));
        out = sb.toString();
        if (!out.equals(text)) Files.write(file, out.getBytes(StandardCharsets.UTF_8));
    }
}
