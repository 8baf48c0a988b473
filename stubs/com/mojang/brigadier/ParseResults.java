// Stand-in for brigadier's ParseResults: a parsed line, its context (source, arguments, command) and any error.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    /**
     * Brigadier keeps one exception per node, not one field.
     */
    CommandSyntaxException error;

    ParseResults(CommandContext<S> context, StringReader reader) {
        this.context = context;
        this.reader = reader;
    }

    public CommandContext<S> getContext() { return context; }

    public StringReader getReader() { return reader; }
}
