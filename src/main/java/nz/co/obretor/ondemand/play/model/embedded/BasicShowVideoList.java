/*
 * Concrete ShowVideoList subtype that adds no fields or behaviour of its own.
 */
package nz.co.obretor.ondemand.play.model.embedded;

public final class BasicShowVideoList extends ShowVideoList {
}
