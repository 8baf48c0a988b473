/*
 * Keeps the server-side state of one block-spawning machine: its team and owner, an energy buffer,
 * a countdown, and the status shown on its display. A static registry indexes each loaded spawner
 * by team key; it is kept current on load, removal and team change, so callers can look up a
 * team's machines without scanning the world. Each attempt, callers read the block's category from
 * the item frame on its facing side, checking stage, dimension and biome. They then draw energy,
 * pick a nearby free spot and reset the countdown. Team, owner, countdown and energy are saved and
 * loaded with the block.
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
 * Shared registry plus per-block state; the static maps are only filled on the server side through
 * onLoad, loadAdditional and setTeamKey.
 */
public class BlockSpawnerBlockEntity extends BlockEntity implements TeamOwned {


    // ── Team registry ─────────────────────────────────────────────────────────
    // Team key → set of loaded spawners belonging to that team.

    private static final Map<String, Set<BlockSpawnerBlockEntity>> REGISTRY =
            new ConcurrentHashMap<>();

    /**
     * Spawners with a null or empty team key are never indexed, so getForTeam can't return unowned
     * machines.
     */
    public static void register(BlockSpawnerBlockEntity be) {
        if (be.teamKey == null || be.teamKey.isEmpty()) return;
        REGISTRY.computeIfAbsent(be.teamKey, k -> ConcurrentHashMap.newKeySet()).add(be);
    }

    /**
     * Drops the team's set once it is empty, so the map only holds keys with at least one loaded
     * spawner.
     */
    public static void unregister(BlockSpawnerBlockEntity be) {
        if (be.teamKey == null) return;
        Set<BlockSpawnerBlockEntity> set = REGISTRY.get(be.teamKey);
        if (set == null) return;
        set.remove(be);
        if (set.isEmpty()) REGISTRY.remove(be.teamKey);
    }

    /**
     * Returns the live concurrent set, or an immutable empty set for an unknown key, so callers
     * should read and not add.
     */
    public static Set<BlockSpawnerBlockEntity> getForTeam(String teamKey) {
        return REGISTRY.getOrDefault(teamKey, Collections.emptySet());
    }

    /**
     * The outer map is a read-only view, but the inner sets are the live registry sets.
     */
    public static Map<String, Set<BlockSpawnerBlockEntity>> getAllRegistered() {
        return Collections.unmodifiableMap(REGISTRY);
    }

    private String  teamKey           = "";
    private int cooldownTicks = 0;

    // ── Display panel fields ───────────────────────────────────────────────────
    private MachineStatus machineStatus = MachineStatus.OFF;
    /**
     * -1 means no stage lock; otherwise it holds the minimum stage of a category that was refused
     * for being too early.
     */
    private int lockedStage = -1;

    /**
     * Also pushes the status to the attached status frame. On the client getSmartFrame returns
     * null, so only the stored field changes there.
     */
    public void setMachineStatus(MachineStatus s) {
        this.machineStatus = s;
        SmartFrameEntity sf = getSmartFrame();
        if (sf != null) sf.setMachineStatus(s);
    }
    public MachineStatus getMachineStatus() { return machineStatus; }
    public int getLockedStage() { return lockedStage; }

    // ── Energy storage ────────────────────────────────────────────────────────

    private final SimpleEnergyHandler energyStorage = new SimpleEnergyHandler(
            ServerConfig.BLOCK_SPAWNER_ENERGY_CAPACITY.get(),
            ServerConfig.BLOCK_SPAWNER_ENERGY_MAX_RECEIVE.get(),
            0) {
        // Marking the block changed lets any energy received from outside be saved with the block.
        @Override
        protected void onEnergyChanged(int previousAmount) {
            setChanged();
        }
    };

    public BlockSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.BLOCK_SPAWNER_BE.get(), pos, state);
    }

    public EnergyHandler getEnergyHandler() {
        return energyStorage;
    }


    /** Deducts {@code cost} from the internal buffer. Returns false if the buffer
     *  can't cover the cost. */
    public boolean consumeEnergy(int cost) {
        if (cost <= 0) return true;
        // Example: with 500 stored, a cost of 200 leaves 300; a cost of 600 returns false and
        // leaves all 500 in place. A cost of zero or less succeeds without touching the buffer.
        if (energyStorage.getAmountAsInt() < cost) return false;
        energyStorage.set(energyStorage.getAmountAsInt() - cost);
        return true;
    }

    // ── TeamOwned ──────────────────────────────────────────────────────────────

    @Override public String getTeamKey() { return teamKey; }
    @Override
    public void setTeamKey(String key) {
        // The old key is unregistered first so the spawner never sits in two team sets. register
        // then skips an empty new key.
        if (this.teamKey != null && !this.teamKey.isEmpty())
            BlockSpawnerBlockEntity.unregister(this);
        this.teamKey = key;
        BlockSpawnerBlockEntity.register(this);
        setChanged();
    }

    private UUID ownerId = null;
    @Override public UUID getOwnerId() { return ownerId; }
    public void setOwnerId(UUID id) { this.ownerId = id; setChanged(); }

    // ── Cooldown ───────────────────────────────────────────────────────────────

    public void tickCooldown() {
        // The countdown stops at zero and never goes negative, so callers can test getCooldown()
        // == 0 for readiness.
        if (cooldownTicks > 0) cooldownTicks--;
    }

    public int  getCooldown()             { return cooldownTicks; }
    public void resetCooldown(int ticks)  { this.cooldownTicks = ticks; setChanged(); }

    // ── Frame helpers ──────────────────────────────────────────────────────────

    /** The face of this block the status frame faces (= block's FACING property). */
    public Direction getFacingFace() {
        return getBlockState().getValue(BlockSpawnerBlock.FACING);
    }

    /**
     * Returns the SmartFrameEntity in STATUS mode attached to the facing face, or null.
     */
    @Nullable
    public SmartFrameEntity getSmartFrame() {
        // Frame lookups need a server level; with no level or on the client there is nothing to
        // report.
        if (level == null || level.isClientSide()) return null;
        return SmartFrameEntity.findStatusFrame(level, worldPosition, getFacingFace());
    }

    /**
     * Returns the icon item from the filter frame attached to the facing face, or null.
     */
    @Nullable
    public Item getFrameIcon() {
        if (level == null || level.isClientSide()) return null;
        ItemFrame frame =
            SmartFrameEntity.findFilterFrame(level, worldPosition, getFacingFace());
        if (frame == null) return null;
        ItemStack displayed = frame.getItem();
        // An empty frame counts the same as having no frame.
        return displayed.isEmpty() ? null : displayed.getItem();
    }

    /**
     * Returns the BlockCategory matching this spawner's facing frame icon,
     * respecting stage locks, dimension and biome.
     */
    @Nullable
    public BlockCategory getCategory(BlockCategoryRegistry registry, int currentStageIndex) {
        // Clearing first means a lock shown by a previous attempt disappears once this attempt
        // fails for any other reason or succeeds.
        lockedStage = -1; // reset each attempt
        if (level == null || level.isClientSide()) return null;
        Item icon = getFrameIcon();
        if (icon == null) return null;
        BlockCategory cat = registry.findByIcon(icon);
        if (cat == null) return null;
        // Only a category whose minimum stage lies above the current one records a lock; other
        // stage refusals just return null.
        if (!cat.isAvailableAt(currentStageIndex)) {
            if (cat.getMinStage() > currentStageIndex) lockedStage = cat.getMinStage();
            return null;
        }
        // Dimension and then biome are checked only after the stage test passes, so lockedStage
        // stays -1 for these refusals.
        if (!cat.isAvailableIn(level.dimension().identifier())) return null;
        if (!cat.isAvailableInBiome(level.getBiome(worldPosition))) return null;
        return cat;
    }

    // ── Placement logic ────────────────────────────────────────────────────────

    /**
     * Finds a valid placement position for a new block: a random pick among
     * columns within range (lowest free spot per column, up to 6 above origin Y).
     */
    @Nullable
    public BlockPos findPlacementPos(ServerLevel level, int range, int minDistance) {
        List<BlockPos> candidates = new ArrayList<>();
        BlockPos origin = worldPosition;
        int originY = origin.getY();

        // Scans a square and then trims it to a ring. With range 4 and minDistance 2, offset (1,1)
        // at 1.41 is too close, (3,3) at 4.24 is too far, and (2,3) at 3.61 is kept.
        for (int dx = -range; dx <= range; dx++) {
            for (int dz = -range; dz <= range; dz++) {
                double horizDist = Math.sqrt((double) dx * dx + (double) dz * dz);
                if (horizDist < minDistance || horizDist > range) continue;

                for (int dy = 0; dy <= 6; dy++) { // Max 6 blocks above origin
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (pos.getY() < originY) continue;

                    BlockState state = level.getBlockState(pos);
                    // A spot counts when it is air or replaceable and the block below has a sturdy
                    // top face.
                    if ((state.isAir() || state.canBeReplaced())) {
                        BlockPos below = pos.below();
                        BlockState stateBelow = level.getBlockState(below);
                        if (stateBelow.isFaceSturdy(level, below, Direction.UP)) {
                            candidates.add(pos);
                            // Stops at the lowest valid height, so each column adds at most one
                            // candidate.
                            break; 
                        }
                    }
                }
            }
        }

        if (candidates.isEmpty()) return null;
        // Each column that has a spot is equally likely, whatever its distance.
        return candidates.get(level.getRandom().nextInt(candidates.size()));
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("teamKey", teamKey);
        // The owner is written only when it is known; loading treats a missing entry as an empty
        // string.
        if (ownerId != null) output.putString("ownerId", ownerId.toString());
        output.putInt("cooldownTicks", cooldownTicks);
        energyStorage.serialize(output.child("energy"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A spawner already in a level is moved from its old key to the loaded one.
        unregister(this);
        teamKey       = input.getStringOr("teamKey", "");
        // When no level is attached yet, registration is left to onLoad.
        if (level != null && !level.isClientSide()) register(this);
        String savedOwner = input.getStringOr("ownerId", "");
        if (!savedOwner.isEmpty()) {
            // A malformed stored UUID is ignored, leaving ownerId as it was.
            try { ownerId = UUID.fromString(savedOwner); } catch (IllegalArgumentException ignored) {}
        } else {
            // Fall back to the UUID embedded in a "player:" team key
            int pidx = teamKey.indexOf("player:");
            if (pidx >= 0) {
                // Takes everything after the "player:" marker (7 characters) as the UUID text; if
                // it doesn't parse, ownerId is left unchanged.
                try { ownerId = UUID.fromString(teamKey.substring(pidx + 7)); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        cooldownTicks = input.getIntOr("cooldownTicks", 0);
        // childOrEmpty lets a save without an energy entry load without failing.
        energyStorage.deserialize(input.childOrEmpty("energy"));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Covers spawners whose data was loaded before a level was attached.
        if (level != null && !level.isClientSide())
            BlockSpawnerBlockEntity.register(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Without this, the static registry would keep removed spawners reachable.
        BlockSpawnerBlockEntity.unregister(this);
    }
}
