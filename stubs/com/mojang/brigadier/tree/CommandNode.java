// Stand-in for brigadier's command tree node: a literal (no type) or a typed argument, with requirement and command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final SuggestionProvider<S> customSuggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
                       SuggestionProvider<S> customSuggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.customSuggestions = customSuggestions;
    }

    public String getName() { return name; }

    /** The argument type, or null for a literal. */
    public ArgumentType<?> getType() { return type; }

    public boolean canUse(S source) { return requirement.test(source); }

    public Command<S> getCommand() { return command; }

    public SuggestionProvider<S> getCustomSuggestions() { return customSuggestions; }

    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    public CommandNode<S> getChild(String name) { return children.get(name); }

    /**
     * A child with the same name replaces the old one here; brigadier merges the new node's
     * children and command into the old one.
     */
    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }
}
