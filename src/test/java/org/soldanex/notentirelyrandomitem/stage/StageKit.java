/*
 * Shared helpers for the stage tests, imported statically. They reset the config, look up vanilla
 * items by name, count inventory stacks, place a Give Controller as the player would, read a
 * controller's slot as a stack and fetch a team's progress. Each helper reads or changes the live
 * server objects passed to it, so its result reflects the state at the moment of the call.
 */
package org.soldanex.notentirelyrandomitem.stage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.block.GiveControllerBlockEntity;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.data.TeamProgress;
import org.soldanex.notentirelyrandomitem.data.TeamStageData;
import org.soldanex.notentirelyrandomitem.util.TeamHelper;

/** What the stage tests share: items by name, inventory counts, placing as the player, a team's progress. */
final class StageKit {

    private StageKit() {}

    /**
     * Sets the baseline: teams start on join, no default boss bar, creative players skipped,
     * overflow dropped, first_fit distribution, and 0 for the per-team controller limit.
     */
    static void defaults() {
        ServerConfig.AUTO_START.set(true);
        ServerConfig.DEFAULT_BOSS_BAR.set(false);
        ServerConfig.GIVE_TO_CREATIVE.set(false);
        ServerConfig.OVERFLOW_BEHAVIOR.set("drop");
        ServerConfig.CONTROLLER_DISTRIBUTION_MODE.set("first_fit");
        ServerConfig.MAX_CONTROLLERS_PER_TEAM.set(0);
    }

    /**
     * Names are looked up in the minecraft namespace only.
     */
    static Item item(String name) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(name));
    }

    /**
     * Sums every matching stack across all slots, so 4 logs split as 3 and 1 still count as 4.
     */
    static int count(ServerPlayer player, String name) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item(name))) n += s.getCount();
        }
        return n;
    }

    /** The player places a Give Controller on a stone block set at pos.below(). */
    static GiveControllerBlockEntity controller(ServerPlayer player, BlockPos pos) {
        // The controller is used on the stone's top face, so it is placed at pos. The cast then
        // reads the block entity found there.
        player.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.GIVE_CONTROLLER_ITEM.get()));
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, pos.below(), Direction.UP);
        return (GiveControllerBlockEntity) player.level().getBlockEntity(pos);
    }

    /** What the controller holds, as a stack. */
    static ItemStack held(GiveControllerBlockEntity ctrl) {
        var h = ctrl.getItemHandler();
        // Rebuilds a stack from slot 0's resource and amount, or returns EMPTY when the slot holds
        // nothing.
        return h.getResource(0).isEmpty() ? ItemStack.EMPTY : h.getResource(0).toStack((int) h.getAmountAsLong(0));
    }

    static TeamProgress progress(ServerPlayer player) {
        // Keyed by TeamHelper's key for the player, so members of one team read the same entry.
        return TeamStageData.get(player.level().getServer()).getOrCreate(TeamHelper.getKey(player), 0);
    }
}
