// Stand-in for Minecraft's IntegerProperty: a block-state property over min..max.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer> {
    /**
     * Unlike vanilla, a negative min or a max not above min is accepted.
     */
    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class, IntStream.rangeClosed(min, max).boxed().toList());
    }

    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }
}
