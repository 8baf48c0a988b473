/*
 * Checks how a team's timed give reaches players and Give Controllers. Each test boots a fresh
 * server, joins players and advances time with runTicks; one stage-0 interval is 400 ticks. Some
 * tests call GameEventHandler.giveItemStatic directly to make single gives. Assertions read player
 * inventories, the controllers' slot and the team's TeamProgress through StageKit. ServerConfig
 * switches change the behaviour mid-test, and the @BeforeEach method restores StageKit's defaults
 * before every test.
 */
package org.soldanex.notentirelyrandomitem.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.soldanex.notentirelyrandomitem.stage.StageKit.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.GiveControllerBlockEntity;
import org.soldanex.notentirelyrandomitem.condition.CommandCondition;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.event.GameEventHandler;
import org.soldanex.notentirelyrandomitem.pool.CountRange;
import org.soldanex.notentirelyrandomitem.pool.ItemEntry;
import org.soldanex.notentirelyrandomitem.pool.ItemPool;
import org.soldanex.notentirelyrandomitem.util.TeamHelper;

/** Timed delivery: start, guaranteed entries, players, Give Controllers, lightning and the bell. */
class StageDeliveryTest {

    @BeforeEach
    void config() { defaults(); }

    /**
     * Item entities within three blocks of a position, used to find overflow dropped at the
     * player's feet.
     */
    private static List<ItemEntity> drops(ServerLevel level, BlockPos near) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(near).inflate(3));
    }

    @Test
    void neriStartThenOneIntervalGivesTheFirstGuaranteedItemAndResetsTheCountdown() {
        // Without auto-start the team begins only on the neri start command. The first 400 ticks
        // therefore show nothing started and nothing given.
        ServerConfig.AUTO_START.set(false);
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Alex", 0);
        server.runTicks(400);
        assertFalse(progress(player).isStarted());
        assertEquals(0, count(player, "oak_log"));

        TestHost.run(player, "neri start");
        // After 399 ticks nothing has arrived. The 400th tick delivers the first guaranteed entry,
        // 4 oak logs, and reloads the countdown to 400.
        server.runTicks(399);
        assertEquals(0, count(player, "oak_log"));
        server.runTicks(1);
        assertEquals(4, count(player, "oak_log"));
        assertEquals(400, progress(player).getTicksUntilNext());
    }

    @Test
    void guaranteedInOrderThenPoolToEachOnlineMemberCreativeOnlyWhenAllowed() {
        MinecraftServer server = TestHost.boot();
        // Bea and Cid share team red, so both read one progress.
        server.getScoreboard().addPlayerToTeam("Bea", server.getScoreboard().addPlayerTeam("red"));
        server.getScoreboard().addPlayerToTeam("Cid", server.getScoreboard().getPlayersTeam("Bea"));
        ServerPlayer bea = TestHost.join(server, "Bea", 0);
        ServerPlayer cid = TestHost.join(server, "Cid", 0);
        cid.gameMode.changeGameModeForPlayer(GameType.CREATIVE);

        server.runTicks(400);
        assertEquals(4, count(bea, "oak_log"));
        // Cid is in creative mode and GIVE_TO_CREATIVE is false, so only Bea gets the logs.
        assertEquals(0, count(cid, "oak_log"));
        ServerConfig.GIVE_TO_CREATIVE.set(true);
        server.runTicks(400);
        // Once creative players are allowed, the second guaranteed entry, 8 dirt, reaches both
        // members. It still counts as one consumed entry, so the count is 2 after two gives.
        assertEquals(8, count(bea, "dirt"));
        assertEquals(8, count(cid, "dirt"));
        assertEquals(2, progress(bea).getGuaranteedConsumed());
        server.runTicks(400);
        // The third give follows the two guaranteed entries. The total counts gives, not
        // receivers, so it is 3.
        assertEquals(3, progress(bea).getTotalItemsGiven());
    }

    @Test
    void mixShufflesGuaranteedPerTeamButKeepsEachTeamsOrder() {
        TestHost.boot();
        GuaranteedList mixed = StageRegistry.OVERWORLD.get(2).getGuaranteed();
        java.util.Set<List<String>> orders = new java.util.HashSet<>();
        for (String team : List.of("team:a", "team:b", "team:c", "team:d", "team:e", "team:f")) {
            // Reads one team's first three entries twice. The orders must match, so the shuffle
            // depends on the team key, not on the call.
            List<String> order = List.of(0, 1, 2).stream().map(i -> mixed.get(i, team, 2).describe()).toList();
            assertEquals(order, List.of(0, 1, 2).stream().map(i -> mixed.get(i, team, 2).describe()).toList());
            // The three positions hold three different entries, so each entry appears once in the
            // team's order.
            assertEquals(3, order.stream().distinct().count());
            orders.add(order);
        }
        // Six team keys must produce at least two different orders.
        assertTrue(orders.size() > 1, orders.toString());
    }

    @Test
    void overflowDropsAtThePlayerOrIsSkipped() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Dan", 0);
        // Every slot the inventory reports holds 64 stone, so no given item fits.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) player.getInventory().setItem(i, new ItemStack(item("stone"), 64));

        server.runTicks(400);
        // With the default drop behaviour, the 4 oak logs land as an item entity near the player.
        assertTrue(drops(player.level(), player.blockPosition()).stream().anyMatch(e -> e.getItem().is(item("oak_log"))));
        ServerConfig.OVERFLOW_BEHAVIOR.set("skip");
        server.runTicks(400);
        // With skip, the dirt neither drops nor counts, so the total stays at 1 from the first
        // give.
        assertFalse(drops(player.level(), player.blockPosition()).stream().anyMatch(e -> e.getItem().is(item("dirt"))));
        assertEquals(1, progress(player).getTotalItemsGiven());
    }

    @Test
    void controllersTakeTheItemInsteadOfThePlayerAndFiltersChooseWhich() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Eli", 0);
        GiveControllerBlockEntity plain = controller(player, new BlockPos(4, 129, 0));
        GiveControllerBlockEntity framed = controller(player, new BlockPos(4, 129, 4));
        // The frame holds dirt and hangs on the north side of the second controller.
        ItemFrame frame = new ItemFrame(player.level(), framed.getBlockPos().relative(Direction.NORTH), Direction.NORTH);
        frame.setItem(new ItemStack(item("dirt")));
        player.level().addFreshEntity(frame);

        // Two intervals pass. The logs end in the unframed controller and the 8 dirt in the framed
        // one, so the player holds neither.
        server.runTicks(800);
        assertTrue(held(plain).is(item("oak_log")));
        assertEquals(8, held(framed).getCount());
        assertTrue(held(framed).is(item("dirt")));
        assertEquals(0, count(player, "oak_log") + count(player, "dirt"));
    }

    @Test
    void framesMatchByTagUnlessASpongeAsksForTheExactItem() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Fin", 0);
        GiveControllerBlockEntity ctrl = controller(player, new BlockPos(4, 129, 0));
        // A frame holding oak leaves hangs on the controller's east side.
        ItemFrame frame = new ItemFrame(player.level(), ctrl.getBlockPos().relative(Direction.EAST), Direction.EAST);
        frame.setItem(new ItemStack(item("oak_leaves")));
        player.level().addFreshEntity(frame);

        // Birch leaves pass the oak-leaves frame while dirt does not, so matching goes wider than
        // the exact item.
        assertTrue(ctrl.canAccept(new ItemStack(item("birch_leaves"))));
        assertFalse(ctrl.canAccept(new ItemStack(item("dirt"))));
        // A sponge on top of the controller narrows the frame to the exact item: birch leaves now
        // fail and oak leaves pass.
        player.level().setBlock(ctrl.getBlockPos().above(), Blocks.SPONGE.defaultBlockState(), 3);
        assertFalse(ctrl.canAccept(new ItemStack(item("birch_leaves"))));
        assertTrue(ctrl.canAccept(new ItemStack(item("oak_leaves"))));
    }

    @Test
    void distributionModesFillRotateOrCopyAndLeftoversDropUnlessSkipped() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Gil", 0);
        List<GiveControllerBlockEntity> ctrls = List.of(controller(player, new BlockPos(4, 129, 0)),
                controller(player, new BlockPos(4, 129, 4)), controller(player, new BlockPos(4, 129, 8)));
        // A stage whose every give is one dirt, so only the mode decides where it lands.
        Stage dirt = new Stage(0, "Dirt", 100, new ItemPool(List.of()), CommandCondition.INSTANCE, 0, 1f,
                new GuaranteedList(Collections.nCopies(20, new ItemEntry(Identifier.parse("dirt"), 1, CountRange.fixed(1), null)), false), null);
        // An inverted range, as in {"min": 3, "max": 0}, gives nothing, as the audit reports.
        assertTrue(new ItemEntry(Identifier.parse("dirt"), 1, new CountRange(3, 0), null).generate(player).isEmpty());
        // The give is made under this player's team key.
        String key = TeamHelper.getKey(player);
        // Each call makes one give of the dirt stage for the team, outside the tick timer. The
        // last checks show it returns true when the item is placed or dropped and false when it is
        // skipped.
        java.util.function.BooleanSupplier give = () -> GameEventHandler.giveItemStatic(key, dirt, StageRegistry.OVERWORLD, 0, server);
        // Extracts up to 64 of whatever slot 0 holds, so every controller starts empty before the
        // next mode.
        Runnable clear = () -> ctrls.forEach(c -> {
            try (Transaction tx = Transaction.openRoot()) {
                c.getItemHandler().extract(0, c.getItemHandler().getResource(0), 64, tx);
                tx.commit();
            }
        });

        for (int i = 0; i < 3; i++) give.getAsBoolean();
        // first_fit stacks all three gives in one controller. The counts are sorted because which
        // controller that is is not asserted.
        assertEquals(List.of(0, 0, 3), ctrls.stream().map(c -> held(c).getCount()).sorted().toList());

        clear.run();
        ServerConfig.CONTROLLER_DISTRIBUTION_MODE.set("round_robin");
        for (int i = 0; i < 3; i++) give.getAsBoolean();
        // round_robin leaves one in each controller, checked in list order.
        assertEquals(List.of(1, 1, 1), ctrls.stream().map(c -> held(c).getCount()).toList());

        clear.run();
        ServerConfig.CONTROLLER_DISTRIBUTION_MODE.set("each");
        // each copies a single give to several controllers, capped at 2, so two hold one and the
        // third holds none.
        ServerConfig.MAX_CONTROLLERS_PER_TEAM.set(2);
        give.getAsBoolean();
        assertEquals(List.of(0, 1, 1), ctrls.stream().map(c -> held(c).getCount()).sorted().toList());

        // All three full of glass: the dirt drops at a controller, or is lost with skip.
        clear.run();
        // 64 glass fills each controller's slot, so no controller can take the dirt.
        ctrls.forEach(c -> c.insertWithRemainder(new ItemStack(item("glass"), 64)));
        ServerConfig.CONTROLLER_DISTRIBUTION_MODE.set("first_fit");
        // Inflating the middle controller's box (z 4) by 8 also covers the controllers at z 0 and
        // z 8.
        AABB around = new AABB(ctrls.get(1).getBlockPos()).inflate(8);
        // The give still succeeds by dropping, which leaves exactly one item entity around the
        // controllers.
        assertTrue(give.getAsBoolean());
        assertEquals(1, player.level().getEntitiesOfClass(ItemEntity.class, around).size());
        ServerConfig.OVERFLOW_BEHAVIOR.set("skip");
        // With skip, the same give returns false and adds no item entity.
        assertFalse(give.getAsBoolean());
        assertEquals(1, player.level().getEntitiesOfClass(ItemEntity.class, around).size());
    }

    @Test
    void lightningOnTheControllersRodGivesOneItemAtOnce() {
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Hex", 0);
        GiveControllerBlockEntity ctrl = controller(player, new BlockPos(4, 129, 0));
        // The lightning rod sits directly on top of the controller, and the bolt is placed at the
        // rod's centre.
        BlockPos rod = ctrl.getBlockPos().above();
        player.level().setBlock(rod, Blocks.LIGHTNING_ROD.defaultBlockState(), 3);
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(player.level(), null);
        bolt.setPos(rod.getX() + 0.5, rod.getY(), rod.getZ() + 0.5);
        player.level().addFreshEntity(bolt);

        // Within 30 ticks the strike makes one give: the first guaranteed entry, 4 oak logs, lands
        // in the controller and counts as 1.
        server.runTicks(30);
        assertEquals(4, held(ctrl).getCount());
        assertEquals(1, progress(player).getTotalItemsGiven());
    }

    @Test
    void bellGivesNearbyMembersABonusTriggersOneControllerThenCoolsDown() {
        // The cooldown is set before boot, so the bell uses 40 ticks.
        ServerConfig.BELL_COOLDOWN_TICKS.set(40);
        MinecraftServer server = TestHost.boot();
        ServerPlayer player = TestHost.join(server, "Ivo", 0);
        GiveControllerBlockEntity ctrl = controller(player, new BlockPos(4, 129, 0));
        BlockPos bell = new BlockPos(2, 129, 2);
        player.level().setBlock(bell, Blocks.BELL.defaultBlockState(), 3);
        // Rung with an empty hand in the last slot, so the bonus (slot 0) is not placed by the next click.
        player.getInventory().setSelectedSlot(8);
        server.runTicks(1);

        // The first ring puts a bonus in the player's inventory and also triggers the controller,
        // which receives the 4 logs.
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, bell, Direction.UP);
        int bonus = total(player);
        assertTrue(bonus > 0);
        assertEquals(4, held(ctrl).getCount());
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, bell, Direction.UP);
        // 40 ticks at 20 per second is the 2s in the message, and this second ring adds nothing to
        // the inventory.
        assertTrue(TestHost.saw(player, "Bell on cooldown: 2s remaining"), TestHost.chat(player).toString());
        assertEquals(bonus, total(player));
        // After the full 40-tick cooldown, a ring gives another bonus.
        server.runTicks(40);
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, bell, Direction.UP);
        assertTrue(total(player) > bonus);
    }

    /**
     * Sums the counts in every slot, whatever the item, so any bonus raises it.
     */
    private static int total(ServerPlayer player) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) n += player.getInventory().getItem(i).getCount();
        return n;
    }
}
