// Stand-in for brigadier's StringReader: a typed command line with a cursor, read word by word.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }

    public void skip() { cursor++; }

    /** The text from the cursor up to the next space or the end, without moving. */
    public String peekWord() {
        int end = string.indexOf(' ', cursor);
        return string.substring(cursor, end < 0 ? string.length() : end);
    }

    public String readWord() {
        String w = peekWord();
        cursor += w.length();
        return w;
    }
}
