// Stand-in for brigadier's Suggestions: the completions offered for the text after a start position.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(int start, List<String> list) {
    public List<String> getList() { return list; }
}
