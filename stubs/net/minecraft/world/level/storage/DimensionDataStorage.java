// Stand-in for Minecraft's DimensionDataStorage: SavedData kept in memory, written as <dir>/<ns>/<path>.json.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dir;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    private Path file(SavedDataType<?> type) {
        // Saved data goes to a JSON file per type here; Minecraft writes saved data as NBT .dat
        // files.
        return dir.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }

    /** The loaded data of this type: read from its file on first use, else made fresh. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> {
            Path f = file(type);
            if (!Files.isRegularFile(f)) return type.constructor().get();
            try {
                JsonElement json = JsonParser.parseString(Files.readString(f));
                return type.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every dirty SavedData through its codec. */
    public void save() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            write(type, data);
            data.setDirty(false);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        JsonElement json = type.codec().encodeStart(JsonOps.INSTANCE, (T) data).getOrThrow();
        try {
            Path f = file(type);
            Files.createDirectories(f.getParent());
            Files.writeString(f, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
