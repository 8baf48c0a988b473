// Stand-in for Minecraft's FuelValues: how many ticks one item of a fuel burns in a furnace (0 = not a fuel).
package net.minecraft.world.level.block.entity;

import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class FuelValues {
    public static final FuelValues VANILLA = new FuelValues(Map.of("coal", 1600, "charcoal", 1600, "coal_block", 16000,
            "blaze_rod", 2400, "lava_bucket", 20000, "stick", 100));

    private final Map<String, Integer> byPath;

    private FuelValues(Map<String, Integer> byPath) {
        this.byPath = byPath;
    }

    public int burnDuration(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !id.getNamespace().equals("minecraft")) return 0;
        String path = id.getPath();
        if (path.endsWith("_planks") || path.endsWith("_log")) return 300;
        // Other vanilla fuels, such as wooden slabs or saplings, give 0 in this stub.
        return byPath.getOrDefault(path, 0);
    }
}
