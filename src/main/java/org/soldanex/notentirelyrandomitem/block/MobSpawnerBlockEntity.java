/*
 * Block entity for a team-owned mob spawner. It holds a two-slot fuel inventory, an energy buffer,
 * a spawn cooldown and a cached room match, and it keeps a static per-team index of its
 * server-side instances. Room detection starts at the block behind the spawner (opposite its
 * facing). It picks candidate categories from the item shown in a filter frame, or from every
 * category that needs no icon. It then flood-fills the connected floor and checks footprint,
 * headroom and light against each category. getRoomMatch reuses its cached result until
 * tickRoomRecheck has counted the recheck timer down to zero. Team, owner, cooldown, fuel and
 * energy are saved; the room cache and machine status are not.
 */
package org.soldanex.notentirelyrandomitem.block;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;

public class MobSpawnerBlockEntity extends BlockEntity implements TeamOwned {

    /**
     * Maps each non-empty team key to the spawners registered under it; the concurrent map and key
     * sets allow lookups while entries are added or removed.
     */
    private static final Map<String, Set<MobSpawnerBlockEntity>> REGISTRY = new ConcurrentHashMap<>();

    /**
     * Null or empty keys are never indexed, and registering twice is a no-op because the value is
     * a set.
     */
    public static void register(MobSpawnerBlockEntity be) {
        if (be.teamKey != null && !be.teamKey.isEmpty())
            REGISTRY.computeIfAbsent(be.teamKey, k -> ConcurrentHashMap.newKeySet()).add(be);
    }
    /**
     * Looks up the spawner's current teamKey, so it must run before the key changes. A team's
     * entry is dropped once its set is empty, so the map holds no empty teams.
     */
    public static void unregister(MobSpawnerBlockEntity be) {
        if (be.teamKey != null) {
            Set<MobSpawnerBlockEntity> set = REGISTRY.get(be.teamKey);
            if (set != null) { set.remove(be); if (set.isEmpty()) REGISTRY.remove(be.teamKey); }
        }
    }
    /**
     * Returns the live registry set rather than a copy; an unknown key yields an immutable empty
     * set.
     */
    public static Set<MobSpawnerBlockEntity> getForTeam(String teamKey) {
        return REGISTRY.getOrDefault(teamKey, Collections.emptySet());
    }
    /**
     * The outer map is read-only, but each inner set is still the live registry set.
     */
    public static Map<String, Set<MobSpawnerBlockEntity>> getAllRegistered() {
        return Collections.unmodifiableMap(REGISTRY);
    }

    // team, cooldown, room state

    private String teamKey = "";
    /**
     * Ticks until the next spawn may happen; tickCooldown floors it at zero, and it is saved.
     */
    private int cooldownTicks = 0;
    /**
     * Not saved, so after a load it starts at zero and the first getRoomMatch runs a fresh scan.
     */
    private int roomRecheckCooldown = 0;

    /**
     * A null here can also mean "no room found", and that result is reused until the recheck timer
     * expires.
     */
    @Nullable private RoomMatch cachedRoom = null;

    /**
     * Slot 0 takes fuel in and slot 1 holds rejected fuel for output; any content change marks the
     * entity dirty.
     */
    private final ItemStacksResourceHandler fuelInventory = new ItemStacksResourceHandler(FUEL_SLOTS) {
        @Override protected void onContentsChanged(int index, net.minecraft.world.item.ItemStack previousContents) {
            setChanged();
        }
    };

    /**
     * One-slot view of the insert slot: the slot index argument is ignored and extraction always
     * returns 0.
     */
    private final ResourceHandler<ItemResource> insertHandler = new ResourceHandler<>() {
        @Override public int size() { return 1; }
        @Override public ItemResource getResource(int i) { return fuelInventory.getResource(SLOT_INSERT); }
        @Override public long getAmountAsLong(int i) { return fuelInventory.getAmountAsLong(SLOT_INSERT); }
        @Override public long getCapacityAsLong(int i, ItemResource r) { return fuelInventory.getCapacityAsLong(SLOT_INSERT, r); }
        @Override public boolean isValid(int i, ItemResource r) { return fuelInventory.isValid(SLOT_INSERT, r); }
        @Override public int insert(int i, ItemResource r, int amount, net.neoforged.neoforge.transfer.transaction.TransactionContext tx) {
            return fuelInventory.insert(SLOT_INSERT, r, amount, tx);
        }
        @Override public int extract(int i, ItemResource r, int amount, net.neoforged.neoforge.transfer.transaction.TransactionContext tx) {
            return 0;
        }
    };

    /**
     * One-slot view of the output slot: isValid is false and insert returns 0, so items only leave
     * it.
     */
    private final ResourceHandler<ItemResource> extractHandler = new ResourceHandler<>() {
        @Override public int size() { return 1; }
        @Override public ItemResource getResource(int i) { return fuelInventory.getResource(SLOT_EXTRACT); }
        @Override public long getAmountAsLong(int i) { return fuelInventory.getAmountAsLong(SLOT_EXTRACT); }
        @Override public long getCapacityAsLong(int i, ItemResource r) { return fuelInventory.getCapacityAsLong(SLOT_EXTRACT, r); }
        @Override public boolean isValid(int i, ItemResource r) { return false; }
        @Override public int insert(int i, ItemResource r, int amount, net.neoforged.neoforge.transfer.transaction.TransactionContext tx) {
            return 0;
        }
        @Override public int extract(int i, ItemResource r, int amount, net.neoforged.neoforge.transfer.transaction.TransactionContext tx) {
            return fuelInventory.extract(SLOT_EXTRACT, r, amount, tx);
        }
    };

    /**
     * Capacity and maximum receive rate are read from config when each entity is built. Maximum
     * extract is 0, so energy leaves only through consumeEnergy.
     */
    private final SimpleEnergyHandler energyStorage = new SimpleEnergyHandler(
            ServerConfig.MOB_SPAWNER_ENERGY_CAPACITY.get(),
            ServerConfig.MOB_SPAWNER_ENERGY_MAX_RECEIVE.get(), 0) {
        @Override protected void onEnergyChanged(int previousAmount) { setChanged(); }
    };

    private MachineStatus machineStatus = MachineStatus.OFF;
    /**
     * Also pushes the status to the status frame when one is found; on the client getSmartFrame is
     * null, so only the field changes.
     */
    public void setMachineStatus(MachineStatus s) {
        this.machineStatus = s;
        SmartFrameEntity f = getSmartFrame();
        if (f != null) f.setMachineStatus(s);
    }
    public MachineStatus getMachineStatus() { return machineStatus; }

    /**
     * -1 means no locked stage; otherwise it holds the minimum stage of the framed category that
     * is still too high.
     */
    private int lockedStage = -1;

    public int getLockedStage() { return lockedStage; }

    public MobSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.MOB_SPAWNER_BE.get(), pos, state);
    }

    public EnergyHandler getEnergyHandler() { return energyStorage; }

    /**
     * All-or-nothing: with 100 stored, a cost of 150 returns false and leaves 100; a cost of 0 or
     * less succeeds without touching storage.
     */
    public boolean consumeEnergy(int cost) {
        if (cost <= 0) return true;
        if (energyStorage.getAmountAsInt() < cost) return false;
        energyStorage.set(energyStorage.getAmountAsInt() - cost);
        return true;
    }

    @Override public String getTeamKey() { return teamKey; }
    /**
     * The old key is unregistered before reassignment because unregister reads the current field;
     * register then ignores an empty new key.
     */
    @Override public void setTeamKey(String key) {
        if (this.teamKey != null && !this.teamKey.isEmpty()) unregister(this);
        this.teamKey = key;
        register(this);
        setChanged();
    }
    private UUID ownerId = null;
    @Override public UUID getOwnerId() { return ownerId; }
    public void setOwnerId(UUID id) { this.ownerId = id; setChanged(); }

    /**
     * The tick counters change without setChanged, so a partly run cooldown reaches disk only when
     * something else marks the entity dirty.
     */
    public void tickCooldown() { if (cooldownTicks > 0) cooldownTicks--; }
    public int getCooldown() { return cooldownTicks; }
    public void resetCooldown(int ticks) { this.cooldownTicks = ticks; setChanged(); }
    public void tickRoomRecheck() {
        if (roomRecheckCooldown > 0) roomRecheckCooldown--;
    }

    /**
     * Only the bottom face gets the output view; every other face, and a null side, gets the
     * insert view.
     */
    public ResourceHandler<ItemResource> getFuelHandler(@Nullable Direction side) {
        return side == Direction.DOWN ? extractHandler : insertHandler;
    }

    private static final int SLOT_INSERT = 0;
    private static final int SLOT_EXTRACT = 1;
    private static final int FUEL_SLOTS = SLOT_EXTRACT + 1;
    /**
     * Room scans are throttled to one per 200 recheck ticks.
     */
    private static final int RECHECK_INTERVAL_TICKS = 200;
    /**
     * Caps the flood fill at 81 floor blocks, for example a 9x9 floor.
     */
    private static final int MAX_FLOOR_BLOCKS = 81;
    /**
     * Caps positions ever queued, non-floor boundary positions included.
     */
    private static final int MAX_VISITED = 512;
    /**
     * Headroom above each floor block is counted up to this many blocks.
     */
    private static final int MAX_HEIGHT_CHECK = 6;

    /**
     * Returns false on an empty insert slot, and also when the fuel is wrong for the category
     * after moving it aside. Otherwise it takes exactly one item and returns true.
     */
    public boolean consumeFuel(MobCategory category) {
        if (fuelInventory.getAmountAsLong(SLOT_INSERT) == 0) return false;
        ItemResource res = fuelInventory.getResource(SLOT_INSERT);
        if (!category.acceptsFuel(res.getItem())) {
            // wrong fuel: move it to the output slot
            try (Transaction t = Transaction.openRoot()) {
                // Moves the whole stack; whatever the output slot cannot take goes back, all in
                // one transaction. Example: 10 wrong items and room for 4 leaves 6 in the insert
                // slot.
                int moved = fuelInventory.extract(SLOT_INSERT, res, (int) fuelInventory.getAmountAsLong(SLOT_INSERT), t);
                if (moved > 0) {
                    int leftover = moved - fuelInventory.insert(SLOT_EXTRACT, res, moved, t);
                    if (leftover > 0) fuelInventory.insert(SLOT_INSERT, res, leftover, t);
                    t.commit();
                    setChanged();
                }
            }
            return false;
        }
        try (Transaction t = Transaction.openRoot()) {
            int extracted = fuelInventory.extract(SLOT_INSERT, res, 1, t);
            // If nothing was extracted, the transaction closes uncommitted and the slot stays as
            // it was.
            if (extracted <= 0) return false;
            t.commit();
            setChanged();
            return true;
        }
    }

    /**
     * Server only; the frame is searched relative to the block's facing.
     */
    @Nullable public SmartFrameEntity getSmartFrame() {
        if (level == null || level.isClientSide()) return null;
        return SmartFrameEntity.findStatusFrame(level, worldPosition, getBlockState().getValue(MobSpawnerBlock.FACING));
    }

    /**
     * Returns the item shown in the filter frame, or null when there is no frame, the frame is
     * empty, or the level is client-side.
     */
    @Nullable public Item getFrameIcon() {
        if (level == null || level.isClientSide()) return null;
        ItemFrame frame = SmartFrameEntity.findFilterFrame(level, worldPosition,
                getBlockState().getValue(MobSpawnerBlock.FACING));
        if (frame == null) return null;
        ItemStack displayed = frame.getItem();
        return displayed.isEmpty() ? null : displayed.getItem();
    }

    /**
     * The stage index passed in is ignored while the cache is valid. When tickRoomRecheck runs
     * once per tick, a room change is noticed at most 200 ticks later.
     */
    @Nullable public RoomMatch getRoomMatch(ServerLevel level, MobCategoryRegistry registry, int stageIndex) {
        if (roomRecheckCooldown > 0) return cachedRoom;
        cachedRoom = detectRoom(level, registry, stageIndex);
        roomRecheckCooldown = RECHECK_INTERVAL_TICKS;
        return cachedRoom;
    }

    /**
     * Resets lockedStage on every call. A framed category that fits stage, dimension and biome
     * wins at once. Otherwise the call records a stage lock if one applies and falls back to
     * categories that need no icon.
     */
    public boolean hasAvailableCategory(ServerLevel level, MobCategoryRegistry registry, int stageIndex) {
        lockedStage = -1;
        Item frameIcon = getFrameIcon();
        MobCategory hintCategory = frameIcon != null ? registry.findByIcon(frameIcon) : null;

        if (hintCategory != null
                && hintCategory.isAvailableAt(stageIndex)
                && hintCategory.isAvailableIn(level.dimension().identifier())
                && hintCategory.isAvailableInBiome(level.getBiome(worldPosition))) {
            return true;
        }
        // Only a stage lock is recorded; a dimension or biome mismatch leaves lockedStage at -1.
        if (hintCategory != null && hintCategory.getMinStage() > stageIndex) {
            lockedStage = hintCategory.getMinStage();
        }
        return registry.getCategories().stream()
                .anyMatch(c -> !c.isRequireIcon()
                        && c.isAvailableAt(stageIndex)
                        && c.isAvailableIn(level.dimension().identifier())
                        && c.isAvailableInBiome(level.getBiome(worldPosition)));
    }

    /**
     * Selects candidates the same way hasAvailableCategory does, so the two agree on which
     * categories are eligible.
     */
    @Nullable private RoomMatch detectRoom(ServerLevel level, MobCategoryRegistry registry, int stageIndex) {
        net.minecraft.core.Direction facing = getBlockState().getValue(MobSpawnerBlock.FACING);
        net.minecraft.core.Direction back   = facing.getOpposite();

        BlockPos backStart = worldPosition.relative(back);

        Item frameIcon = getFrameIcon();
        MobCategory hintCategory = frameIcon != null ? registry.findByIcon(frameIcon) : null;

        List<MobCategory> toCheck;
        if (hintCategory != null
                && hintCategory.isAvailableAt(stageIndex)
                && hintCategory.isAvailableIn(level.dimension().identifier())
                && hintCategory.isAvailableInBiome(level.getBiome(worldPosition))) {
            // A usable framed category is the only one tried; if its room check fails, the method
            // returns null without trying the others.
            toCheck = List.of(hintCategory);
        } else {
            toCheck = registry.getCategories().stream()
                    .filter(c -> !c.isRequireIcon()
                            && c.isAvailableAt(stageIndex)
                            && c.isAvailableIn(level.dimension().identifier())
                            && c.isAvailableInBiome(level.getBiome(worldPosition)))
                    .toList();
        }

        // Categories are tried in registry order and the first matching room is returned.
        for (MobCategory cat : toCheck) {
            RoomMatch match = tryMatchRoom(level, cat, backStart);
            if (match != null) return match;
        }
        return null;
    }

    /**
     * The floor is looked for one and then two blocks below the position behind the spawner; the
     * first floor block found sets floorY.
     */
    @Nullable private RoomMatch tryMatchRoom(ServerLevel level, MobCategory category, BlockPos backStart) {
        int floorY = Integer.MIN_VALUE;
        for (int dy = -1; dy >= -2; dy--) {
            BlockPos candidate = backStart.offset(0, dy, 0);
            if (category.isFloorBlock(level.getBlockState(candidate).getBlock())) {
                floorY = candidate.getY();
                break;
            }
        }
        if (floorY == Integer.MIN_VALUE) return null;

        BlockPos startFloor = new BlockPos(backStart.getX(), floorY, backStart.getZ());

        // flood fill over connected floor blocks
        List<BlockPos> floorList = new ArrayList<>();
        Set<BlockPos>  visited   = new HashSet<>();
        Queue<BlockPos> queue    = new ArrayDeque<>();
        queue.add(startFloor);
        visited.add(startFloor);

        int startX = startFloor.getX(), startZ = startFloor.getZ();
        int minX = startX, maxX = startX, minZ = startZ, maxZ = startZ;

        // Breadth-first fill on one Y level; it stops when the queue empties or 81 floor blocks
        // are collected.
        while (!queue.isEmpty() && floorList.size() < MAX_FLOOR_BLOCKS) {
            BlockPos cur = queue.poll();
            // Non-floor positions are dequeued and skipped, so they bound the fill without being
            // expanded.
            if (!category.isFloorBlock(level.getBlockState(cur).getBlock())) continue;
            // Because boundary positions also count as visited, a large irregular area can end the
            // fill before 81 floor blocks are found.
            if (visited.size() > MAX_VISITED) break;

            floorList.add(cur);
            if (cur.getX() < minX) minX = cur.getX();
            if (cur.getX() > maxX) maxX = cur.getX();
            if (cur.getZ() < minZ) minZ = cur.getZ();
            if (cur.getZ() > maxZ) maxZ = cur.getZ();

            for (Direction dir : new Direction[]{
                    Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
                BlockPos next = cur.relative(dir);
                // Marking positions visited when they are queued stops the same position from
                // being queued twice.
                if (!visited.contains(next)) {
                    visited.add(next);
                    queue.add(next);
                }
            }
        }

        if (floorList.isEmpty()) return null;

        MobCategory.RoomRequirement req = category.getMinRoom();

        // Size is taken from the bounding box of the collected floor, so an L-shape counts as its
        // full rectangle; floor from x=10 to x=14 gives roomX 5.
        int roomX = maxX - minX + 1;
        int roomZ = maxZ - minZ + 1;
        if (roomX < req.x() || roomZ < req.z()) return null;

        // Counts the unbroken air above each floor block, up to six, and keeps the lowest; a zero
        // ends the loop early.
        int minAirHeight = Integer.MAX_VALUE;
        for (BlockPos fp : floorList) {
            int airH = 0;
            for (int h = 1; h <= MAX_HEIGHT_CHECK; h++) {
                if (!level.getBlockState(fp.offset(0, h, 0)).isAir()) break;
                airH = h;
            }
            minAirHeight = Math.min(minAirHeight, airH);
            if (minAirHeight == 0) break;
        }
        // Headroom must reach req.y() - 1; for example, req.y() = 3 needs at least 2 air blocks
        // over every floor block.
        if (minAirHeight < req.y() - 1) return null;

        // Averages the light one block above the first five floor blocks in fill order. Example:
        // 4,6,8,10,12 gives 8.0, which DARK rejects and BRIGHT accepts.
        if (category.getLight() != MobCategory.LightMode.ANY) {
            int lightSum = 0, count = 0;
            for (BlockPos fp : floorList) {
                lightSum += level.getMaxLocalRawBrightness(fp.offset(0, 1, 0));
                if (++count >= 5) break;
            }
            float avg = (float) lightSum / count;
            if (category.getLight() == MobCategory.LightMode.DARK && avg > 7.0f) return null;
            if (category.getLight() == MobCategory.LightMode.BRIGHT && avg < 8.0f) return null;
        }

        // height carries the lowest headroom found, and the floor list is stored as an immutable
        // copy.
        return new RoomMatch(category, floorY, minX, maxX, minZ, maxZ, minAirHeight, List.copyOf(floorList));
    }

    /**
     * Pops each non-empty slot's full stack as item drops at the given position.
     */
    public void dropFuelContents(Level level, BlockPos pos) {
        for (int i = 0; i < fuelInventory.size(); i++) {
            int amount = (int) fuelInventory.getAmountAsLong(i);
            if (amount > 0) {
                net.minecraft.world.level.block.Block.popResource(
                        level, pos, fuelInventory.getResource(i).toStack(amount));
            }
        }
    }

    /**
     * A floor block is a candidate only with two air blocks above it; one candidate is picked
     * uniformly at random, or null is returned when none fit.
     */
    @Nullable public BlockPos findSpawnPos(ServerLevel level, RoomMatch room) {
        List<BlockPos> candidates = new ArrayList<>();
        for (BlockPos fp : room.floorPositions()) {
            BlockPos above1 = fp.offset(0, 1, 0);
            BlockPos above2 = fp.offset(0, 2, 0);
            if (level.getBlockState(above1).isAir() && level.getBlockState(above2).isAir())
                candidates.add(above1);
        }
        if (candidates.isEmpty()) return null;
        return candidates.get(level.getRandom().nextInt(candidates.size()));
    }

    // save / load

    @Override protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Saves teamKey even when empty; ownerId is written only when set.
        out.putString("teamKey", teamKey);
        if (ownerId != null) out.putString("ownerId", ownerId.toString());
        out.putInt("cooldownTicks", cooldownTicks);
        fuelInventory.serialize(out.child("fuel"));
        energyStorage.serialize(out.child("energy"));
    }

    /**
     * Empties the registry entry under the old key first. It re-registers only on a server level
     * with a level already attached; otherwise onLoad does the registration.
     */
    @Override protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A spawner already in a level is moved from its old key to the loaded one.
        unregister(this);
        teamKey       = in.getStringOr("teamKey", "");
        if (level != null && !level.isClientSide()) register(this);
        String storedOwner = in.getStringOr("ownerId", "");
        if (!storedOwner.isEmpty()) {
            try { ownerId = java.util.UUID.fromString(storedOwner); }
            catch (IllegalArgumentException ignored) {}
        } else {
            // When no owner is stored, the text after "player:" (7 characters) in the team key is
            // parsed as a UUID. Unparsable text leaves ownerId unchanged.
            int marker = teamKey.indexOf("player:");
            if (marker >= 0) {
                try { ownerId = java.util.UUID.fromString(teamKey.substring(marker + 7)); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        cooldownTicks = in.getIntOr("cooldownTicks", 0);
        // Missing fuel or energy children load as empty rather than failing.
        fuelInventory.deserialize(in.childOrEmpty("fuel"));
        energyStorage.deserialize(in.childOrEmpty("energy"));
    }

    /**
     * Registers on a server level once the entity is loaded; setRemoved below undoes this.
     */
    @Override public void onLoad() { super.onLoad(); if (level != null && !level.isClientSide()) register(this); }
    @Override public void setRemoved() { super.setRemoved(); unregister(this); }

    /**
     * Result of a room scan: the matched category, floor level, bounding box, lowest headroom and
     * the collected floor positions.
     */
    public record RoomMatch(
            MobCategory category,
            int floorY,
            int minX, int maxX, int minZ, int maxZ,
            int height,
            List<BlockPos> floorPositions
    ) {}

}
