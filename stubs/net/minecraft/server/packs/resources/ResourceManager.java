// Stand-in for Minecraft's ResourceManager: files under <pack>/<data|assets>/<namespace>/ of the packs, later packs on top.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

/**
 * A class that reads pack folders straight from disk, whereas Minecraft's ResourceManager is an
 * interface over loaded packs; pack.mcmeta and its filter section are not read here.
 */
public class ResourceManager {
    private final List<Path> packs;
    private final String type;

    /** packs: pack root folders, lowest priority first; type: "data" or "assets". */
    public ResourceManager(List<Path> packs, String type) {
        this.packs = List.copyOf(packs);
        this.type = type;
    }

    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> out = new ArrayList<>();
        for (Path pack : packs) {
            Path f = pack.resolve(type).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(f)) out.add(new Resource(f));
        }
        return out;
    }

    /** Every file under dir in every namespace whose id (path starting with dir/) passes filter; the top pack's copy wins. */
    public Map<Identifier, Resource> listResources(String dir, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        listResourceStacks(dir, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    public Map<Identifier, List<Resource>> listResourceStacks(String dir, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> out = new TreeMap<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                    Path base = ns.resolve(dir);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
                            String rel = ns.relativize(f).toString().replace('\\', '/');
                            Identifier id = Identifier.tryParse(ns.getFileName() + ":" + rel);
                            if (id != null && filter.test(id)) out.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(f));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
