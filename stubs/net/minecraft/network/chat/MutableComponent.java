// Stand-in for Minecraft's MutableComponent: the one Component kind here; translates through Language.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final Set<ChatFormatting> formats = new LinkedHashSet<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... fs) {
        formats.addAll(List.of(fs));
        return this;
    }

    /** The colours and styles asked for (recorded; nothing draws them on the server). */
    public Set<ChatFormatting> getFormats() { return formats; }

    @Override public String getString() {
        if (key == null) return text;
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // Any java.util.Formatter conversion such as %d works here, whereas Minecraft's
            // translations only understand %s and %n$s placeholders.
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && getString().equals(m.getString()) && formats.equals(m.formats);
    }

    @Override public int hashCode() { return getString().hashCode(); }

    @Override public String toString() { return getString(); }
}
