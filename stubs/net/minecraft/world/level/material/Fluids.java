// Stand-in for Minecraft's Fluids: the vanilla fluids, registered in BuiltInRegistries.FLUID, and their default tags.
package net.minecraft.world.level.material;

import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid("air", false));
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid("water", false));
    public static final Fluid WATER = register("water", new Fluid("water", true));
    public static final Fluid FLOWING_LAVA = register("flowing_lava", new Fluid("lava", false));
    public static final Fluid LAVA = register("lava", new Fluid("lava", true));

    private Fluids() {}

    public static Map<TagKey<Fluid>, List<Fluid>> defaultTags() {
        return Map.of(FluidTags.WATER, List.of(WATER, FLOWING_WATER), FluidTags.LAVA, List.of(LAVA, FLOWING_LAVA));
    }

    private static Fluid register(String name, Fluid fluid) {
        BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(name), fluid);
        return fluid;
    }
}
