// Stand-in for Minecraft's Bootstrap: loads the vanilla content holders in order so they fill the registries.
package net.minecraft.server;

import java.util.List;

public final class Bootstrap {
    /** Holders that must exist, in registration order (fluids before blocks before items ...). */
    private static final List<String> REQUIRED = List.of(
            "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.core.component.DataComponents");
    /** Data-driven content kept static in this stand-in; loaded when its owner provides it. */
    private static final List<String> OPTIONAL = List.of(
            "net.minecraft.world.level.biome.Biomes",
            "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.level.chunk.ChunkGenerators",
            "net.minecraft.world.level.biome.BiomeSources",
            "net.minecraft.world.item.CreativeModeTabs");
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        ClassLoader loader = Bootstrap.class.getClassLoader();
        for (String name : REQUIRED) load(name, loader, true);
        for (String name : OPTIONAL) load(name, loader, false);
    }

    private static void load(String name, ClassLoader loader, boolean required) {
        try {
            Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            if (required) throw new IllegalStateException("Missing vanilla content holder " + name, e);
        }
    }
}
