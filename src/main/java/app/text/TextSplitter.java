/*
 * Subclasses kotlin.text.c_2 and adds no members of its own.
 */
package app.text;

public class TextSplitter extends kotlin.text.c_2 {
}
