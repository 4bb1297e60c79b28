// Stand-in for ren.yale CacheWebView (ren.yale.android:cachewebviewlib, not served by any registry): the file endings
// whose GET responses are cached.
package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>(Arrays.asList(
            "html", "htm", "js", "ico", "css", "png", "jpg", "jpeg", "gif", "bmp", "ttf", "woff", "woff2", "otf",
            "eot", "svg", "xml", "swf", "txt", "text", "conf", "webp"));

    public void removeExtension(String extension) {
        extensions.remove(extension.toLowerCase(Locale.ROOT));
    }

    public boolean canCache(String extension) {
        return extension != null && extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
