/*
 * Declares an empty class with no fields or methods.
 */
package nz.co.obretor.ondemand.play.model;

public final class ContentLinkKt {
}
