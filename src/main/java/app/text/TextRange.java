/*
 * Subclasses kotlin.text.b and adds no members of its own.
 */
package app.text;

public class TextRange extends kotlin.text.b {
}
