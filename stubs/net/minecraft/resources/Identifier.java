// Stand-in for Minecraft's Identifier: a namespace:path name, compared by value.
package net.minecraft.resources;

import com.mojang.serialization.Codec;

public final class Identifier implements Comparable<Identifier> {
    /**
     * Decoding through xmap throws on a malformed string, while Minecraft's Identifier codec
     * returns an error result for it instead.
     */
    public static final Codec<Identifier> CODEC = Codec.STRING.xmap(Identifier::parse, Identifier::toString);
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        if (!valid(namespace, "abcdefghijklmnopqrstuvwxyz0123456789_-.")
                || !valid(path, "abcdefghijklmnopqrstuvwxyz0123456789_-./")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean valid(String s, String allowed) {
        for (int i = 0; i < s.length(); i++) {
            if (allowed.indexOf(s.charAt(i)) < 0) return false;
        }
        return true;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public static Identifier parse(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new Identifier("minecraft", s)
                : new Identifier(i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1));
    }

    public static Identifier tryParse(String s) {
        try {
            return parse(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    public Identifier withPath(String newPath) { return new Identifier(namespace, newPath); }

    @Override public boolean equals(Object o) {
        return o instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public int compareTo(Identifier o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
