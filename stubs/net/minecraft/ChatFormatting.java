// Stand-in for Minecraft's ChatFormatting: the text colours and styles with their legacy codes.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED('4'), GRAY('7'), GREEN('a'), YELLOW('e'), BOLD('l');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override public String toString() { return "\u00a7" + code; }
}
