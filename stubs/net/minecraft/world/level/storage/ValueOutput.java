// Stand-in for Minecraft's ValueOutput: named values written into a JSON object (a save file's node).
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

public class ValueOutput {
    private final JsonObject json;

    public ValueOutput(JsonObject json) {
        this.json = json;
    }

    public void putString(String key, String value) { json.addProperty(key, value); }

    public void putInt(String key, int value) { json.addProperty(key, value); }

    public void putLong(String key, long value) { json.addProperty(key, value); }

    public void putBoolean(String key, boolean value) { json.addProperty(key, value); }

    public void putIntArray(String key, int[] values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        json.add(key, a);
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        // An encode failure throws here; Minecraft's tag-backed output reports the problem and
        // leaves the key unset.
        json.add(key, codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow());
    }

    public ValueOutput child(String key) {
        JsonObject o = new JsonObject();
        json.add(key, o);
        return new ValueOutput(o);
    }

    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        JsonArray a = new JsonArray();
        json.add(key, a);
        return new TypedOutputList<>(a, codec);
    }

    public static class TypedOutputList<T> {
        private final JsonArray array;
        private final Codec<T> codec;

        TypedOutputList(JsonArray array, Codec<T> codec) {
            this.array = array;
            this.codec = codec;
        }

        public void add(T value) {
            JsonElement e = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
            array.add(e);
        }
    }
}
