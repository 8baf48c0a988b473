// Stand-in for brigadier's CommandDispatcher: a tree of literal/argument nodes that parses, runs and completes typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        ParseResults<S> results = new ParseResults<>(new CommandContext<>(source, input), reader);
        int[] furthest = {0};
        if (!walk(root, reader, results, furthest)) {
            reader.setCursor(furthest[0]);
            if (results.error == null) {
                results.error = new CommandSyntaxException("Unknown or incomplete command, see below for error", input, furthest[0]);
            }
        }
        return results;
    }

    /** Parses the rest of the line below node; true once it ends on a node with a command. */
    private boolean walk(CommandNode<S> node, StringReader reader, ParseResults<S> results, int[] furthest) {
        int start = reader.getCursor();
        CommandNode<S> literal = node.getChild(reader.peekWord());
        List<CommandNode<S>> candidates = literal != null && literal.getType() == null ? List.of(literal)
                : node.getChildren().stream().filter(c -> c.getType() != null).toList();
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(results.getContext().getSource())) continue;
            reader.setCursor(start);
            if (child.getType() == null) {
                reader.readWord();
            } else {
                try {
                    results.getContext().putArgument(child.getName(), child.getType().parse(reader));
                } catch (CommandSyntaxException e) {
                    // Only the first failing argument's error is kept, and parse stores it for
                    // execute to throw; Brigadier's ParseResults instead keeps one exception per
                    // failed node in a map.
                    if (results.error == null) results.error = e;
                    continue;
                }
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    results.getContext().setCommand(child.getCommand());
                    return true;
                }
            } else if (reader.peek() == ' ') {
                reader.skip();
                if (walk(child, reader, results, furthest)) return true;
            }
            furthest[0] = Math.max(furthest[0], reader.getCursor());
            if (child.getType() != null) results.getContext().removeArgument(child.getName());
        }
        furthest[0] = Math.max(furthest[0], start);
        return false;
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error != null) throw parse.error;
        CommandContext<S> context = parse.getContext();
        return context.getCommand().run(context);
    }

    /** Completions for the line's last word: the matching literals and each argument's own suggestions below it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.getReader().getString();
        SuggestionsBuilder builder = new SuggestionsBuilder(input, input.lastIndexOf(' ') + 1);
        S source = parse.getContext().getSource();
        for (CommandNode<S> node : reach(root, new StringReader(input.substring(0, builder.getStart())), source)) {
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                // Literal completions here match case-sensitively; Brigadier's literal nodes
                // compare the lowercased literal with the lowercased remaining text.
                if (child.getType() == null && child.getName().startsWith(builder.getRemaining())) builder.suggest(child.getName());
                // Only a custom suggestion provider is consulted; a Brigadier argument node
                // without one falls back to its ArgumentType's own suggestions.
                if (child.getCustomSuggestions() != null) child.getCustomSuggestions().getSuggestions(parse.getContext(), builder);
            }
        }
        return builder.buildFuture();
    }

    /** The nodes that the words of reader (each ending in a space) lead to below node. */
    private List<CommandNode<S>> reach(CommandNode<S> node, StringReader reader, S source) {
        if (!reader.canRead()) return List.of(node);
        List<CommandNode<S>> reached = new ArrayList<>();
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            if (child.getType() == null) {
                if (!reader.readWord().equals(child.getName())) continue;
            } else {
                try {
                    child.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    continue;
                }
            }
            if (reader.canRead() && reader.peek() == ' ') {
                reader.skip();
                reached.addAll(reach(child, reader, source));
            }
        }
        return reached;
    }
}
