package obrovio.com.wyth.Option;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an app's current version from its store page.
 */
public class AppVersionHelper {
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)");

    /** The version the store page shows, or null when the page cannot be read. Blocks: not on the main thread. */
    public static String getMarketVersion(String packageName) {
        try (InputStream in = new URL("https://play.google.com/store/apps/details?id=" + packageName).openStream()) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) page.write(buffer, 0, n);
            Matcher version = VERSION.matcher(page.toString("UTF-8"));
            return version.find() ? version.group(1) : null;
        } catch (Exception e) {
            Logs.e("AppVersionHelper", e.toString());
            return null;
        }
    }
}
