// Stand-in for Minecraft's BuiltInRegistries: the static registries (data-driven ones kept static here too).
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new LinkedHashMap<>();
    public static final Registry<Block> BLOCK = make(Registries.BLOCK);
    public static final Registry<Item> ITEM = make(Registries.ITEM);
    public static final Registry<Fluid> FLUID = make(Registries.FLUID);
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = make(Registries.RECIPE_SERIALIZER);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = make(Registries.CHUNK_GENERATOR);
    public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = make(Registries.BIOME_SOURCE);
    public static final Registry<Biome> BIOME = make(Registries.BIOME);
    public static final Registry<Enchantment> ENCHANTMENT = make(Registries.ENCHANTMENT);

    private BuiltInRegistries() {}

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        BY_KEY.put(key, registry);
        return registry;
    }

    /** The registry named by key (used by DeferredRegister.create and RegistryAccess.lookupOrThrow), or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<? extends T>> key) {
        return (Registry<T>) BY_KEY.get(key);
    }
}
