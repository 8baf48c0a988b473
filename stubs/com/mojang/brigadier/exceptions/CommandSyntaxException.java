// Stand-in for brigadier's CommandSyntaxException: why a typed line cannot run, with where it went wrong.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** The line up to where it went wrong, marked "<--[HERE]". */
    public String getContext() {
        // Brigadier shows only ten.
        return input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
