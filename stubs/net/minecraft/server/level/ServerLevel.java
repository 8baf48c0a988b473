// Stand-in for Minecraft's ServerLevel: a server dimension; ticks its block entities, entities and scheduled block ticks, and records particles.
package net.minecraft.server.level;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();
    private final DimensionDataStorage dataStorage;
    private final Path dir;
    /** Particles sent from this level, in order. */
    public final List<Particles> particles = new ArrayList<>();
    private int clearWeatherTime;
    private int rainTime;
    private boolean raining;
    private boolean thundering;

    public record Particles(ParticleOptions type, double x, double y, double z, int count,
                            double dx, double dy, double dz, double speed) {}

    /** dir: this dimension's save folder (level.json plus data/ for saved data). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, Path dir) {
        super(dimension, false, generator.getMinY(), generator.getGenDepth());
        this.server = server;
        this.generator = generator;
        this.dir = dir;
        this.dataStorage = new DimensionDataStorage(dir.resolve("data"));
    }

    @Override public MinecraftServer getServer() { return server; }

    public ChunkGenerator getGenerator() { return generator; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** The biome the dimension's chunk generator places at pos (biome sources work in 4x4x4 quarts). */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // Minecraft reads the biome stored in the chunk through its zoomed, seed-jittered biome
        // lookup; this stub asks the generator's biome source directly at the exact quart, so x=17
        // gives quart 4.
        return generator.getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2, randomState.sampler());
    }

    /**
     * Only the server difficulty goes in here; Minecraft also weighs the chunk's inhabited time,
     * the day time and the moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(server.getDifficulty()); }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    void removeEntity(Entity e) { entities.remove(e); }

    /** One game tick: block entity tickers, then entities (removed ones dropped), then due block ticks and weather. */
    public void tick() {
        gameTime++;
        // The order differs from Minecraft, which runs weather and due block ticks before entities
        // and ticks block entities last.
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock eb) tickBlockEntity(eb, state, be);
        }
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
        for (ScheduledTick t : List.copyOf(scheduledTicks)) {
            if (t.due() > gameTime) continue;
            scheduledTicks.remove(t);
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
        // Unlike Minecraft, no new weather is rolled when a timer runs out: clear time just counts
        // down, and rain and thunder stop together when rainTime reaches zero.
        if (clearWeatherTime > 0) clearWeatherTime--;
        else if (rainTime > 0 && --rainTime == 0) raining = thundering = false;
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    /** Records the particles (what clients would be sent); returns how many players are in the level to see them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Minecraft sends a packet only to players near the point and returns how many got it;
        // this stub counts every player in the level, however far away.
        particles.add(new Particles(type, x, y, z, count, dx, dy, dz, speed));
        return players().size();
    }

    /** As the weather command sets it: clear for clearTime ticks, or rain (and thunder) for weatherTime ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public boolean isRaining() { return raining; }

    public boolean isThundering() { return thundering; }

    // ── save and load: level.json holds the blocks (with block entity data) and the non-player entities ──

    public void save() {
        JsonArray blockList = new JsonArray();
        blocks.forEach((k, state) -> {
            JsonObject b = new JsonObject();
            BlockPos pos = BlockPos.of(k);
            b.addProperty("pos", pos.getX() + "," + pos.getY() + "," + pos.getZ());
            b.addProperty("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            JsonObject props = new JsonObject();
            state.getValues().forEach((p, v) -> props.addProperty(p.getName(), valueName(p, v)));
            b.add("properties", props);
            BlockEntity be = blockEntities.get(k);
            if (be != null) {
                JsonObject data = new JsonObject();
                be.saveCustomOnly(new ValueOutput(data));
                b.add("block_entity", data);
            }
            blockList.add(b);
        });
        JsonArray entityList = new JsonArray();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer || e.isRemoved()) continue;
            JsonObject data = new JsonObject();
            data.addProperty("id", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
            e.saveWithoutId(new ValueOutput(data));
            entityList.add(data);
        }
        JsonObject root = new JsonObject();
        root.addProperty("game_time", gameTime);
        root.add("blocks", blockList);
        root.add("entities", entityList);
        try {
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("level.json"), root.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataStorage.save();
    }

    /** Reads level.json back without running any block hooks; block entities are loaded, then placed (onLoad). */
    public void load() {
        Path f = dir.resolve("level.json");
        if (!Files.isRegularFile(f)) return;
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        gameTime = root.get("game_time").getAsLong();
        for (JsonElement el : root.getAsJsonArray("blocks")) {
            JsonObject b = el.getAsJsonObject();
            String[] xyz = b.get("pos").getAsString().split(",");
            BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(b.get("block").getAsString()));
            if (block == null) continue;
            BlockState state = block.defaultBlockState();
            for (var p : b.getAsJsonObject("properties").entrySet()) {
                Property<?> property = block.getStateDefinition().getProperty(p.getKey());
                if (property != null) state = withValue(state, property, p.getValue().getAsString());
            }
            blocks.put(pos.asLong(), state);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(pos, state);
                if (be == null) continue;
                if (b.has("block_entity")) be.loadCustomOnly(new ValueInput(b.getAsJsonObject("block_entity")));
                setBlockEntity(be);
            }
        }
        for (JsonElement el : root.getAsJsonArray("entities")) {
            JsonObject json = el.getAsJsonObject();
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(json.get("id").getAsString()));
            Entity e = type == null ? null : type.create(this, EntitySpawnReason.LOAD);
            if (e == null) continue;
            e.load(new ValueInput(json));
            entities.add(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> p, Comparable<?> v) { return p.getName((T) v); }

    private static <T extends Comparable<T>> BlockState withValue(BlockState s, Property<T> p, String name) {
        return p.getValue(name).map(v -> s.setValue(p, v)).orElse(s);
    }
}
