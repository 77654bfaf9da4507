/*
 * Holds one shared java.util.logging logger registered under the name okio.Okio.
 */
package app.buffer;

import java.util.logging.Logger;

public final class OkioLogging {
    public static final Logger LOGGER = Logger.getLogger("okio.Okio");
}
