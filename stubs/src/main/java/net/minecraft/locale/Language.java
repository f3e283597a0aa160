// Stand-in for the game's Language, so that the mod runs here: translations read from every
// assets/<ns>/lang/en_us.json on the class path, with the key itself for anything untranslated.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static Language instance;

    private final Map<String, String> translations = new HashMap<>();

    private Language() {}

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            instance.load();
        }
        return instance;
    }

    /**
     * Only en_us files in directories on the class path are read, so jars and the selected
     * language are skipped.
     */
    private void load() {
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!root.getProtocol().equals("file")) continue;
                java.io.File[] namespaces = new java.io.File(root.toURI()).listFiles();
                if (namespaces == null) continue;
                for (java.io.File ns : namespaces) {
                    java.io.File file = new java.io.File(ns, "lang/en_us.json");
                    if (file.isFile()) read(file.toURI().toURL());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void read(URL url) throws IOException {
        String json;
        try (InputStream in = url.openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = ENTRY.matcher(json);
        while (m.find()) translations.put(unescape(m.group(1)), unescape(m.group(2)));
    }

    private static String unescape(String s) {
        return s.replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    public boolean has(String key) { return translations.containsKey(key); }

    public String getOrDefault(String key) { return translations.getOrDefault(key, key); }
}
