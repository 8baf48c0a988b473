/*
 * Item used on blocks as a stronger bone meal. On grass it applies bone meal once and scatters
 * configured saplings or flowers nearby. On any other bone-mealable target it grows the block
 * once, and half the time a second time. One item is used up per successful use outside creative
 * mode. Clicks on blocks that cannot be bone-mealed pass without using anything.
 */
package org.soldanex.notentirelyrandomitem.item;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.soldanex.notentirelyrandomitem.config.ServerConfig;

public class NatureEssenceItem extends Item {

    public NatureEssenceItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("item.notentirelyrandomitem.nature_essence.desc"));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client reports success so the use counts as handled locally, while the server does
        // the real work.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel sl)) {
            return InteractionResult.PASS;
        }

        BlockPos pos = ctx.getClickedPos();
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();

        // Grass always uses up the item, even when bone meal is not valid there, because bonus
        // plants are still attempted.
        if (state.is(Blocks.GRASS_BLOCK)) {
            if (block instanceof BonemealableBlock b &&
                    b.isValidBonemealTarget(level, pos, state)) {
                b.performBonemeal(sl, sl.getRandom(), pos, state);
            }
            spawnBonusPlants(sl, pos);
            if (!ctx.getPlayer().getAbilities().instabuild) {
                ctx.getItemInHand().shrink(1);
            }
            return InteractionResult.SUCCESS;
        }

        if (block instanceof BonemealableBlock b &&
                b.isValidBonemealTarget(level, pos, state)) {
            b.performBonemeal(sl, sl.getRandom(), pos, state);
            // 50% chance for double growth
            if (sl.getRandom().nextFloat() < 0.5f) {
                // The state is re-read because the first growth may have changed the block. A crop
                // that reached full growth is no longer a valid target and gets no second pass.
                BlockState updated = level.getBlockState(pos);
                if (updated.getBlock() instanceof BonemealableBlock updatedBlock &&
                        updatedBlock.isValidBonemealTarget(level, pos, updated)) {
                    updatedBlock.performBonemeal(sl, sl.getRandom(), pos, updated);
                }
            }
            if (!ctx.getPlayer().getAbilities().instabuild) {
                ctx.getItemInHand().shrink(1);
            }
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    /**
     * Runs six attempts, each skipped half the time, so about three spots are tried on average.
     * Each spot is within 3 blocks on x and z and one block above the clicked grass. From grass at
     * (10, 64, 10), dx 2 and dz -1 test (12, 65, 9), which must be empty and sit on grass.
     */
    private static void spawnBonusPlants(ServerLevel level, BlockPos grassPos) {
        List<Block> saplings = resolveBlocks(ServerConfig.NATURE_SAPLINGS.get());
        List<Block> flowers = resolveBlocks(ServerConfig.NATURE_FLOWERS.get());
        if (saplings.isEmpty() && flowers.isEmpty()) return;

        float saplingChance = ServerConfig.NATURE_SAPLING_CHANCE.get().floatValue();
        for (int i = 0; i < 6; i++) {
            if (level.getRandom().nextFloat() >= 0.5f) continue;
            int dx = level.getRandom().nextIntBetweenInclusive(-3, 3);
            int dz = level.getRandom().nextIntBetweenInclusive(-3, 3);
            BlockPos candidate = grassPos.offset(dx, 1, dz);
            if (!level.isEmptyBlock(candidate)) continue;
            if (!level.getBlockState(candidate.below()).is(Blocks.GRASS_BLOCK)) continue;

            // A sapling is picked with saplingChance when any are configured. Otherwise, or on a
            // failed roll, flowers are used, and an empty flower list skips the spot.
            List<Block> pool = (!saplings.isEmpty() && level.getRandom().nextFloat() < saplingChance)
                    ? saplings : flowers;
            if (pool.isEmpty()) continue;
            Block plant = pool.get(level.getRandom().nextInt(pool.size()));
            BlockState plantState = plant.defaultBlockState();
            // Plants that cannot survive at the spot are skipped rather than placed.
            if (!plantState.canSurvive(level, candidate)) continue;
            level.setBlock(candidate, plantState, 3);
        }
    }

    /**
     * Config ids are resolved on every call. Ids with no block in the registry, and any that
     * resolve to air, are dropped, so a list of only unknown ids yields an empty result.
     */
    private static List<Block> resolveBlocks(List<? extends String> ids) {
        return ids.stream()
                .map(id -> BuiltInRegistries.BLOCK.get(Identifier.parse(id))
                        .map(h -> h.value()).orElse(null))
                .filter(Objects::nonNull)
                .filter(b -> b != Blocks.AIR)
                .toList();
    }
}
