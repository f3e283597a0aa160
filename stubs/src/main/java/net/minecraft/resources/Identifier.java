// Stand-in for the game's Identifier (a namespaced id), so that the mod runs here.
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // The game throws its own id exception type here, not IllegalArgumentException.
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** "ns:path", or "path" in the game's namespace; throws on characters an id may not hold. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? new Identifier(DEFAULT_NAMESPACE, text)
                : new Identifier(colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon), text.substring(colon + 1));
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    private static boolean valid(String s, boolean path) {
        // Empty text fails here. The game's checks only test each character, so it accepts an
        // empty namespace or path.
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.'
                    || (path && c == '/');
            if (!ok) return false;
        }
        return true;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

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
