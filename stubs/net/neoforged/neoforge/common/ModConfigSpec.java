// Stand-in for NeoForge's ModConfigSpec: named config values that start at their defaults and can be set.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    ModConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }

    /** Host entry: sets the value at path from its text, as the config file would (read as the value's type); false if no value has that path. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean set(String path, String text) {
        ConfigValue value = values.get(path);
        if (value == null) return false;
        Object now = value.get();
        value.set(now instanceof Boolean ? (Object) Boolean.parseBoolean(text) : now instanceof Integer ? (Object) Integer.parseInt(text)
                : now instanceof Double ? (Object) Double.parseDouble(text) : now instanceof Enum<?> e ? Enum.valueOf(e.getDeclaringClass(), text.toUpperCase(Locale.ROOT))
                : now instanceof List ? List.of(text.split(",")) : text);
        return true;
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> comment = new ArrayList<>();

        public Builder comment(String... lines) {
            comment.addAll(List.of(lines));
            return this;
        }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            value.comment = List.copyOf(comment);
            comment.clear();
            values.put(path, value);
            return value;
        }

        public BooleanValue define(String path, boolean def) { return add(path, new BooleanValue(def)); }

        public <T> ConfigValue<T> define(String path, T def) { return add(path, new ConfigValue<>(def)); }

        /**
         * Both defineInRange overloads ignore min and max, so any number is kept; NeoForge
         * corrects values outside the range.
         */
        public IntValue defineInRange(String path, int def, int min, int max) { return add(path, new IntValue(def)); }

        public DoubleValue defineInRange(String path, double def, double min, double max) { return add(path, new DoubleValue(def)); }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E def) { return add(path, new EnumValue<>(def)); }

        /**
         * elementValidator is ignored, so any elements are kept; NeoForge checks each element with
         * it.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> def,
                Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<>(def));
        }

        public ModConfigSpec build() { return new ModConfigSpec(new LinkedHashMap<>(values)); }
    }

    public static class ConfigValue<T> {
        List<String> comment = List.of();
        private T value;

        ConfigValue(T def) { this.value = def; }

        /**
         * Gives the default until set; NeoForge's get throws before the config is loaded.
         */
        public T get() { return value; }

        public void set(T v) { value = v; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean def) { super(def); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int def) { super(def); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double def) { super(def); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E def) { super(def); }
    }
}
