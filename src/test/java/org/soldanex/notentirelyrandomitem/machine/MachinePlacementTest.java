/*
 * Checks the mod's machine blocks the way a player meets them: placed from their items, broken
 * back into those items, the Give Controller's single slot as seen by pipes and comparators, and
 * saving and reloading. Each test boots a server on the world path and stops it afterwards,
 * because placed machines join per-team lists that have to be empty when the next test starts. The
 * save test stops and reboots on the same path and reads the machines back from the saved level.
 * The last test loads hand-built saved data into new block entities to see how each one's owner is
 * restored.
 */
package org.soldanex.notentirelyrandomitem.machine;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.GiveControllerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.MachineBlock;
import org.soldanex.notentirelyrandomitem.block.TeamOwned;
import org.soldanex.notentirelyrandomitem.block.TierRecyclerBlockEntity;
import org.soldanex.notentirelyrandomitem.world.NeriDimension;

/** Machines placed from their items and broken into them, the Give Controller's slot, saving and loading. */
class MachinePlacementTest {

    /**
     * The dirt block's item, used as a plain filler for the slots.
     */
    private static final Item DIRT = Item.byBlock(Blocks.DIRT);
    /**
     * Held for the test, so a reboot inside a test opens the same saved world again.
     */
    private final Path world = Machines.world();
    private MinecraftServer server;
    private ServerPlayer steve;
    private ServerLevel level;
    private String key;

    @BeforeEach
    void boot() {
        server = Machines.boot(world);
        steve = TestHost.join(server, "Steve", 0);
        level = steve.level();
        // A solo player's team key, "player:" and the UUID; team lists and owned machines are
        // checked against it.
        key = "player:" + steve.getStringUUID();
    }

    /** Stopping unloads the machines, so the next test's team registries start empty. */
    @AfterEach
    void stop() {
        server.stop();
    }

    /** The player places the item on the platform block south of where they spawned, facing south; returns the spot. */
    private BlockPos place(Item item, int dx) {
        // Uses the item on the top face of the block under pos so the machine lands at pos; dx
        // moves it east or west so several can stand side by side.
        BlockPos pos = steve.blockPosition().offset(dx, 0, 1);
        Machines.use(steve, item, pos.below(), Direction.UP);
        return pos;
    }

    @Test
    void eachMachinePlacedFacesThePlayerJoinsItsTeamAndBreaksIntoItsItem() {
        for (DeferredItem<BlockItem> item : List.of(ModRegistry.GIVE_CONTROLLER_ITEM, ModRegistry.TIER_RECYCLER_ITEM,
                ModRegistry.BLOCK_SPAWNER_ITEM, ModRegistry.LIQUID_SPAWNER_ITEM, ModRegistry.MOB_SPAWNER_ITEM,
                ModRegistry.DISPLAY_PANEL_ITEM)) {
            BlockPos pos = place(item.get(), 0);
            BlockState state = level.getBlockState(pos);
            assertSame(item.get().getBlock(), state.getBlock());
            // The player faces south, so a block with FACING must face NORTH, back at the player.
            if (state.hasProperty(MachineBlock.FACING)) assertEquals(Direction.NORTH, state.getValue(MachineBlock.FACING));
            BlockEntity be = level.getBlockEntity(pos);
            assertNotNull(be, item.getId().toString());
            // The owned block entity must carry both the player's team key and their UUID.
            if (be instanceof TeamOwned owned) assertEquals(List.of(key, steve.getUUID()), List.of(owned.getTeamKey(), owned.getOwnerId()));
            // Placing also adds the machine to its team's list.
            if (be instanceof GiveControllerBlockEntity) assertTrue(GiveControllerBlockEntity.getForTeam(key).contains(be));
            if (be instanceof TierRecyclerBlockEntity) assertTrue(TierRecyclerBlockEntity.getForTeam(key).contains(be));

            steve.gameMode.destroyBlock(pos);
            // Breaking leaves air and removes the block entity.
            assertTrue(level.getBlockState(pos).isAir() && be.isRemoved());
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos));
            // Exactly one drop, the machine's own item.
            assertEquals(List.of(item.get()), drops.stream().map(e -> e.getItem().getItem()).toList());
            // The next machine is placed and broken at the same spot, where this drop would be
            // counted again.
            drops.get(0).discard();
        }
        // Every break took its machine out of the team lists.
        assertTrue(GiveControllerBlockEntity.getForTeam(key).isEmpty() && TierRecyclerBlockEntity.getForTeam(key).isEmpty());

        // The smart frame's display block has no loot table.
        BlockPos pos = steve.blockPosition();
        level.setBlock(pos, ModRegistry.SMART_FRAME_DISPLAY.get().defaultBlockState(), 3);
        steve.gameMode.destroyBlock(pos);
        // Breaking it drops nothing.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos)).isEmpty());
    }

    @Test
    void giveControllerSlotIsExtractOnlyOnEverySideAndTheComparatorReadsHowFullItIs() {
        BlockPos pos = place(ModRegistry.GIVE_CONTROLLER_ITEM.get(), 0);
        GiveControllerBlockEntity controller = (GiveControllerBlockEntity) level.getBlockEntity(pos);
        BlockState state = level.getBlockState(pos);
        ResourceHandler<ItemResource> handler = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.DOWN);
        // One handler serves every side, so a pipe sees the same slot from any direction.
        for (Direction side : Direction.values()) assertSame(handler, level.getCapability(Capabilities.Item.BLOCK, pos, side));
        ItemResource dirt = ItemResource.of(new ItemStack(DIRT));

        assertEquals(0, state.getAnalogOutputSignal(level, pos, Direction.NORTH));
        assertTrue(controller.tryInsert(new ItemStack(DIRT)));
        // The expected values fit 1 + floor(14 × fill) for a non-empty slot of 64: one dirt gives
        // 1, 32 give 1 + 7 = 8, 64 give 15.
        assertEquals(1, state.getAnalogOutputSignal(level, pos, Direction.NORTH));
        controller.tryInsert(new ItemStack(DIRT, 31));
        assertEquals(8, state.getAnalogOutputSignal(level, pos, Direction.NORTH));

        // A pipe can neither insert nor keep what it took in a transaction it does not commit.
        try (Transaction tx = Transaction.openRoot()) {
            // Inserting through the handler is refused and the slot reports dirt as invalid, yet
            // extracting works.
            assertEquals(0, handler.insert(0, dirt, 5, tx));
            assertFalse(handler.isValid(0, dirt));
            // The 10 taken are put back when the transaction closes without a commit.
            assertEquals(10, handler.extract(0, dirt, 10, tx));
        }
        assertEquals(32, handler.getAmountAsLong(0));
        try (Transaction tx = Transaction.openRoot()) {
            // Asking for 64 takes the 32 that are there, and the commit makes it stick.
            assertEquals(32, handler.extract(0, dirt, 64, tx));
            tx.commit();
        }
        assertEquals(0, state.getAnalogOutputSignal(level, pos, Direction.NORTH));

        // 70 into an empty slot gives 6 back, so the slot holds 64 and is full.
        assertEquals(6, controller.insertWithRemainder(new ItemStack(DIRT, 70)).getCount());
        assertTrue(controller.isFull());
        assertEquals(15, state.getAnalogOutputSignal(level, pos, Direction.NORTH));
    }

    @Test
    void machinesSavedWithTheLevelLoadBackWithTheirTeamOwnerCooldownSlotAndEnergy() {
        // Side by side, one block apart from each other in x.
        BlockPos gc = place(ModRegistry.GIVE_CONTROLLER_ITEM.get(), -1), tr = place(ModRegistry.TIER_RECYCLER_ITEM.get(), 0);
        BlockPos bs = place(ModRegistry.BLOCK_SPAWNER_ITEM.get(), 1);
        ((GiveControllerBlockEntity) level.getBlockEntity(gc)).tryInsert(new ItemStack(DIRT, 5));
        TierRecyclerBlockEntity recycler = (TierRecyclerBlockEntity) level.getBlockEntity(tr);
        recycler.insertWithRemainder(new ItemStack(DIRT, 3));
        recycler.resetCooldown(123);
        try (Transaction tx = Transaction.openRoot()) {
            // All 200 energy is accepted; the commit keeps it.
            assertEquals(200, level.getCapability(Capabilities.Energy.BLOCK, bs, Direction.UP).insert(200, tx));
            tx.commit();
        }
        // Stopping saves the level to the world path.
        server.stop();

        // The old level went with the old server, so it is read from the new one; the test expects
        // the machines in the NeriDimension level.
        server = Machines.boot(world);
        level = server.getLevel(NeriDimension.KEY);
        for (BlockPos pos : List.of(gc, tr, bs)) {
            TeamOwned owned = (TeamOwned) level.getBlockEntity(pos);
            assertEquals(List.of(key, steve.getUUID()), List.of(owned.getTeamKey(), owned.getOwnerId()));
        }
        // Loading puts the controller back in its team list as the only entry, the very block
        // entity now in the level.
        assertEquals(List.copyOf(GiveControllerBlockEntity.getForTeam(key)), List.of(level.getBlockEntity(gc)));
        assertEquals(5, level.getCapability(Capabilities.Item.BLOCK, gc, Direction.UP).getAmountAsLong(0));
        TierRecyclerBlockEntity loaded = (TierRecyclerBlockEntity) level.getBlockEntity(tr);
        // The facing, cooldown and slot count written before the stop all come back.
        assertEquals(List.of(Direction.NORTH, 123, 3L),
                List.of(loaded.getTierFace(), loaded.getCooldown(), loaded.getItemHandler().getAmountAsLong(0)));
        assertEquals(200, level.getCapability(Capabilities.Energy.BLOCK, bs, Direction.UP).getAmountAsLong());
    }

    @Test
    void ownerIsRecoveredFromAPlayerKeyOnlyWhenNoneWasStored() {
        // Each block is loaded three ways: player key with no owner, player key with a stored
        // owner, and a non-player key.
        UUID player = UUID.randomUUID(), stored = UUID.randomUUID();
        for (var block : List.of(ModRegistry.GIVE_CONTROLLER, ModRegistry.TIER_RECYCLER, ModRegistry.BLOCK_SPAWNER)) {
            // With no stored owner, the UUID in the player key becomes the owner.
            assertEquals(player, load(block.get(), "player:" + player, null).getOwnerId());
            // A stored owner wins over the key.
            assertEquals(stored, load(block.get(), "player:" + player, stored.toString()).getOwnerId());
            // A key that is not a player key gives no owner.
            assertNull(load(block.get(), "team:red", null).getOwnerId());
        }
    }

    /** A fresh block entity of the block, read from saved data as a level load does. */
    private static TeamOwned load(Block block, String teamKey, String ownerId) {
        JsonObject json = new JsonObject();
        json.addProperty("teamKey", teamKey);
        // A null ownerId leaves the field out entirely, as if no owner had been saved.
        if (ownerId != null) json.addProperty("ownerId", ownerId);
        // The position is BlockPos.ZERO because only the saved fields matter here.
        BlockEntity be = ((EntityBlock) block).newBlockEntity(BlockPos.ZERO, block.defaultBlockState());
        be.loadCustomOnly(new ValueInput(json));
        return (TeamOwned) be;
    }
}
