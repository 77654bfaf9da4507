package app.text;

public class CharMatcher extends TextHelper {

    /**
     * An exact match returns at once. Case folding runs only when doIgnoreCase is set.
     */
    public static final boolean charsEqual(char c, char d, boolean doIgnoreCase) {
        if (c == d) {
            return true;
        }
        if (doIgnoreCase) {
            char u1 = Character.toUpperCase(c);
            char u2 = Character.toUpperCase(d);
            // Upper case alone is not enough for some alphabets, so lower case is compared as well.
            return u1 == u2 || Character.toLowerCase(u1) == Character.toLowerCase(u2);
        }
        return false;
    }
}
