// Stand-in for DataFixerUpper's Codec: turns values into JSON and back; a bad input throws, parse reports it.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    A fromJson(JsonElement json);

    JsonElement toJson(A value);

    Codec<Integer> INT = of(j -> number(j).getAsInt(), JsonPrimitive::new);
    Codec<Long> LONG = of(j -> number(j).getAsLong(), JsonPrimitive::new);
    Codec<Float> FLOAT = of(j -> number(j).getAsFloat(), JsonPrimitive::new);
    Codec<Double> DOUBLE = of(j -> number(j).getAsDouble(), JsonPrimitive::new);
    Codec<String> STRING = of(j -> {
        if (j instanceof JsonPrimitive p && p.isString()) return p.getAsString();
        throw new IllegalArgumentException("Not a string: " + j);
    }, JsonPrimitive::new);
    Codec<Boolean> BOOL = of(j -> {
        if (j instanceof JsonPrimitive p && p.isBoolean()) return p.getAsBoolean();
        throw new IllegalArgumentException("Not a boolean: " + j);
    }, JsonPrimitive::new);

    static <A> Codec<A> of(Function<JsonElement, A> read, Function<A, JsonElement> write) {
        return new Codec<>() {
            @Override public A fromJson(JsonElement json) { return read.apply(json); }

            @Override public JsonElement toJson(A value) { return write.apply(value); }
        };
    }

    private static JsonPrimitive number(JsonElement j) {
        if (j instanceof JsonPrimitive p && p.isNumber()) return p;
        throw new IllegalArgumentException("Not a number: " + j);
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.xmap(v -> {
            if (v < min || v > max) throw new IllegalArgumentException("Value " + v + " outside of range [" + min + ":" + max + "]");
            return v;
        }, v -> v);
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(j -> {
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : j.getAsJsonObject().entrySet()) {
                out.put(keys.fromJson(new JsonPrimitive(e.getKey())), values.fromJson(e.getValue()));
            }
            return out;
        }, m -> {
            JsonObject o = new JsonObject();
            m.forEach((k, v) -> o.add(keys.toJson(k).getAsString(), values.toJson(v)));
            return o;
        });
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(fromJson(ops.toJson(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJson(toJson(value)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    default Codec<List<A>> listOf() {
        return of(j -> {
            List<A> out = new ArrayList<>();
            for (JsonElement e : j.getAsJsonArray()) out.add(fromJson(e));
            return out;
        }, list -> {
            JsonArray a = new JsonArray();
            for (A v : list) a.add(toJson(v));
            return a;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(j -> to.apply(fromJson(j)), v -> toJson(from.apply(v)));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(o -> {
            JsonElement e = o.get(name);
            if (e == null) throw new IllegalArgumentException("No key " + name + " in " + o);
            return fromJson(e);
        }, (v, o) -> o.add(name, toJson(v)));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // This always writes the field; DataFixerUpper leaves it out when the value equals the
        // default.
        return MapCodec.of(o -> o.has(name) ? fromJson(o.get(name)) : defaultValue, (v, o) -> o.add(name, toJson(v)));
    }

    /** A JSON object whose typeKey field (read by this codec) picks the map codec of the rest. */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return of(j -> {
            JsonObject o = j.getAsJsonObject();
            JsonElement t = o.get(typeKey);
            if (t == null) throw new IllegalArgumentException("No key " + typeKey + " in " + o);
            MapCodec<? extends E> c = codec.apply(fromJson(t));
            if (c == null) throw new IllegalArgumentException("Unknown " + typeKey + " " + t);
            return c.fromJson(o);
        }, e -> {
            A t = type.apply(e);
            JsonObject o = new JsonObject();
            o.add(typeKey, toJson(t));
            ((MapCodec<E>) codec.apply(t)).toJson(e, o);
            return o;
        });
    }
}
