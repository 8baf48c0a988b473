// Stand-in for Minecraft's MinecraftServer: the levels (vanilla three plus the data packs' dimension files), players, teams, data reload, tick loop and save.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldDir;
    private final List<Path> dataPacks;
    /** The scoreboard's teams and their members, saved as scoreboard.json in the world folder. */
    private static final Codec<Map<String, List<String>>> TEAMS = Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf());
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ReloadableServerRegistries reloadableRegistries = new ReloadableServerRegistries();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private Commands commands = new Commands();
    private CommandSourceStack console;
    /**
     * Always NORMAL here; the game reads the difficulty from the world settings.
     */
    private final Difficulty difficulty = Difficulty.NORMAL;

    /** worldDir: where saves go; dataPacks: pack roots (folders holding data/), lowest priority first. */
    public MinecraftServer(Path worldDir, List<Path> dataPacks) {
        this.worldDir = worldDir;
        this.dataPacks = List.copyOf(dataPacks);
    }

    /** Creates the levels, loads the data packs (reload listeners, loot, advancements, commands) and becomes the current server. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        ResourceManager data = new ResourceManager(dataPacks, "data");
        // Biomes named by the data packs' worldgen/biome files join the vanilla ones.
        data.listResources("worldgen/biome", id -> id.getPath().endsWith(".json")).keySet().forEach(file -> {
            Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(), strip(file.getPath(), "worldgen/biome/"));
            if (!BuiltInRegistries.BIOME.containsKey(id)) BuiltInRegistries.BIOME.register(id, new Biome());
        });
        addLevel(Level.OVERWORLD, vanilla(Biomes.PLAINS, "overworld"));
        addLevel(Level.NETHER, vanilla(Biomes.NETHER_WASTES, "nether"));
        addLevel(Level.END, vanilla(Biomes.THE_END, "end"));
        data.listResources("dimension", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(), strip(file.getPath(), "dimension/"));
            try (Reader r = res.openAsReader()) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                ChunkGenerator generator = ChunkGenerator.CODEC.parse(JsonOps.INSTANCE, json.get("generator")).getOrThrow();
                addLevel(ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, id), generator);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        console = new CommandSourceStack(this, overworld(), null, 4);
        reloadResources();
        // The teams saved by saveAll, before the levels load.
        try {
            // The teams live in scoreboard.json here; the game keeps the scoreboard in
            // data/scoreboard.dat.
            Path teams = worldDir.resolve("scoreboard.json");
            if (Files.isRegularFile(teams)) TEAMS.parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(teams))).getOrThrow()
                    .forEach((name, players) -> {
                        var team = scoreboard.addPlayerTeam(name);
                        players.forEach(player -> scoreboard.addPlayerToTeam(player, team));
                    });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ServerLevel level : levels.values()) level.load();
    }

    private static String strip(String path, String dir) {
        return path.substring(dir.length(), path.length() - ".json".length());
    }

    private static ChunkGenerator vanilla(ResourceKey<Biome> biome, String settings) {
        return new NoiseBasedChunkGenerator(new FixedBiomeSource(BuiltInRegistries.BIOME.getOrThrow(biome)),
                NoiseGeneratorSettings.preset(settings));
    }

    private void addLevel(ResourceKey<Level> key, ChunkGenerator generator) {
        Identifier id = key.identifier();
        // Nether and End also go under dimensions/ here; the game keeps them in DIM-1 and DIM1.
        Path dir = key == Level.OVERWORLD ? worldDir : worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
        levels.put(key, new ServerLevel(this, key, generator, dir));
    }

    /** (Re)loads the data packs (tags, loot tables, advancements, the mods' reload listeners), then rebuilds the commands. */
    public void reloadResources() {
        ModLoader.reloadData(this);
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /** One tick: every level, then ServerTickEvent.Post, then the tasks queued with execute() before this point. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tick();
        // Only Post is posted; NeoForge also posts ServerTickEvent.Pre before the levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
    }

    public void runTicks(int n) {
        for (int i = 0; i < n; i++) tickServer();
    }

    /**
     * The task is always queued until the end of a tick; the game runs it at once when called on
     * the server thread.
     */
    public void execute(Runnable task) { tasks.add(task); }

    /** Writes the online players, the teams, every level (blocks, block entities, entities) and its saved data under the world folder. */
    public void saveAll() {
        playerList.saveAll();
        Map<String, List<String>> teams = new LinkedHashMap<>();
        scoreboard.getPlayerTeams().forEach(team -> teams.put(team.getName(), List.copyOf(team.getPlayers())));
        try {
            Files.createDirectories(worldDir);
            Files.writeString(worldDir.resolve("scoreboard.json"), TEAMS.encodeStart(JsonOps.INSTANCE, teams).getOrThrow().toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ServerLevel level : levels.values()) level.save();
    }

    public void stop() {
        playerList.saveAll();
        for (var player : List.copyOf(playerList.getPlayers())) playerList.logout(player);
        saveAll();
        // The levels unload: their block entities are removed, as when their chunks unload.
        for (ServerLevel level : levels.values()) level.getBlockEntities().forEach(be -> be.setRemoved());
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** The world folder the levels and player data are saved in. */
    public Path getWorldPath() { return worldDir; }

    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public PlayerList getPlayerList() { return playerList; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public Difficulty getDifficulty() { return difficulty; }

    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }

    public ReloadableServerRegistries reloadableRegistries() { return reloadableRegistries; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public Commands getCommands() { return commands; }

    /** The console as a command source (permission level 4); its output lines collect in consoleLines. */
    public CommandSourceStack createCommandSourceStack() { return console; }
}
