// Stand-in for brigadier's IntegerArgumentType: a whole number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // This stub reads the whole word, so 5abc is an invalid integer; Brigadier's reader stops
        // at the first non-number character and leaves the rest.
        String word = reader.readWord();
        String error;
        try {
            int v = Integer.parseInt(word);
            if (v >= minimum && v <= maximum) return v;
            error = v < minimum ? "Integer must not be less than " + minimum + ", found " + v
                    : "Integer must not be more than " + maximum + ", found " + v;
        } catch (NumberFormatException e) {
            error = word.isEmpty() ? "Expected integer" : "Invalid integer '" + word + "'";
        }
        throw new CommandSyntaxException(error, reader.getString(), start);
    }
}
