// Stand-in for Minecraft's IdentifierArgument: a namespace:path id typed as one word.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.resources.Identifier;

public class IdentifierArgument implements ArgumentType<Identifier> {
    public static IdentifierArgument id() { return new IdentifierArgument(); }

    public static Identifier getId(CommandContext<?> context, String name) {
        return context.getArgument(name, Identifier.class);
    }

    /**
     * Minecraft's argument throws its own translatable invalid-id error; this one throws with a
     * plain English message.
     */
    @Override public Identifier parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        Identifier id = word.isEmpty() ? null : Identifier.tryParse(word);
        if (id == null) throw new CommandSyntaxException("Invalid identifier '" + word + "'", reader.getString(), start);
        return id;
    }
}
