/*
 * Keeps a one-slot item store for a team-owned controller block and records each loaded
 * server-side controller in a shared static map from team key to controllers. Automation reaches
 * the slot through a wrapper that allows only extraction, while the insert helpers write to the
 * slot directly. The block directly above sets the filter mode or lightning behaviour. Item frames
 * on the four horizontal sides act as filters. The team key, the owner UUID and the slot contents
 * are saved with the block and restored on load, and the controller rejoins the map after load and
 * leaves it on removal.
 */
package org.soldanex.notentirelyrandomitem.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightningRodBlock;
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

/**
 * BlockEntity for the Give Controller.
 * <p>
 * Features:
 * <ul>
 *   <li>Single-slot {@link ItemStacksResourceHandler} storage.</li>
 *   <li>Static registry keyed by team.</li>
 *   <li>Extract-only {@code ResourceHandler<ItemResource>} for automation.</li>
 * </ul>
 */
public class GiveControllerBlockEntity extends BlockEntity implements TeamOwned {

    /** Number of inventory slots. */
    public static final int SLOTS = 1;

    // ── Registry by Team ────────────────────────────────────

    private static final Map<String, Set<GiveControllerBlockEntity>> REGISTRY = new ConcurrentHashMap<>();

    /**
     * A null or empty key is never stored, so an unassigned controller stays out of every team's
     * set. The concurrent key set lets adds and removes happen while another caller iterates the
     * set.
     */
    public static void register(GiveControllerBlockEntity be) {
        if (be.teamKey != null && !be.teamKey.isEmpty()) {
            REGISTRY.computeIfAbsent(be.teamKey, k -> ConcurrentHashMap.newKeySet()).add(be);
        }
    }

    /**
     * A team's set is dropped once it empties, so getAllRegistered only lists teams that still
     * have a controller.
     */
    public static void unregister(GiveControllerBlockEntity be) {
        if (be.teamKey != null) {
            Set<GiveControllerBlockEntity> set = REGISTRY.get(be.teamKey);
            if (set != null) {
                set.remove(be);
                if (set.isEmpty()) REGISTRY.remove(be.teamKey);
            }
        }
    }

    /**
     * This is a read-only view of the live map, so it shows later registrations and removals.
     */
    public static Map<String, Set<GiveControllerBlockEntity>> getAllRegistered() {
        return Collections.unmodifiableMap(REGISTRY);
    }

    /**
     * Returns the live concurrent set when the team has one, otherwise an immutable empty set.
     */
    public static Set<GiveControllerBlockEntity> getForTeam(String teamKey) {
        return REGISTRY.getOrDefault(teamKey, Collections.emptySet());
    }

    // ── Team Ownership ────────────────────────────────────

    private String teamKey = "";

    // ── Item Storage ────────────────────────────────────────

    private final ItemStacksResourceHandler inventory = new ItemStacksResourceHandler(SLOTS) {
        // setChanged flags the block entity for saving whenever the slot changes.
        @Override protected void onContentsChanged(int index, ItemStack previousContents) {
            GiveControllerBlockEntity.this.setChanged();
            // Neighbours such as comparators are told to re-read the output signal, but only on
            // the server side.
            if (GiveControllerBlockEntity.this.level != null && !GiveControllerBlockEntity.this.level.isClientSide())
                GiveControllerBlockEntity.this.level.updateNeighbourForOutputSignal(GiveControllerBlockEntity.this.worldPosition,
                        GiveControllerBlockEntity.this.getBlockState().getBlock());
        }
    };

    /** {@link ResourceHandler} that only allows extraction — used for hopper access. */
    private final ResourceHandler<ItemResource> extractOnlyHandler = new ResourceHandler<ItemResource>() {
        @Override public int size() { return inventory.size(); }

        @Override public ItemResource getResource(int index) { return inventory.getResource(index); }

        @Override public long getAmountAsLong(int index) { return inventory.getAmountAsLong(index); }

        @Override public long getCapacityAsLong(int index, ItemResource resource) {
            return inventory.getCapacityAsLong(index, resource);
        }

        // Because isValid is false and insert accepts nothing, hoppers and pipes can pull items
        // out but never push them in.
        @Override public boolean isValid(int index, ItemResource resource) { return false; }

        @Override public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            return 0;
        }

        // Extraction passes straight to the real slot inside the caller's transaction.
        @Override public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            return inventory.extract(index, resource, amount, transaction);
        }
    };

    // ── Constructor ─────────────────────────────────────────

    public GiveControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.GIVE_CONTROLLER_BE.get(), pos, state);
    }

    // ── Capability Access ───────────────────────────────────

    /** Returns the extract-only handler for automation interactions (e.g. hoppers). */
    public ResourceHandler<ItemResource> getItemHandler() {
        return extractOnlyHandler;
    }

    // ── Team Ownership ──────────────────────────────────────

    @Override public String getTeamKey() { return teamKey; }
    /**
     * The controller is removed under its old key before the key changes, because the map holds it
     * under the key it had when registered. register then ignores an empty new key.
     */
    @Override public void setTeamKey(String key) {
        if (this.teamKey != null && !this.teamKey.isEmpty()) unregister(this);
        this.teamKey = key;
        register(this);
        setChanged();
    }

    // Owner UUID — set from ValueInput on load, and via setOwnerId
    private UUID ownerId = null;
    @Override public java.util.UUID getOwnerId() { return ownerId; }
    public void setOwnerId(java.util.UUID id) { this.ownerId = id; setChanged(); }

    // ── Top-Block Modifiers ──────────────────────────────────

    public enum TopModifier { NONE, EXACT_MODE, LIGHTNING_BOOST }

    /**
     * Sponge is checked before the lightning rod, and any other block above gives NONE.
     */
    public TopModifier getTopModifier() {
        if (level == null) return TopModifier.NONE;
        BlockState above = level.getBlockState(worldPosition.above());
        if (above.is(Blocks.SPONGE))       return TopModifier.EXACT_MODE;
        if (above.is(Blocks.LIGHTNING_ROD)) return TopModifier.LIGHTNING_BOOST;
        return TopModifier.NONE;
    }

    public boolean isLightningRodPowered() {
        if (level == null) return false;
        BlockState above = level.getBlockState(worldPosition.above());
        // The rod's POWERED state is read only after confirming that the block is a lightning rod,
        // since other blocks lack that property.
        return above.is(Blocks.LIGHTNING_ROD) && above.getValue(LightningRodBlock.POWERED);
    }

    /** Edge-triggered: returns true once per lightning strike. */
    private boolean lightningFiredThisStrike = false;

    /**
     * Returns true only on the first poll after the rod becomes powered. For polls of unpowered,
     * powered, powered, unpowered, powered, it gives false, true, false, false, true.
     */
    public boolean pollLightningStrike() {
        if (isLightningRodPowered()) {
            if (!lightningFiredThisStrike) { lightningFiredThisStrike = true; return true; }
        } else { lightningFiredThisStrike = false; }
        return false;
    }

    // ── Filter ──────────────────────────────────────────────

    /** True when at least one item frame adjacent to the controller is displaying an item. */
    public boolean hasFilter() {
        // Client levels always report no filter, because frame lookups run only on the server.
        if (level == null || level.isClientSide()) return false;
        return !getFrameFilters().isEmpty();
    }

    /** Returns true if {@code stack} is accepted by the item-frame filters (or no filters are set). */
    public boolean canAccept(ItemStack stack) {
        // On the client or with no level, every stack is accepted.
        if (level == null || level.isClientSide()) return true;
        List<Item> allowed = getFrameFilters();
        if (allowed.isEmpty()) return true;
        // In exact mode a stack passes only when it is the very item shown in a frame.
        boolean exactMode = getTopModifier() == TopModifier.EXACT_MODE;
        if (exactMode) {
            for (Item filter : allowed) {
                if (stack.is(filter)) return true;
            }
            return false;
        }

        for (Item filter : allowed) {
            // Otherwise a stack passes if it carries any tag of a framed item. For example, a
            // framed log admits other items that share one of that log's tags, and the item itself
            // also passes.
            for (var tagEntry : filter.builtInRegistryHolder().tags().toList()) {
                if (stack.is(tagEntry)) return true;
            }
            if (stack.is(filter)) return true;
        }
        return false;
    }

    /**
     * The same item shown in several frames appears once per frame, which does not change the
     * any-match checks in canAccept.
     */
    private List<Item> getFrameFilters() {
        List<Item> result = new ArrayList<>();
        for (Direction dir : new Direction[]{
                Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            // Only the single block space on each of the four horizontal sides is searched, so
            // frames above or below never count.
            var frames = level.getEntitiesOfClass(ItemFrame.class,
                    new AABB(worldPosition.relative(dir)));
            for (ItemFrame frame : frames) {
                ItemStack displayed = frame.getItem();
                if (!displayed.isEmpty()) result.add(displayed.getItem());
            }
        }
        return result;
    }

    // ── Insertion Helpers ───────────────────────────────────

    /** Try to insert the given stack into the controller's inventory. */
    public boolean tryInsert(ItemStack stack) {
        // The inventory slot is written directly and canAccept is not consulted here.
        ItemStack remainder = ItemUtil.insertItemReturnRemaining(inventory, stack, false, null);
        // Returns true if at least one item went in. A stack of 10 that leaves a remainder of 4
        // gives true, and a remainder of 10 gives false.
        return remainder.getCount() < stack.getCount();
    }

    /** Insert a stack and return what could not be inserted. */
    public ItemStack insertWithRemainder(ItemStack stack) {
        return ItemUtil.insertItemReturnRemaining(inventory, stack, false, null);
    }

    /** Comparator signal based on how full the inventory is. */
    public int getComparatorSignal() {
        // Each non-empty slot adds its fill fraction to ratio.
        int slots    = inventory.size();
        int filled   = 0;
        float ratio  = 0f;
        for (int i = 0; i < slots; i++) {
            var res = inventory.getResource(i);
            if (!res.isEmpty()) {
                ratio += (float) inventory.getAmountAsInt(i) / inventory.getCapacityAsInt(i, res);
                filled++;
            }
        }
        if (filled == 0) return 0;
        // With one slot holding 32 of 64, ratio is 0.5, and 0.5 × 14 = 7 plus 1 gives 8. A full
        // slot gives 15, and an empty inventory returns 0, so any item at all gives at least 1.
        return (int) (ratio / slots * 14f) + 1;
    }

    /** Returns true when every slot is filled to its capacity. */
    public boolean isFull() {
        // An empty slot counts as not full.
        for (int i = 0; i < inventory.size(); i++) {
            ItemResource resource = inventory.getResource(i);
            if (resource.isEmpty()) return false;
            if (inventory.getAmountAsInt(i) < inventory.getCapacityAsInt(i, resource)) return false;
        }
        return true;
    }

    // ── NBT Persistence ─────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("teamKey", teamKey);
        // The owner is written only when set, and loading then falls back to the team key.
        if (ownerId != null) output.putString("ownerId", ownerId.toString());
        inventory.serialize(output.child("inventory"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Key is set directly, not through setTeamKey, so registration waits for onLoad; a
        // controller already in a level is moved from its old key to the loaded one.
        unregister(this);
        this.teamKey = input.getStringOr("teamKey", "");
        // A controller not yet in a level skips this step and is registered by onLoad instead.
        if (level != null && !level.isClientSide()) register(this);
        // Load owner UUID — from "ownerId" field, or extract it from a "player:uuid" teamKey
        String storedOwner = input.getStringOr("ownerId", "");
        if (!storedOwner.isEmpty()) {
            try { ownerId = UUID.fromString(storedOwner); } catch (IllegalArgumentException ignored) {}
        } else {
            // Fallback: extract UUID from personal teamKey
            int marker = teamKey.indexOf("player:");
            // The marker may appear anywhere in the key. Only the text after it is parsed.
            if (marker >= 0) {
                // 7 is the length of "player:", so the substring starts just past the marker. An
                // unparsable remainder leaves ownerId unchanged.
                try { ownerId = UUID.fromString(teamKey.substring(marker + 7)); } catch (IllegalArgumentException ignored) {}
            }
        }
        inventory.deserialize(input.childOrEmpty("inventory"));
    }

    /**
     * Client-side copies are never registered, so the map holds only server controllers.
     */
    @Override public void onLoad()    { super.onLoad();    if (level != null && !level.isClientSide()) register(this); }
    /**
     * Unregistering on removal keeps unloaded or broken controllers out of the team map.
     */
    @Override public void setRemoved() { super.setRemoved(); unregister(this); }
}
