/*
 * Server-side block entity for a liquid spawner. It keeps a team key and an owner, a static
 * per-team index of loaded spawners, an energy buffer and a cooldown that counts down, and it
 * reads the frames beside the block that choose and show its work. getCategory turns the Filter
 * Frame's item into a LiquidCategory through a LiquidCategoryRegistry, checks stage, dimension and
 * biome, and records a lockedStage that MachineStatus.idle can turn into WARN. findPlacementPos
 * picks a random air cell in the layer above the block. setTeamKey, loadAdditional, onLoad and
 * setRemoved update the index, each keyed by the team key held at that moment, so the key should
 * change only through those paths.
 */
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

/**
 * Liquid Spawner BE. Holds the team key and a registry of all spawners per team.
 */
public class LiquidSpawnerBlockEntity extends BlockEntity implements TeamOwned {

    // ── Static registry ──────────────────────────────────────────────────────
    private static final Map<String, Set<LiquidSpawnerBlockEntity>> REGISTRY = new ConcurrentHashMap<>();

    /**
     * Skips a null or empty key, so a spawner with no team is never indexed. The per-key set is a
     * concurrent set, so registering the same instance twice still leaves a single entry.
     */
    public static void register(LiquidSpawnerBlockEntity be) {
        if (be.teamKey == null || be.teamKey.isEmpty()) return;
        REGISTRY.computeIfAbsent(be.teamKey, k -> ConcurrentHashMap.newKeySet()).add(be);
    }

    /**
     * Finds the set through the current teamKey, so this must run before teamKey is overwritten. A
     * set that becomes empty is removed, so the map never keeps a team with no spawners.
     */
    public static void unregister(LiquidSpawnerBlockEntity be) {
        if (be.teamKey == null) return;
        Set<LiquidSpawnerBlockEntity> set = REGISTRY.get(be.teamKey);
        if (set != null) {
            set.remove(be);
            if (set.isEmpty()) REGISTRY.remove(be.teamKey);
        }
    }

    /**
     * Read-only view of the live map, so later register and unregister calls show through it; the
     * inner sets are handed out as they are.
     */
    public static Map<String, Set<LiquidSpawnerBlockEntity>> getAllRegistered() {
        return Collections.unmodifiableMap(REGISTRY);
    }

    // ── Instance fields ──────────────────────────────────────────────────────
    private String teamKey = "";
    /**
     * Goes down by one on each tickCooldown call and stops at 0; it is saved and loaded with the
     * block.
     */
    private int cooldownTicks = 0;

    // Machine status — "ok", "warn", or "off" — synced to the status frame on the server.
    private MachineStatus machineStatus = MachineStatus.OFF;

    /**
     * Stores the status and also pushes it to the status frame when one is found; on the client,
     * or with no frame, only the field changes.
     */
    public void setMachineStatus(MachineStatus status) {
        this.machineStatus = status;
        SmartFrameEntity frame = getSmartFrame();
        if (frame != null) frame.setMachineStatus(status);
    }
    public MachineStatus getMachineStatus() { return machineStatus; }

    // Minimum stage required by the selected fluid when the current stage is below it.
    // -1 = no lock.
    private int lockedStage = -1;

    /**
     * Reflects only the most recent getCategory call, which resets the value to -1 before
     * checking.
     */
    public int getLockedStage() { return lockedStage; }

    // ── Energy ───────────────────────────────────────────────────────────────
    private final SimpleEnergyHandler energyStorage =
            new SimpleEnergyHandler(
                    ServerConfig.LIQUID_SPAWNER_ENERGY_CAPACITY.get(),
                    ServerConfig.LIQUID_SPAWNER_ENERGY_MAX_RECEIVE.get(),
                    0) {
        // Marks the block dirty on every energy change so that the stored amount is saved.
        @Override protected void onEnergyChanged(int previousAmount) { setChanged(); }
    };

    public LiquidSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.LIQUID_SPAWNER_BE.get(), pos, state);
    }

    public EnergyHandler getEnergyHandler() { return energyStorage; }

    /**
     * Charges all or nothing. A cost of zero or less succeeds without touching the buffer, and a
     * cost above the stored amount fails and leaves the buffer unchanged. Example: with 500
     * stored, a cost of 200 leaves 300 and returns true, while a cost of 600 returns false.
     */
    public boolean consumeEnergy(int cost) {
        if (cost <= 0) return true;
        if (energyStorage.getAmountAsInt() < cost) return false;
        energyStorage.set(energyStorage.getAmountAsInt() - cost);
        return true;
    }

    // ── Team / owner ─────────────────────────────────────────────────────────
    @Override public String getTeamKey() { return teamKey; }
    /**
     * Leaves the old key's set before the new key is written, because unregister finds the set
     * through teamKey; register then ignores an empty new key.
     */
    @Override public void setTeamKey(String key) {
        if (this.teamKey != null && !this.teamKey.isEmpty()) unregister(this);
        this.teamKey = key;
        register(this);
        setChanged();
    }

    /**
     * Stays null when neither a stored ownerId nor a player: team key yields a valid UUID.
     */
    private UUID ownerId = null;
    @Override public UUID getOwnerId() { return ownerId; }
    public void setOwnerId(UUID id) { this.ownerId = id; setChanged(); }

    // ── Cooldown ─────────────────────────────────────────────────────────────
    public void tickCooldown() { if (cooldownTicks > 0) cooldownTicks--; }
    public int getCooldown() { return cooldownTicks; }
    /**
     * Sets the remaining ticks directly and overrides any count still running.
     */
    public void resetCooldown(int ticks) { this.cooldownTicks = ticks; setChanged(); }

    // ── Frame helpers ────────────────────────────────────────────────────────
    public Direction getFacingFace() {
        return getBlockState().getValue(LiquidSpawnerBlock.FACING);
    }

    @Nullable
    public SmartFrameEntity getSmartFrame() {
        // Frames are looked up only on the server; on the client this always returns null.
        if (level == null || level.isClientSide()) return null;
        return SmartFrameEntity.findStatusFrame(level, worldPosition, getFacingFace());
    }

    /** Item held by the Filter Frame, or null. */
    @Nullable
    public Item getFrameIcon() {
        if (level == null || level.isClientSide()) return null;
        ItemFrame frame =
                SmartFrameEntity.findFilterFrame(level, worldPosition, getFacingFace());
        if (frame == null) return null;
        ItemStack displayed = frame.getItem();
        // A frame that shows nothing counts as having no icon.
        return displayed.isEmpty() ? null : displayed.getItem();
    }

    /**
     * Returns the liquid category matching the Filter Frame icon, or null if:
     * - no filter frame or no icon
     * - the icon doesn't match any category
     * - the category isn't available at the current stage (records the locked stage when below its minimum)
     * - the spawner's dimension/biome isn't in the category's allowed lists
     */
    @Nullable
    public LiquidCategory getCategory(LiquidCategoryRegistry registry, int currentStageIndex) {
        // Cleared first so that a lock from an earlier call does not survive a check that fails
        // for another reason.
        lockedStage = -1;
        if (level == null || level.isClientSide()) return null;
        Item icon = getFrameIcon();
        if (icon == null) return null;
        LiquidCategory cat = registry.findByIcon(icon);
        if (cat == null) return null;
        if (!cat.isAvailableAt(currentStageIndex)) {
            // A lock is recorded only when the stage is below the category minimum. Example:
            // minStage 3 at stage 1 sets lockedStage to 3. When the stage is unavailable for any
            // other reason, lockedStage stays -1.
            if (cat.getMinStage() > currentStageIndex) lockedStage = cat.getMinStage();
            return null;
        }
        // The dimension is checked before the biome, and failing either one returns null without
        // setting a lock.
        if (!cat.isAvailableIn(level.dimension().identifier())) return null;
        if (!cat.isAvailableInBiome(level.getBiome(worldPosition))) return null;
        return cat;
    }

    // ── Fluid placement ──────────────────────────────────────────────────────

    @Nullable
    public BlockPos findPlacementPos(ServerLevel level, int width, int length) {
        List<BlockPos> candidates = new ArrayList<>();
        BlockPos origin = worldPosition;
        // Integer halving makes the scan span 2*half+1 cells. Width 3 covers offsets -1..1, and
        // width 4 covers -2..2, which is five columns. Width 0 or 1 tests only the cell directly
        // above the block.
        int halfW = width / 2;
        int halfL = length / 2;
        for (int dx = -halfW; dx <= halfW; dx++) {
            for (int dz = -halfL; dz <= halfL; dz++) {
                // Only the layer one block above the spawner is scanned.
                BlockPos pos = origin.offset(dx, 1, dz);
                if (level.getBlockState(pos).isAir()) candidates.add(pos);
            }
        }
        if (candidates.isEmpty()) return null;
        // Picks uniformly among the air cells found in the scan.
        return candidates.get(level.getRandom().nextInt(candidates.size()));
    }

    // ── Serialization ────────────────────────────────────────────────────────
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // teamKey is always written, even when empty, while ownerId is written only when it is
        // set.
        output.putString("teamKey", teamKey);
        if (ownerId != null) output.putString("ownerId", ownerId.toString());
        output.putInt("cooldownTicks", cooldownTicks);
        // Energy goes into its own child, so its keys stay apart from the block's keys.
        energyStorage.serialize(output.child("energy"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A spawner already in a level is moved from its old key to the loaded one.
        unregister(this);
        // A missing key loads as an empty string, which register skips.
        this.teamKey = input.getStringOr("teamKey", "");
        // With no level yet, as on a first load, registration is left to onLoad.
        if (level != null && !level.isClientSide()) register(this);
        String storedOwner = input.getStringOr("ownerId", "");
        if (!storedOwner.isEmpty()) {
            // A malformed stored UUID is ignored, and ownerId keeps its earlier value.
            try { this.ownerId = UUID.fromString(storedOwner); }
            catch (IllegalArgumentException ignored) {}
        } else {
            // Fallback for saves without an ownerId: it reads the UUID that follows "player:" in
            // the team key. The 7 is the length of that marker, so a key of the form player:<uuid>
            // yields the text after the colon.
            int marker = this.teamKey.indexOf("player:");
            if (marker >= 0) {
                try { this.ownerId = UUID.fromString(this.teamKey.substring(marker + 7)); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        this.cooldownTicks = input.getIntOr("cooldownTicks", 0);
        // Reads from the same child name that saveAdditional writes.
        energyStorage.deserialize(input.childOrEmpty("energy"));
    }

    /**
     * Registration waits for onLoad because a first load has no level yet; only the server side
     * registers.
     */
    @Override public void onLoad()     { super.onLoad();    if (level != null && !level.isClientSide()) register(this); }
    /**
     * Removes the spawner from the team index when the block entity is removed, so the index holds
     * only live spawners.
     */
    @Override public void setRemoved() { super.setRemoved(); unregister(this); }
}
