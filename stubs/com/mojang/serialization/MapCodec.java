// Stand-in for DataFixerUpper's MapCodec: reads and writes some fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract A fromJson(JsonObject json);

    public abstract void toJson(A value, JsonObject out);

    public static <A> MapCodec<A> of(Function<JsonObject, A> read, BiConsumer<A, JsonObject> write) {
        return new MapCodec<>() {
            @Override public A fromJson(JsonObject json) { return read.apply(json); }

            @Override public void toJson(A value, JsonObject out) { write.accept(value, out); }
        };
    }

    public static <A> MapCodec<A> unit(A value) { return of(o -> value, (v, o) -> {}); }

    public Codec<A> codec() {
        return Codec.of(j -> fromJson(j.getAsJsonObject()), v -> {
            JsonObject o = new JsonObject();
            toJson(v, o);
            return o;
        });
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }
}
