// Stand-in for Brigadier's StringReader: a cursor over a command line, reading space-separated words and numbers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public char read() { return string.charAt(cursor++); }

    /** Reads everything up to (not including) the next space or the end of the line. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    /** Reads a plain decimal number such as 1, -2.5 or .5 (no exponent, NaN or Infinity). */
    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        if (word.isEmpty()) throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.readerExpectedDouble().create();
        if (!word.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) {
            cursor = start;
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        return Double.parseDouble(word);
    }
}
