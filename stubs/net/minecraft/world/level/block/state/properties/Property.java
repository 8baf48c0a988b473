// Stand-in for Minecraft's Property: a named block-state property with its list of possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.StringRepresentable;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) {
        this.name = name;
        this.clazz = clazz;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return clazz; }

    public List<T> getPossibleValues() { return values; }

    public String getName(T value) {
        return value instanceof StringRepresentable s ? s.getSerializedName() : String.valueOf(value);
    }

    public Optional<T> getValue(String valueName) {
        return values.stream().filter(v -> getName(v).equals(valueName)).findFirst();
    }

    @Override public String toString() { return name; }
}
