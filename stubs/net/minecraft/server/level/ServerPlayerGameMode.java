// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode and the host's block/item actions for that player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public void changeGameModeForPlayer(GameType type) {
        // Only the instabuild flag changes; Minecraft also updates the other abilities and tells
        // the client.
        player.getAbilities().instabuild = type == GameType.CREATIVE;
    }

    /** Host action: right-click a block face with the item in hand: RightClickBlock first, then the item's useOn unless cancelled. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, face)).isCanceled()) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).relative(face, 0.5), face, pos, false);
        // The block's own use is skipped; Minecraft tries it before the item's.
        return stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** Host action: right-click in the air with the item in hand. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().use(player.level(), player, hand);
    }

    /** Host action: break the block; outside creative its loot table drops at the spot. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        state = state.getBlock().playerWillDestroy(level, pos, state, player);
        level.removeBlock(pos, false);
        if (!player.isCreative()) {
            state.getBlock().getLootTable().ifPresent(key -> level.getServer().reloadableRegistries().getLootTable(key)
                    .getRandomItems(new LootParams.Builder(level)
                            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                            .withParameter(LootContextParams.THIS_ENTITY, player)
                            .create(LootContextParamSets.GIFT))
                    .forEach(s -> Block.popResource(level, pos, s)));
        }
        return true;
    }
}
