// Stand-in for Minecraft's ValueInput: named values read back from a JSON object (a save file's node).
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class ValueInput {
    private final JsonObject json;

    public ValueInput(JsonObject json) {
        this.json = json;
    }

    private JsonElement prim(String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonPrimitive() ? e : null;
    }

    public String getStringOr(String key, String fallback) {
        JsonElement e = prim(key);
        return e == null ? fallback : e.getAsString();
    }

    public int getIntOr(String key, int fallback) {
        JsonElement e = prim(key);
        // A primitive that is not a number throws here, whereas Minecraft's tag-backed input
        // returns the fallback when a key holds a value of the wrong type.
        return e == null ? fallback : e.getAsInt();
    }

    public long getLongOr(String key, long fallback) {
        JsonElement e = prim(key);
        return e == null ? fallback : e.getAsLong();
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        JsonElement e = prim(key);
        return e == null ? fallback : e.getAsBoolean();
    }

    public Optional<int[]> getIntArray(String key) {
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonArray()) return Optional.empty();
        JsonArray a = e.getAsJsonArray();
        int[] out = new int[a.size()];
        for (int i = 0; i < out.length; i++) out[i] = a.get(i).getAsInt();
        return Optional.of(out);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement e = json.get(key);
        return e == null ? Optional.empty() : codec.parse(JsonOps.INSTANCE, e).result();
    }

    public Optional<ValueInput> child(String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonObject() ? Optional.of(new ValueInput(e.getAsJsonObject())) : Optional.empty();
    }

    public ValueInput childOrEmpty(String key) { return child(key).orElseGet(() -> new ValueInput(new JsonObject())); }

    /** The list's entries that decode; ones that fail to decode are skipped. */
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        List<T> out = new ArrayList<>();
        JsonElement e = json.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) codec.parse(JsonOps.INSTANCE, item).result().ifPresent(out::add);
        }
        return new TypedInputList<>(out);
    }

    public static class TypedInputList<T> implements Iterable<T> {
        private final List<T> values;

        TypedInputList(List<T> values) {
            this.values = values;
        }

        public Stream<T> stream() { return values.stream(); }

        @Override public Iterator<T> iterator() { return values.iterator(); }
    }
}
