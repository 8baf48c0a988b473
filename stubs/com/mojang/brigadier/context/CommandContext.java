// Stand-in for brigadier's CommandContext: the source, the typed line and the parsed arguments of one run.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new HashMap<>();
    private Command<S> command;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() { return source; }

    public Command<S> getCommand() { return command; }

    public void setCommand(Command<S> command) { this.command = command; }

    public void putArgument(String name, Object value) { arguments.put(name, value); }

    public void removeArgument(String name) { arguments.remove(name); }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // A value of the wrong type throws ClassCastException here; brigadier throws
        // IllegalArgumentException and also accepts primitive classes.
        return clazz.cast(v);
    }
}
