package org.soldanex.notentirelyrandomitem.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemUtil;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.stage.Stage;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;

/**
 * Block entity of the Tier Recycler. Also tracks all loaded Tier Recyclers
 * on the server, keyed by team.
 */
public class TierRecyclerBlockEntity extends BlockEntity implements TeamOwned {

    // -- Tier Recycler Registry --------------------------------------------------
    private static final Map<String, Set<TierRecyclerBlockEntity>> REGISTRY = new ConcurrentHashMap<>();

    public static void register(TierRecyclerBlockEntity be) {
        // Machines with no team are never tracked.
        if (be.teamKey == null || be.teamKey.isEmpty()) return;
        REGISTRY.computeIfAbsent(be.teamKey, k -> ConcurrentHashMap.newKeySet()).add(be);
    }

    public static void unregister(TierRecyclerBlockEntity be) {
        if (be.teamKey == null) return;
        Set<TierRecyclerBlockEntity> set = REGISTRY.get(be.teamKey);
        if (set != null) {
            set.remove(be);
            // Empty sets are removed so the map keeps no keys for teams with nothing loaded.
            if (set.isEmpty()) REGISTRY.remove(be.teamKey);
        }
    }

    public static Set<TierRecyclerBlockEntity> getForTeam(String teamKey) {
        // The returned set is live and may change while the caller iterates it.
        return REGISTRY.getOrDefault(teamKey, Collections.emptySet());
    }

    /** Returns all registered Tier Recyclers across all teams. */
    public static Map<String, Set<TierRecyclerBlockEntity>> getAllRegistered() {
        return Collections.unmodifiableMap(REGISTRY);
    }

    private String teamKey = "";
    private int cooldownTicks = 0;
    private MachineStatus machineStatus = MachineStatus.OFF;
    /** Order + 1 of the stage shown in the tier frame while it is still locked, otherwise -1. */
    private int lockedStage = -1;

    public void setMachineStatus(MachineStatus status) {
        this.machineStatus = status;
        if (level == null || level.isClientSide()) return;
        // The status is kept in this block entity and copied to a Smart Frame on the tier face
        // when one is there; a plain item frame keeps no status.
        SmartFrameEntity frame = SmartFrameEntity.findStatusFrame(level, worldPosition, getTierFace());
        if (frame != null) frame.setMachineStatus(status);
    }
    public MachineStatus getMachineStatus() { return machineStatus; }

    public int getLockedStage() { return lockedStage; }

    private final ItemStacksResourceHandler inventory = new ItemStacksResourceHandler(1) {
        @Override protected void onContentsChanged(int index, ItemStack previousContents) { TierRecyclerBlockEntity.this.setChanged(); }
    };

    private final ResourceHandler<ItemResource> extractOnlyHandler = new ResourceHandler<ItemResource>() {
        @Override public int size() { return inventory.size(); }
        @Override public ItemResource getResource(int index) { return inventory.getResource(index); }
        @Override public long getAmountAsLong(int index) { return inventory.getAmountAsLong(index); }
        @Override public long getCapacityAsLong(int index, ItemResource resource) { return inventory.getCapacityAsLong(index, resource); }
        // This handler only allows extraction, so automation can take output but cannot insert
        // through it.
        @Override public boolean isValid(int index, ItemResource resource) { return false; }
        @Override public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) { return 0; }
        @Override public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) { return inventory.extract(index, resource, amount, transaction); }
    };

    public TierRecyclerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.TIER_RECYCLER_BE.get(), pos, state);
    }

    public ResourceHandler<ItemResource> getItemHandler() { return extractOnlyHandler; }

    @Override public String getTeamKey() { return teamKey; }

    @Override
    public void setTeamKey(String key) {
        // The old team entry is removed first so the machine is never listed under two teams.
        if (teamKey != null && !teamKey.isEmpty()) unregister(this);
        // The machine is registered even on the client when a key is set; onLoad registers only on
        // the server.
        this.teamKey = key; register(this); setChanged();
    }

    private UUID ownerId = null;
    @Override public UUID getOwnerId() { return ownerId; }
    public void setOwnerId(UUID id) { this.ownerId = id; setChanged(); }

    public void tickCooldown() { if (cooldownTicks > 0) cooldownTicks--; }
    public int getCooldown() { return cooldownTicks; }
    public void resetCooldown(int ticks) { this.cooldownTicks = ticks; setChanged(); }

    public Direction getTierFace() { return getBlockState().getValue(TierRecyclerBlock.FACING); }

    // ── Stage lookup via item frames ──────────────────────────────────────────

    /**
     * Finds the stage whose tier icon is displayed in the item frame on the tier face.
     * Returns it only if its order is below {@code currentStageIndex}; otherwise
     * records it in lockedStage and returns null.
     */
    @Nullable
    public Stage getTargetStage(StageRegistry registry, int currentStageIndex) {
        // Reset on every call so a stale locked value never outlives a frame change.
        lockedStage = -1;
        if (level == null || level.isClientSide()) return null;

        ItemFrame frameEntity = SmartFrameEntity.findFilterFrame(level, worldPosition, getTierFace());
        if (frameEntity == null) return null;

        ItemStack displayed = frameEntity.getItem();
        if (displayed.isEmpty()) return null;

        // Match the item in the frame to a stage tier icon
        Item iconItem = displayed.getItem();
        for (Stage stage : registry.getStages()) {
            if (stage.getTierIcon() != iconItem) continue;

            // Only stages whose order is below the current index are unlocked, e.g. with index 3,
            // orders 0 to 2 match.
            if (stage.getOrder() < currentStageIndex) {
                return stage;
            } else {
                // Locked by progression
                lockedStage = stage.getOrder() + 1;
                return null;
            }
        }
        return null;
    }

    // ── Item acceptance check ─────────────────────────────────────────────────

    /**
     * Returns true if {@code stack} may be inserted.
     * Reads the item frames on the horizontal sides other than the tier face.
     * Without Sponge above: frame item + its item-tags → accept any matching item.
     * With Sponge above:    frame item exact (no tag expansion) → accept only that item.
     */
    public boolean canAccept(ItemStack stack) {
        // On the client there is no filtering, so everything is accepted.
        if (level == null || level.isClientSide()) return true;

        List<Item> filters = getFrameFilters();
        if (filters.isEmpty()) return true; // no filters → accept all

        // A Sponge directly above switches filtering from tag matching to exact item matching.
        boolean exactMode = level.getBlockState(worldPosition.above()).is(Blocks.SPONGE);

        if (exactMode) {
            for (Item filter : filters) {
                if (stack.is(filter)) return true;
            }
            return false;
        } else {
            for (Item filter : filters) {
                // Accept if the item carries any tag that the filter item has,
                // or if it is exactly the same item.
                for (TagKey<Item> tag : filter.builtInRegistryHolder().tags().toList()) {
                    if (stack.is(tag)) return true;
                }
                if (stack.is(filter)) return true;
            }
            return false;
        }
    }

    /**
     * Returns the items displayed in the frames on the four horizontal sides,
     * EXCLUDING the tier face. These serve as import filters;
     * no filters means everything is accepted.
     */
    private List<Item> getFrameFilters() {
        Direction tierFace = getTierFace();
        List<Item> result = new ArrayList<>();

        for (Direction dir : new Direction[]{ Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST }) {
            // The tier face holds the stage icon, so it must not count as an import filter.
            if (dir == tierFace) continue; // never read the tierFace's tier icon
            // Unlike the tier-face lookup, facing is not checked, so any frame in the neighbouring
            // block counts.
            for (ItemFrame frame : level.getEntitiesOfClass(ItemFrame.class, new AABB(worldPosition.relative(dir)))) {
                ItemStack displayed = frame.getItem();
                if (!displayed.isEmpty()) result.add(displayed.getItem());
            }
        }

        return result;
    }

    // ── Insertion ─────────────────────────────────────────────────────────────

    public ItemStack insertWithRemainder(ItemStack stack) {
        // Inserts into the inner inventory directly, skipping the extract-only handler, and
        // returns whatever did not fit.
        return ItemUtil.insertItemReturnRemaining(inventory, stack, false, null);
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("teamKey", teamKey);
        // lockedStage and machineStatus are not saved; they are recomputed at run time.
        if (ownerId != null) output.putString("ownerId", ownerId.toString());
        output.putInt("cooldownTicks", cooldownTicks);
        inventory.serialize(output.child("inventory"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A recycler already in a level is moved from its old key to the loaded one.
        unregister(this);
        teamKey = input.getStringOr("teamKey", "");
        if (level != null && !level.isClientSide()) register(this);
        // Restore owner - from explicit field, or parse "player:<uuid>" teamKey as fallback
        String stored = input.getStringOr("ownerId", "");
        if (!stored.isEmpty()) {
            try { ownerId = UUID.fromString(stored); } catch (IllegalArgumentException ignored) {}
        } else {
            // Fallback for saves without an ownerId: the UUID is read from what follows "player:"
            // in the team key.
            int prefix = teamKey.indexOf("player:");
            if (prefix >= 0) {
                // Parse errors leave ownerId as null.
                try { ownerId = UUID.fromString(teamKey.substring(prefix + 7)); } catch (IllegalArgumentException ignored) {}
            }
        }
        cooldownTicks = input.getIntOr("cooldownTicks", 0);
        inventory.deserialize(input.childOrEmpty("inventory"));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Team registration happens only on the server; setRemoved unregisters on both sides.
        if (level != null && !level.isClientSide()) register(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        unregister(this);
    }
}
