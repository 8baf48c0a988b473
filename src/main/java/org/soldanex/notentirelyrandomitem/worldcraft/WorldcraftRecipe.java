/*
 * Describes one in-world recipe as a list of ingredient items, a condition kind, an optional block
 * and a result stack, and tests that condition at a position in a server level. checkCondition
 * looks only at the level around the position, never at items, and each condition kind inspects a
 * different neighbourhood.
 */
package org.soldanex.notentirelyrandomitem.worldcraft;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public record WorldcraftRecipe(
        Identifier id,
        List<Item> ingredients,
        WorldcraftRecipe.ConditionType conditionType,
        @Nullable Block requiredBlock,
        ItemStack result
) {
    public enum ConditionType {
        IN_WATER, ON_FIRE, ON_BLOCK, ON_LIGHTNING
    }

    public boolean checkCondition(ServerLevel level, BlockPos pos) {
        return switch (conditionType) {
            // Tests the fluid at the position rather than the block, so any spot whose fluid state
            // is water passes, whether source or flowing.
            case IN_WATER ->
                    level.getFluidState(pos).is(FluidTags.WATER);

            // Passes if fire or soul fire fills the position or the block below it, or if lava
            // fluid is in either of those two spots.
            case ON_FIRE -> {
                BlockState stateAt = level.getBlockState(pos);
                BlockState below   = level.getBlockState(pos.below());
                yield stateAt.is(Blocks.FIRE) || stateAt.is(Blocks.SOUL_FIRE)
                        || below.is(Blocks.FIRE) || below.is(Blocks.SOUL_FIRE)
                        || level.getFluidState(pos).is(FluidTags.LAVA)
                        || level.getFluidState(pos.below()).is(FluidTags.LAVA);
            }

            // Fails whenever requiredBlock is null, so an ON_BLOCK recipe without a block never
            // succeeds; the registry's parser sets one for this type.
            case ON_BLOCK -> requiredBlock != null
                    && level.getBlockState(pos.below()).is(requiredBlock);

            // The unit box at pos, inflated by 4 on every side, spans 9 blocks per axis, so any
            // lightning bolt inside that cube counts.
            case ON_LIGHTNING ->
                    !level.getEntitiesOfClass(LightningBolt.class,
                            new AABB(pos).inflate(4.0)).isEmpty();
        };
    }
}
