/*
 * Static helpers that validate a radix and classify space characters.
 */
package app.text;

public class TextHelper {
    public static void checkRadix(int radix) {
        kotlin.ranges.IntRange intRange = new kotlin.ranges.IntRange(Character.MIN_RADIX, Character.MAX_RADIX);
        // The range is inclusive, so 2 and 36 pass and 37 throws.
        if (!(intRange.contains(radix))) {
            StringBuilder sb = new StringBuilder();
            sb.append("radix ");
            sb.append(radix);
            sb.append(" was not in valid range ");
            sb.append(intRange);
            throw new IllegalArgumentException(sb.toString());
        }
    }

    public static boolean isWhitespaceOrSpace(char c) {
        // A no-break space passes only through isSpaceChar.
        return (Character.isWhitespace(c) || Character.isSpaceChar(c));
    }
}
