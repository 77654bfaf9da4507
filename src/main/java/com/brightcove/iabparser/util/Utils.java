package com.brightcove.iabparser.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A set of static utility functions.
 * @hide
 */
public final class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Holds only static helpers, so the private constructor keeps it from being instantiated.
     */
    private Utils() {
    }

    /**
     * Write the String read through the InputStream to a UTF-8 String.
     * @param in A InputStream to read.
     * @return A String with its content, or null if reading failed
     */
    public static String getContent(InputStream in) {
        // Every line, including the last, gets a '\n' appended, so "a\r\nb" yields "a\nb\n" and an
        // empty stream yields "".
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
            String text;
            while ((text = reader.readLine()) != null) {
                result.append(text);
                result.append('\n');
            }
        } catch (Exception e) {
            // Any failure while decoding or reading drops the partial text, so the method returns
            // null.
            result = null;
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped InputStream.
                reader.close();
            } catch (IOException ignored) {
            }
        }
        return (result != null) ? result.toString() : null;
    }

    /**
     * Throws a NullPointerException with no message and returns the argument so the call can be
     * used inline.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
