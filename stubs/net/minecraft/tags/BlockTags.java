// Stand-in for Minecraft's BlockTags: the block tag names the mod asks about (members come from Blocks.defaultTags and data).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Declares only seven of Minecraft's block tags, whereas the real class has many more.
 */
public final class BlockTags {
    public static final TagKey<Block> RAILS = create("rails");
    public static final TagKey<Block> COAL_ORES = create("coal_ores");
    public static final TagKey<Block> IRON_ORES = create("iron_ores");
    public static final TagKey<Block> COPPER_ORES = create("copper_ores");
    public static final TagKey<Block> GOLD_ORES = create("gold_ores");
    public static final TagKey<Block> DIAMOND_ORES = create("diamond_ores");
    public static final TagKey<Block> EMERALD_ORES = create("emerald_ores");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
