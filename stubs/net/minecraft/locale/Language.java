// Stand-in for Minecraft's Language: the en_us translation map, read from assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> map;

    private Language(Map<String, String> map) {
        this.map = map;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(loadClasspath());
        return instance;
    }

    public String getOrDefault(String key) { return map.getOrDefault(key, key); }

    private static Map<String, String> loadClasspath() {
        Map<String, String> out = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only classpath roots that are plain directories are scanned, so lang files
                // inside a jar are skipped and their keys come back unchanged from getOrDefault.
                if (!"file".equals(url.getProtocol())) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(url.toURI()))) {
                    for (Path ns : namespaces.toList()) {
                        Path file = ns.resolve("lang/en_us.json");
                        if (!Files.isRegularFile(file)) continue;
                        try (Reader r = Files.newBufferedReader(file)) {
                            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                            json.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read language files", e);
        }
        return out;
    }
}
