// Stand-in for Minecraft's Component: a chat text (literal or translated) with its styles.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    String getString();

    default FormattedCharSequence getVisualOrderText() { return new FormattedCharSequence(getString()); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
