/*
 * Wraps a list of Translator values in one read-only property.
 */
package translation

import app.types.Translator

class Translations(val translators: List<Translator>)
