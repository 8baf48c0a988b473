// Stand-in for Minecraft's StateDefinition: every state of an owner, one per combination of its properties.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(O owner) { this.owner = owner; }

    public S any() { return states.values().iterator().next(); }

    public Property<?> getProperty(String name) { return properties.get(name); }

    /** The state holding exactly these property values (null if there is none). */
    public S getState(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> props = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... ps) {
            for (Property<?> p : ps) {
                if (props.stream().anyMatch(q -> q.getName().equals(p.getName())))
                    throw new IllegalArgumentException("Duplicate property " + p.getName() + " on " + owner);
                props.add(p);
            }
            return this;
        }

        /**
         * Properties keep their add order here, and no name-pattern or value-count check is made.
         * Vanilla sorts properties by name, which also decides which state any() returns.
         */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            StateDefinition<O, S> def = new StateDefinition<>(owner);
            List<Map<Property<?>, Comparable<?>>> combos = List.of(Map.of());
            for (Property<?> p : props) {
                def.properties.put(p.getName(), p);
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> m : combos) {
                    for (Comparable<?> v : p.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> n = new LinkedHashMap<>(m);
                        n.put(p, v);
                        next.add(n);
                    }
                }
                combos = next;
            }
            for (Map<Property<?>, Comparable<?>> m : combos) def.states.put(m, factory.apply(owner, m));
            return def;
        }
    }
}
