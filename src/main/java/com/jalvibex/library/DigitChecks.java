/*
 * Character and byte helpers: they spot digit-like characters and a hex prefix in text, and turn
 * an int or a long into a big-endian byte array.
 */
package com.jalvibex.library;

public final class DigitChecks {
    private DigitChecks() {
    }

    /**
     * Decimal and hex digits, and the x of a hex prefix.
     */
    public static boolean isNumberChar(char c) {
        // For example 'b' and 'X' pass and 'g' fails; a lone x with no 0 before it also passes.
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || c == 'x' || c == 'X';
    }

    public static boolean hasHexPrefix(CharSequence content, int index) {
        // The index + 1 < length test keeps both charAt calls in range, so a '0' at the very end
        // gives false.
        return index + 1 < content.length() && content.charAt(index) == '0'
                && (content.charAt(index + 1) == 'x' || content.charAt(index + 1) == 'X');
    }

    /**
     * Big-endian.
     */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] toBytes(long value) {
        byte[] bytes = new byte[8];
        // Fills from the last byte backwards with an unsigned shift, so 0x0102L gives six zero
        // bytes followed by 1 and 2.
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }
}
