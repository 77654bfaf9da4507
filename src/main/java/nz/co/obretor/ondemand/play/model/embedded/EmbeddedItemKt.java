/*
 * Holds the subtype string that marks an item as unavailable online.
 */
package nz.co.obretor.ondemand.play.model.embedded;

public final class EmbeddedItemKt {
    public static final String SUBTYPE_UNAVAILABLE_ONLINE = "unavailable_online";
}
