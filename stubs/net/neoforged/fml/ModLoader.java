// Stand-in for FML's mod loading: boots the game with the mod (registries, capabilities, payloads) and reloads data packs.
package net.neoforged.fml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.soldanex.notentirelyrandomitem.NotEntirelyRandomItem;

public final class ModLoader {
    /** Registries in the order their RegisterEvent fires (blocks before the items and block entity types made from them). */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(Registries.DATA_COMPONENT_TYPE,
            Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.ENTITY_TYPE, Registries.CHUNK_GENERATOR,
            Registries.RECIPE_SERIALIZER, Registries.CREATIVE_MODE_TAB);
    private static IEventBus modBus;
    private static List<Path> packs = List.of();

    private ModLoader() {}

    /**
     * Loads the game and the mod (once per process; the first boot's dist holds for the process, a client boot also
     * boots the client), then starts a server on worldDir over the mod's own data plus extraDataPacks. Scribble Book counts as loaded when the
     * system property neri.scribble_book is true.
     */
    public static synchronized MinecraftServer boot(Path worldDir, Dist dist, List<Path> extraDataPacks) {
        if (modBus == null) load(dist);
        List<Path> all = new ArrayList<>();
        all.add(modResources());
        all.addAll(extraDataPacks);
        packs = List.copyOf(all);
        if (FMLEnvironment.getDist() == Dist.CLIENT) Minecraft.getInstance().reloadResourcePacks();
        MinecraftServer server = new MinecraftServer(worldDir, packs);
        server.start();
        return server;
    }

    private static void load(Dist dist) {
        FMLEnvironment.setDist(dist);
        Bootstrap.bootStrap();
        modBus = BusBuilder.builder().build();
        ModList.get().loaded.addAll(List.of("minecraft", "neoforge", NotEntirelyRandomItem.MODID));
        if (Boolean.getBoolean("neri.scribble_book")) ModList.get().loaded.add("scribble_book");
        new NotEntirelyRandomItem(modBus, new ModContainer(NotEntirelyRandomItem.MODID));
        // Only these registries get a RegisterEvent, where NeoForge fires one for every registry.
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) modBus.post(new RegisterEvent(key, BuiltInRegistries.byKey(key)));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) Minecraft.boot(modBus);
    }

    /** The data/resource pack roots of the running game: the mod's resources first, then the extra packs. */
    public static List<Path> packs() { return packs; }

    /** The classpath folder holding data/notentirelyrandomitem, else src/main/resources under the working dir. */
    private static Path modResources() {
        URL url = ModLoader.class.getClassLoader().getResource("data/" + NotEntirelyRandomItem.MODID);
        if (url != null && url.getProtocol().equals("file")) {
            try {
                return Path.of(url.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return Path.of("src/main/resources").toAbsolutePath();
    }

    /** Reloads the data packs: tags, loot tables, advancements, recipes, then every AddServerReloadListenersEvent listener in order. */
    public static void reloadData(MinecraftServer server) {
        ResourceManager manager = new ResourceManager(packs, "data");
        bindTags(BuiltInRegistries.BLOCK, "block", Blocks.defaultTags(), manager);
        bindTags(BuiltInRegistries.ITEM, "item", Items.defaultTags(), manager);
        bindTags(BuiltInRegistries.FLUID, "fluid", Fluids.defaultTags(), manager);
        bindTags(BuiltInRegistries.ENTITY_TYPE, "entity_type", Map.of(), manager);
        server.reloadableRegistries().reload(manager);
        server.getAdvancements().reload(manager);
        server.getRecipeManager().reload(manager);
        AddServerReloadListenersEvent event = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        event.getListeners().values().forEach(listener -> listener.reload(manager));
    }

    /** Binds the registry's tags: code defaults, then tags/<dir>/**.json of each pack on top ("replace" drops what was below). */
    private static <T> void bindTags(Registry<T> registry, String dir, Map<TagKey<T>, List<T>> defaults, ResourceManager manager) {
        Map<Identifier, List<String>> raw = new LinkedHashMap<>();
        defaults.forEach((tag, values) -> {
            List<String> ids = raw.computeIfAbsent(tag.location(), k -> new ArrayList<>());
            for (T v : values) {
                Identifier id = registry.getKey(v);
                if (id != null) ids.add(id.toString());
            }
        });
        String prefix = "tags/" + dir + "/";
        manager.listResourceStacks("tags/" + dir, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath();
            Identifier tagId = Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(prefix.length(), path.length() - 5));
            List<String> ids = raw.computeIfAbsent(tagId, k -> new ArrayList<>());
            for (Resource res : stack) {
                try (Reader r = res.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) ids.clear();
                    for (JsonElement v : json.getAsJsonArray("values")) {
                        // The "required" flag of an object entry is not read here.
                        ids.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        for (Identifier id : raw.keySet()) {
            Set<Holder<T>> members = new LinkedHashSet<>();
            resolve(registry, raw, id, new HashSet<>(), members);
            bound.put(TagKey.create(registry.key(), id), List.copyOf(members));
        }
        registry.bindTags(bound);
    }

    /** Adds the members of tag id to out, following #references; unknown ids are skipped. */
    private static <T> void resolve(Registry<T> registry, Map<Identifier, List<String>> raw, Identifier id, Set<Identifier> path,
            Set<Holder<T>> out) {
        if (!path.add(id)) return;
        // Unknown ids are skipped silently; Minecraft fails a tag that has a missing required
        // entry.
        for (String entry : raw.getOrDefault(id, List.of())) {
            if (entry.startsWith("#")) resolve(registry, raw, Identifier.parse(entry.substring(1)), path, out);
            else registry.get(Identifier.parse(entry)).ifPresent(out::add);
        }
        path.remove(id);
    }
}
