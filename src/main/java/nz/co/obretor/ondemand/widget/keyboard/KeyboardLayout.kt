package nz.co.obretor.ondemand.widget.keyboard

import android.content.Context
import android.content.res.XmlResourceParser
import android.graphics.drawable.Drawable
import androidx.annotation.XmlRes
import androidx.core.content.ContextCompat
import org.xmlpull.v1.XmlPullParser

/**
 * An on-screen keyboard read from an XML resource: a `Keyboard` element (default keyWidth,
 * keyHeight, horizontalGap and verticalGap in dp) holding `Row` elements of `Key` elements. A key
 * gives its codes (comma separated), a label or an icon (drawable name), optional width, height and
 * gap, sticky (an action key), and modifiers: bits 1, 2, 4 and 8 mark a key on the left, right,
 * top or bottom edge. popupCharacters names the key; hintLabel, hintText, iconText and tag name
 * the keys that left, right, up and down go to.
 */
class KeyboardLayout(context: Context, @XmlRes layoutRes: Int) {

    class Key(
        val codes: IntArray,
        val label: String,
        val icon: Drawable?,
        val popupCharacters: String?,
        val hintLabel: String?,
        val hintText: String?,
        val iconText: String?,
        val tag: String?,
        var width: Int,
        val height: Int,
        val gap: Int,
        var x: Int,
        val y: Int,
        val sticky: Boolean,
        val modifiers: Int
    )

    class Row(val keys: List<Key>)

    val rows: List<Row>

    val keys: List<Key>

    var maxRowWidth = 0

    val totalHeight: Int

    init {
        val density = context.resources.displayMetrics.density
        val parser = context.resources.getXml(layoutRes)
        fun XmlResourceParser.dp(name: String, default: Int) =
            getAttributeValue(null, name)?.toFloatOrNull()?.let { (it * density).toInt() } ?: default

        val rows = mutableListOf<Row>()
        var keyWidth = 0
        var keyHeight = 0
        var horizontalGap = 0
        var verticalGap = 0
        var rowKeys = mutableListOf<Key>()
        var x = 0
        var y = 0
        parser.use {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> when (parser.name) {
                        "Keyboard" -> {
                            keyWidth = parser.dp("keyWidth", 0)
                            keyHeight = parser.dp("keyHeight", 0)
                            horizontalGap = parser.dp("horizontalGap", 0)
                            verticalGap = parser.dp("verticalGap", 0)
                        }
                        "Row" -> {
                            rowKeys = mutableListOf()
                            x = 0
                        }
                        "Key" -> {
                            val gap = if (rowKeys.isEmpty()) 0 else parser.dp("gap", horizontalGap)
                            x += gap
                            val key = Key(
                                codes = parser.getAttributeValue(null, "codes")?.split(",")
                                    ?.mapNotNull { it.trim().toIntOrNull() }?.toIntArray() ?: IntArray(0),
                                label = parser.getAttributeValue(null, "label") ?: "",
                                icon = parser.getAttributeValue(null, "icon")?.let { name ->
                                    val id = context.resources.getIdentifier(name, "drawable", context.packageName)
                                    if (id != 0) ContextCompat.getDrawable(context, id) else null
                                },
                                popupCharacters = parser.getAttributeValue(null, "popupCharacters"),
                                hintLabel = parser.getAttributeValue(null, "hintLabel"),
                                hintText = parser.getAttributeValue(null, "hintText"),
                                iconText = parser.getAttributeValue(null, "iconText"),
                                tag = parser.getAttributeValue(null, "tag"),
                                width = parser.dp("width", keyWidth),
                                height = parser.dp("height", keyHeight),
                                gap = gap,
                                x = x,
                                y = y,
                                sticky = parser.getAttributeValue(null, "sticky") == "true",
                                modifiers = parser.getAttributeValue(null, "modifiers")?.toIntOrNull() ?: 0
                            )
                            x += key.width
                            rowKeys.add(key)
                        }
                    }
                    XmlPullParser.END_TAG -> if (parser.name == "Row") {
                        rows.add(Row(rowKeys))
                        maxRowWidth = maxOf(maxRowWidth, x)
                        y += (rowKeys.maxOfOrNull { it.height } ?: 0) + verticalGap
                    }
                }
            }
        }
        this.rows = rows
        keys = rows.flatMap { it.keys }
        totalHeight = if (y > 0) y - verticalGap else 0
    }
}
