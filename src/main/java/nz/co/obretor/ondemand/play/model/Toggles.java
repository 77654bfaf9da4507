/*
 * Empty serializable class with no fields or behaviour.
 */
package nz.co.obretor.ondemand.play.model;

import java.io.Serializable;

public final class Toggles implements Serializable {
}
