// Stand-in for Minecraft's SharedSuggestionProvider: suggests ids matching what was typed so far.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.Identifier;

public interface SharedSuggestionProvider {
    /** Ids whose full text, or (for minecraft:) bare path, starts with the typed text. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<Identifier> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining();
        for (Identifier id : ids) {
            if (id.toString().startsWith(typed)
                    || id.getNamespace().equals("minecraft") && id.getPath().startsWith(typed)) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }
}
