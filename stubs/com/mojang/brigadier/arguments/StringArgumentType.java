// Stand-in for brigadier's StringArgumentType: a single word of letters, digits and _-.+
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType WORD = new StringArgumentType();

    public static StringArgumentType word() { return WORD; }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        // An empty word throws here, while brigadier's word() returns it as an empty string.
        if (word.isEmpty() || !word.chars().allMatch(c -> Character.isLetterOrDigit(c) && c < 128 || "_-.+".indexOf(c) >= 0)) {
            throw new CommandSyntaxException(word.isEmpty() ? "Expected string" : "Invalid word '" + word + "'",
                    reader.getString(), start);
        }
        return word;
    }
}
