// Stand-in for Minecraft's Level: one dimension's blocks, block entities and entities, kept in maps (absent block = air).
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final int minY;
    private final int height;
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final RandomSource random = RandomSource.create();
    protected long gameTime;
    /** Sounds played in this level and level events (id, pos, data), in order, for runs and tests to read. */
    public final List<Sound> sounds = new ArrayList<>();
    public final List<LevelEvent> levelEvents = new ArrayList<>();

    public record Sound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public record LevelEvent(int type, BlockPos pos, int data) {}

    protected record ScheduledTick(BlockPos pos, Block block, long due) {}

    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final ArrayDeque<Runnable> neighborUpdates = new ArrayDeque<>();
    private boolean updatingNeighbors;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int height) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.minY = minY;
        this.height = height;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    @Override public int getMinY() { return minY; }

    public RandomSource getRandom() { return random; }

    public long getGameTime() { return gameTime; }

    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }

    @Nullable public MinecraftServer getServer() { return null; }

    public FuelValues fuelValues() { return FuelValues.VANILLA; }

    public Scoreboard getScoreboard() { return getServer().getScoreboard(); }

    public abstract Holder<Biome> getBiome(BlockPos pos);

    // ── blocks ──────────────────────────────────────────────────────────────

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** What the block entity at pos offers for the capability on side, as RegisterCapabilitiesEvent registered it; null if nothing. */
    @Nullable
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, @Nullable C side) {
        return net.neoforged.neoforge.capabilities.CapabilityLookup.find(this, capability, pos, side);
    }

    /** The block entities of this level (for the integrated client's view). */
    public Collection<BlockEntity> getBlockEntities() { return Collections.unmodifiableCollection(blockEntities.values()); }

    /** Stores the state; a changed block drops its old block entity, gets a new one if it is an EntityBlock, runs onPlace and (flag 1) tells the 6 neighbours. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        long k = pos.asLong();
        BlockPos p = BlockPos.of(k);
        BlockState old = getBlockState(p);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(k); else blocks.put(k, state);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity oldBe = blockEntities.remove(k);
            if (oldBe != null) oldBe.setRemoved();
            if (this instanceof ServerLevel sl && !old.isAir()) old.affectNeighborsAfterRemoval(sl, p, false);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(p, state);
                if (be != null) setBlockEntity(be);
            }
        } else if (getBlockEntity(p) != null) {
            getBlockEntity(p).setBlockState(state);
        }
        state.onPlace(this, p, old, false);
        // Only bit 1 is read; Minecraft also sends the change to clients (2) and updates neighbour
        // shapes.
        if ((flags & 1) != 0) updateNeighborsAt(p, state.getBlock());
        return true;
    }

    /** Puts a block entity into the level at its own position and lets it load. */
    public void setBlockEntity(BlockEntity be) {
        BlockEntity old = blockEntities.put(be.getBlockPos().asLong(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.onLoad();
    }

    /** The block at pos gets its tick() after delay game ticks if it is still there (run by the server level's tick). */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay));
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always leaves air and ignores movedByPiston; Minecraft leaves the block's fluid and
        // passes the piston flag on.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Updates raised while one runs wait in the queue until it ends, so a block that reacts is never re-entered. */
    private void updateNeighborsAt(BlockPos pos, Block changed) {
        // Order follows Direction.values(); Minecraft updates west, east, down, up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            neighborUpdates.add(() -> getBlockState(n).handleNeighborChanged(this, n, changed, pos, false));
        }
        if (updatingNeighbors) return;
        updatingNeighbors = true;
        try {
            while (!neighborUpdates.isEmpty()) neighborUpdates.poll().run();
        } finally {
            updatingNeighbors = false;
        }
    }

    /** Tells the 4 horizontal neighbours that the analog output (comparator signal) of the block at pos changed. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // Every neighbour is told; Minecraft tells only comparators, also one block past a solid
        // neighbour.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, block, pos, false);
        }
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            // Power conducted through solid blocks is not counted here, unlike Minecraft.
            if (getBlockState(n).getSignal(this, n, d) > 0) return true;
        }
        return false;
    }

    /** 15 under open sky; otherwise the brightest block light within 7 blocks, less its distance. */
    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        boolean open = true;
        for (int y = pos.getY() + 1; y < minY + height && open; y++) {
            open = getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir();
        }
        if (open) return 15;
        // Light here passes through any block; in Minecraft opaque blocks stop it.
        int best = 0;
        for (int dx = -7; dx <= 7; dx++)
            for (int dy = -7; dy <= 7; dy++)
                for (int dz = -7; dz <= 7; dz++) {
                    int dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (dist > 7) continue;
                    int light = getBlockState(pos.offset(dx, dy, dz)).getLightEmission() - dist;
                    if (light > best) best = light;
                }
        return best;
    }

    // ── entities ────────────────────────────────────────────────────────────

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** A snapshot of every entity, so callers may add or discard while iterating. */
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    // ── sounds and events (recorded) ────────────────────────────────────────

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        sounds.add(new Sound(x, y, z, sound, source, volume, pitch));
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvents.add(new LevelEvent(type, pos, data));
    }
}
