package com.brightcove.iab.impl;

import androidx.annotation.NonNull;

import com.brightcove.iab.common.Extension;
import com.brightcove.iab.util.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base class for XML pull parser
 */
public abstract class XppBase {

    /**
     * Durations are carried in microseconds. These constants are microseconds per unit, so
     * MILLIS_IN_MICROSECONDS (1000) is the divisor that turns microseconds into milliseconds.
     */
    public static final long HOUR_IN_MICROSECONDS = 3600000000L;

    public static final String TAG = "XppBase";

    public static final long MILLIS_IN_MICROSECONDS = 1000L;

    public static final long MINUTE_IN_MICROSECONDS = 60000000L;

    public static final long SECOND_IN_MICROSECONDS = 1000000L;

    /**
     * This position (#) value can be used internally.  Users of this library
     * are not allowed to specify a position of -2.
     */
    private static final long UNSUPPORTED_POSITION = -2L;

    /**
     * Indicates if the parser should bail on complaint-worthy XML.
     */
    public static boolean strict;

    /**
     * Creates a new {@link XmlPullParser} for a block of XML.
     *
     * @param xml block of XML
     * @return new {@link XmlPullParser} for the block of XML
     * @throws XmlPullParserException if the {@link XmlPullParser} cannot be created or given the input
     */
    public static XmlPullParser getParser(final String xml) throws XmlPullParserException {
        final XmlPullParserFactory xppFactory = XmlPullParserFactory.newInstance();
        // Namespace-aware, so getName() returns local names without a prefix, and tag names
        // compared in these classes are local names.
        xppFactory.setNamespaceAware(true);
        final XmlPullParser xpp = xppFactory.newPullParser();
        xpp.setInput(new StringReader(xml));
        return xpp;
    }

    /**
     * Set when a list loop has already read one event past its last item; the next
     * getNextElementEvent() returns that event instead of advancing.
     */
    private boolean hasEventAlready = false;

    /**
     * Per instance: union name, then member element name, then whether that member has been
     * chosen.
     */
    private Map<String, Map<String, Boolean>> unionMaps = new HashMap<>();

    public final List<String> attributeNameList = new ArrayList<>();

    public final List<String> requiredAttributeNameList = new ArrayList<>();

    public final XmlPullParser xpp;

    /**
     * A very short term buffer for element text.
     */
    private String textBuffer;

    public XppBase(final XmlPullParser xpp) {
        super();
        this.xpp = xpp;
    }

    /**
     * Calculates the duration in microseconds from a four part time string that looks
     * like HH:MM:SS.SSS.
     *
     * @param m matcher
     * @return duration in microseconds
     */
    private long parseFourPartDuration(final Matcher m) {

        // Example: 01:02:03.500 gives 3,600,000,000 + 120,000,000 + 3,000,000 = 3,723,000,000
        // before the fraction and 3,723,500,000 after it.
        long milliseconds = SECOND_IN_MICROSECONDS * Long.parseLong(m.group(3)) + MINUTE_IN_MICROSECONDS * Long.parseLong(m.group(2)) + HOUR_IN_MICROSECONDS * Long.parseLong(m.group(1));

        // catch a decimal second situation
        String tenths = "0." + m.group(4);
        try {
            // Prefixing "0." makes any digit count a fraction of a second: "5" adds 500,000 and
            // "12345" adds 123,450 microseconds. The compound assignment casts back to long,
            // dropping anything below a microsecond.
            milliseconds += Double.parseDouble(tenths) * 1000000.0;
        } catch (NumberFormatException nfe) {
            // ignore an unreadable fraction
        }

        return milliseconds;
    }

    /**
     * Calculates the duration in microseconds from a three part time string that looks
     * like HH:MM:SS.
     *
     * @param m matcher
     * @return duration in microseconds
     */
    private long parseThreePartDuration(final Matcher m) {
        // Example: 00:01:30 gives 60,000,000 + 30,000,000 = 90,000,000 microseconds. Each part is
        // two digits, so minutes or seconds above 59 are accepted as written.
        return SECOND_IN_MICROSECONDS * Long.parseLong(m.group(3)) + MINUTE_IN_MICROSECONDS * Long.parseLong(m.group(2)) + HOUR_IN_MICROSECONDS * Long.parseLong(m.group(1));
    }

    /**
     * Assigns a value to the proper field by reflection
     *
     * @param attrName   is the attribute name
     * @param fieldName  is the field name
     * @param fieldValue is the value to assign to the field.  If the value is null, no assignment is performed.
     * @throws XmlPullParserException
     */
    private void processFieldValue(String attrName, String fieldName, Object fieldValue) throws XmlPullParserException {
        try {
            final Class cls = this.getClass();
            final Field field = cls.getDeclaredField(fieldName);
            Object obj = field.get(this);
            if (obj != null) {
                throwException(String.format("The attribute or element \"%s\" is already set.  Current value: %s.  This value: %s.",
                        attrName, obj, fieldValue), null);
            }
            if (fieldValue != null) {
                field.set(this, fieldValue);
            }
        } catch (Exception ex) {
            throwException(String.format("The field binding the attribute or element \"%s\" cannot be accessed or set.",
                    attrName), ex);
        }
    }

    /**
     * Used internally to finish element by reading the next event, which should signal
     * the end of the element.
     *
     * @param endTag
     * @throws XmlPullParserException
     */
    public void finish(final String endTag) throws XmlPullParserException {
        // Goes through getNextElementEvent(), so an event left pending by a list loop is the one
        // checked.
        int event = getNextElementEvent();
        finish(event, endTag);
    }

    /**
     * Finishes the processing of an element by making sure the end event is correct.
     *
     * @param event    value
     * @param endTag   value
     * @throws XmlPullParserException Error details
     */
    public void finish(int event, final String endTag) throws XmlPullParserException {
        // Checked before the name because getName() is only meaningful on tag events.
        if (event != XmlPullParser.END_TAG) {
            throwException(String.format("Invalid <%s> element: did not end properly.", endTag), null);
        }

        final String element = xpp.getName();
        if (!element.equals(endTag)) {
            throwException(String.format("Invalid <%s> element: did not end properly.  Ends the \"%s\" element.", endTag, element), null);
        }
    }

    /**
     * All keys with a null value are reported in one exception, joined with ", " in the map's
     * iteration order. An empty map, or one with no null values, does nothing.
     */
    public void checkRequiredAttributes(final Map<String, String> requiredAttributes) throws XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        final List<String> missingValueNameList = new ArrayList<>();
        for (String attrName : requiredAttributes.keySet()) {
            if (requiredAttributes.get(attrName) == null) {
                missingValueNameList.add(attrName);
            }
        }
        for (String attrName : missingValueNameList) {
            if (sb.length() == 0) {
                sb.append(attrName);
            } else {
                sb.append(", ");
                sb.append(attrName);
            }
        }
        if (sb.length() > 0) {
            throwException(String.format("Missing attributes: %s.", sb.toString()), null);
        }
    }

    /**
     * To be implemented by classes that represent XML elements.
     *
     * @return name of the XML element.
     */
    public String getElementName() {
        return null;
    }

    /**
     * Gets the text from an element that contains text but no other elements.
     *
     * @param elementName qualified element name
     * @param element     XML element
     * @return element text
     * @throws XmlPullParserException Error details
     */
    public String getElement(final String elementName, final Object element) throws XmlPullParserException {
        String content = null;
        int event = -1;
        // This text variant has no Extension exemption: any non-null element means the tag
        // repeated, and it throws.
        if (element != null) {
            throwException(String.format("Only a single <%s> element is allowed.", elementName));
        }
        // Text is read up to the first non-text token, which must be the end tag of elementName; a
        // child element inside makes finish() throw.
        event = getNextTextEvent();
        content = getXppText();
        finish(event, elementName);
        return content;
    }

    /**
     * Retrieves the simple element using reflection.
     *
     * @param elementName Element name
     * @param classType   Class type
     * @return object
     * @throws XmlPullParserException Error Details
     */
    public <T extends XppBase> T getElement(final String elementName, final Class<T> classType) throws XmlPullParserException {
        return getElement(elementName, classType, null);
    }

    public <T extends XppBase> T getElement(final String elementName, final Class<T> classType, final Object existingElement) throws XmlPullParserException {
        T element = null;
        // Extension children may repeat, so they alone bypass the single-value rule; any other
        // non-null existing value throws.
        if (existingElement != null && (existingElement instanceof Extension) == false) {
            throwException(String.format("The element <%s> already has a value.", elementName), null);
        }

        try {
            // Needs a public constructor taking an XmlPullParser. The child shares this parser and
            // advances it.
            final Constructor<T> constructor = classType.getConstructor(XmlPullParser.class);
            element = constructor.newInstance(xpp);
        } catch (Exception ex) {
            throwException(String.format("Failed to get element <%s> due to a reflection error while creating the element object.",
                    elementName), ex);
        }
        // throwException() always throws, so element is non-null here. parse() reads through the
        // child's end tag.
        element.parse();
        return element;
    }

    public <T extends XppBase> T getElementUnion(final String unionName, final String elementName, final Class<T> classType) throws XmlPullParserException {
        // The choice is recorded before the element is parsed, so it counts even if parsing then
        // fails.
        validateChoices(unionName, elementName);
        return getElement(elementName, classType, null);
    }

    /**
     * Retrieves the next element event.  The non-start tags such as text will be
     * ignored as long as they are whitespace.
     *
     * @return element event
     * @throws XmlPullParserException Error details
     */
    public int getNextElementEvent() throws XmlPullParserException {
        int event = -1;
        // Hands back, exactly once, the event a list loop already read.
        if (hasEventAlready) {
            event = xpp.getEventType();
            hasEventAlready = false;
            return event;
        }
        try {
            // next() rather than nextToken(): comments and processing instructions are skipped,
            // and entity references are folded into TEXT. Whitespace-only text between elements is
            // ignored.
            while ((event = xpp.next()) == XmlPullParser.TEXT) {
                if (!xpp.isWhitespace()) {
                    // Thrown inside the try, so the generic handler below rethrows it wrapped in
                    // the unexpected-exception message.
                    throwException(String.format("Unexpected TEXT event encountered: %s", xpp.getPositionDescription()));
                }
            }
        } catch (IOException ex) {
            throwException("Encountered an IO error when trying to obtain the next parsing event.", ex);
        } catch (Exception ex) {
            throwException("Encountered an unexpected exception trying to obtain the next parsing event.", ex);
        }
        return event;
    }

    /**
     * Collects text, CDATA and entity reference tokens into the text buffer and
     * returns the first other event.
     *
     * @return element event
     * @throws XmlPullParserException Error details
     */
    public int getNextTextEvent() throws XmlPullParserException {
        int event = -1;
        final StringBuilder sb = new StringBuilder();
        try {
            // nextToken() reports CDATA and entity references as separate tokens so each can be
            // appended here.
            event = xpp.nextToken();
            while (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT || event == XmlPullParser.ENTITY_REF
                    || event == XmlPullParser.COMMENT) {
                if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                    sb.append(xpp.getText());
                } else if (event == XmlPullParser.ENTITY_REF) {
                    // entity reference: use its replacement text, or its name if there is none
                    String entityName = xpp.getName();
                    // For an entity reference getText() gives the replacement text, or null when
                    // it is unknown; the bare name is appended in that case.
                    String text = xpp.getText();
                    if (text == null || text.isEmpty()) {
                        sb.append(entityName);
                    } else {
                        sb.append(text);
                    }
                }
                event = xpp.nextToken();
            }
        } catch (IOException ex) {
            throwException("Encountered an IO error when trying to obtain the next parsing event.", ex);
        } catch (Exception ex) {
            throwException("Encountered an unexpected exception trying to obtain the next parsing event.", ex);
        } finally {
            // Set in finally so the buffer holds what was read even when a read fails. Trimming
            // turns whitespace-only content into "".
            textBuffer = sb.toString().trim();
        }
        return event;
    }

    /**
     * Gets the buffered text.
     *
     * @return text from the last START_TAG to the END_TAG
     */
    public String getXppText() {
        // Only meaningful right after getNextTextEvent(); each call overwrites it.
        return textBuffer;
    }

    /**
     * Formats a specification violation message when strict; nothing is logged.
     *
     * @param message violation message
     */
    public void logSpecViolation(final String message) {
        if (strict) {
            final String msg = String.format("A VAST (3.0, IAB document: vast3_draft.xsd) spec violation occurred: %s for %s",
                    message, xpp.getPositionDescription());
        }
    }

    /**
     * Method to be implemented by subclasses.
     *
     * @throws XmlPullParserException Error details
     */
    public void parse() throws XmlPullParserException {
        // Subclasses built through getElement() must override this, since the default always
        // throws.
        throwException("Unsupported.", null);
    }

    /**
     * Parses a list of inline elements with the same name.
     *
     * @param elementName qualified element name
     * @param classType   Class object type for this list of elements (XppBase)
     * @param items       list of elements to be populated
     * @throws XmlPullParserException Error Details
     */
    public <T extends XppBase> void processInlineElementList(final String elementName, final Class<T> classType, final List<T> items) throws XmlPullParserException {
        // Starts from the current event without advancing, so the caller must already be on the
        // first start tag. hasEventAlready is set even when nothing matched, so the next
        // getNextElementEvent() hands the current event back again.
        int event = xpp.getEventType();
        while (event == XmlPullParser.START_TAG && xpp.getName().equals(elementName)) {
            final T element = getElement(elementName, classType);
            items.add(element);
            event = getNextElementEvent();
        }
        hasEventAlready = true;
    }

    /**
     * Handles an unexpected attribute; throws an exception if strict.
     *
     * @param attributeName qualified attribute name
     * @throws XmlPullParserException Error details
     */
    public void processUnexpectedAttribute(final String attributeName) throws XmlPullParserException {
        String message = String.format("Unexpected attribute name encountered: %s.", attributeName);
        if (strict) {
            throwException(message);
        }
    }

    /**
     * Handles an unexpected element; throws an exception if strict.
     *
     * @param elementName qualified element name
     * @throws XmlPullParserException Error details
     */
    public void processUnexpectedElement(final String elementName) throws XmlPullParserException {
        String message = String.format("Unexpected element encountered: %s.", elementName);
        if (strict) {
            throwException(message);
        }
        // skip to the end of the unexpected element
        int event = -1;
        // Ends at the first end tag with this name, so a nested element of the same name ends the
        // skip. Unexpected text is skipped; read errors are rethrown and the end of the document
        // stops skipping.
        while (!(event == XmlPullParser.END_TAG && elementName.equals(xpp.getName()))
                && event != XmlPullParser.END_DOCUMENT) {
            try {
                event = getNextElementEvent();
            } catch (XmlPullParserException xppex) {
                // keep skipping past unexpected text only
                if (xpp.getEventType() != XmlPullParser.TEXT
                        || !(xppex.getDetail() instanceof XmlPullParserException)) {
                    throw xppex;
                }
            }
        }
    }

    /**
     * Handles a wrapped element list.
     *
     * @param wrapperName                   qualified wrapper name
     * @param elementName                   qualified element name
     * @param classTypeOfElementsInTheList  Class object type for this list of elements (XppBase)
     * @param items                         list of elements to be populated
     * @throws XmlPullParserException Error details
     */
    public <T extends XppBase> void processWrappedElementList(final String wrapperName, final String elementName, final Class<T> classTypeOfElementsInTheList, final List<T> items) throws XmlPullParserException {
        // For an empty wrapper this returns its END_TAG and nothing else happens: that end tag is
        // consumed and the list stays empty.
        int event = getNextElementEvent();
        if (event == XmlPullParser.START_TAG && xpp.getName().equals(elementName)) {
            processInlineElementList(elementName, classTypeOfElementsInTheList, items);
            // Reads the event left pending after the list, which must close the wrapper.
            finish(wrapperName);
        } else if (event == XmlPullParser.START_TAG && !xpp.getName().equals(elementName)) {
            throwException(String.format("Expected <%s> elements.", elementName));
        }
    }

    /**
     * Register a union via its component elements.
     */
    public void registerUnionElements(final String unionName, final String... elementNameList) {
        // Every listed member is reset to unchosen, so calling this again clears earlier choices
        // for the union.
        Map<String, Boolean> unionMap = unionMaps.get(unionName);
        if (unionMap == null) {
            unionMap = new HashMap<>();
            unionMaps.put(unionName, unionMap);
        }

        for (String elementName : elementNameList) {
            unionMap.put(elementName, false);
        }
    }

    public void throwException(final String message) throws XmlPullParserException {
        throwException(message, null);
    }

    /**
     * Throws an {@link XmlPullParserException}.
     *
     * @param message   Exception message
     * @param rootCause Root cause
     */
    public void throwException(final String message, final Exception rootCause) throws XmlPullParserException {

        int eventType = xpp.getEventType();

        // TYPES gives the printable name of the current event for the message. This method always
        // throws.
        String exceptionMessage = String.format("%s  Event is: %s.", message, XmlPullParser.TYPES[eventType]);

        throw new XmlPullParserException(exceptionMessage, xpp, rootCause);
    }

    /**
     * Throws a required attribute exception.
     *
     * @param nameValue nameValue of the missing attribute
     * @throws XmlPullParserException Error details
     */
    public void throwRequiredAttributeException(final String nameValue) throws XmlPullParserException {
        throwException(String.format("Missing attribute: <%s>.", nameValue));
    }

    /**
     * Throws a required element exception.
     *
     * @param elementName Missing element name
     * @throws XmlPullParserException Error details
     */
    public void throwRequiredElementException(final String elementName) throws XmlPullParserException {
        throwException(String.format("Missing element: <%s>.", elementName));
    }

    /**
     * Enforces members of a union of elements.
     *
     * @param unionName   name of the member union
     * @param elementName name of member element
     * @throws XmlPullParserException Error details
     */
    public void validateChoices(final String unionName, final String elementName) throws XmlPullParserException {
        final Map<String, Boolean> unionMap = unionMaps.get(unionName);
        if (unionMap == null) {
            throwException(String.format("Element <%s> is not part of a registered union.", elementName));
        }

        // Any member already chosen blocks a new choice, including the same element chosen twice.
        for (String name : unionMap.keySet()) {
            if (unionMap.get(name)) {
                throwException(String.format("A choice has already been made for: <%s> while attempting to choose <%s>.", name, elementName));
            }
        }

        // Recorded even if elementName was not among the registered members.
        unionMap.put(elementName, true);
    }

    /**
     * Determines the duration of the attribute value.
     *
     * @param elementName Element name
     * @param itemName    item name
     * @param itemValue   item value
     * @return duration
     * @throws XmlPullParserException Error details
     */
    public int validateDuration(final String elementName, final String itemName, final String itemValue) throws XmlPullParserException {
        // first - assume it's good and validate the pattern before converting microseconds to milliseconds
        final long ms = validateDurationUs(elementName, itemName, itemValue);
        // Integer division truncates: 1,500,999 microseconds gives 1500 ms. In non-strict mode an
        // unreadable value comes back as -1, which stays -1.
        return ms == -1L ? -1 : (int) (ms / MILLIS_IN_MICROSECONDS);
    }

    /**
     * Determines the duration in microseconds from the attribute value.
     *
     * @param elementName Element name
     * @param itemName    item name
     * @param itemValue   item value
     * @return duration
     * @throws XmlPullParserException Error details
     */
    public long validateDurationUs(final String elementName, final String itemName, final String itemValue) throws XmlPullParserException {
        // HH:MM:SS
        final Matcher m1 = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})").matcher(itemValue);
        // -1 marks that no pattern matched; every accepted format yields 0 or more.
        long microdurate = -1;

        // Order matters: the exact forms are tried before the lenient ones, which would also match
        // them.
        if (m1.matches()) {
            microdurate = parseThreePartDuration(m1);
        } else {
            // HH:MM:SS.SSS
            final Matcher m2 = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}).(\\d{3})").matcher(itemValue);
            if (m2.matches()) {
                microdurate = parseFourPartDuration(m2);
            } else {
                // handle borderline decimal digit issue (more than 3 digits)
                // HH:MM:SS.SSSSS
                final Matcher m3 = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}).(\\d+)").matcher(itemValue);
                // Reached for fractions of other than three digits; for example, 00:00:01.5 gives
                // 1,500,000.
                if (m3.matches()) {
                    microdurate = parseFourPartDuration(m3);
                    final String message = String.format("Invalid but accepted duration format found for <%s>, item: '%s' with value: %s.",
                            elementName, itemName, itemValue);
                    logSpecViolation(message);
                } else {
                    // handle borderline frame reference issue
                    // HH:MM:SS:FF
                    final Matcher m4 = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})").matcher(itemValue);
                    // lookingAt() needs only a matching prefix, so a trailing frame count such as
                    // 00:00:05:12 yields 5,000,000 and the frames are dropped.
                    if (m4.lookingAt()) {
                        microdurate = parseThreePartDuration(m4);
                        final String message = String.format("Invalid but accepted duration format found for <%s>, item: '%s' with value: %s.",
                                elementName, itemName, itemValue);
                        logSpecViolation(message);
                    } else {
                        // handle the tracker absolute progress percentage format here <TrackingEvent type="progress-x%">
                        // X% (where X = between 0-99)
                        Matcher m5 = Pattern.compile("(\\d{1,2})%").matcher(itemValue);
                        if (m5.matches()) {
                            // This returns the percentage itself, not microseconds: "25%" gives
                            // 25. Only one or two digits match, so "100%" is unreadable.
                            microdurate = Long.parseLong(m5.group(1));
                        }
                    }
                }
            }
        }

        if (microdurate == -1) {
            String message = String.format("Invalid (unreadable format) duration found for <%s>, item: '%s' with value: %s.",
                    elementName, itemName, itemValue);
            // Non-strict callers receive -1.
            if (strict) {
                throwException(message);
            }
        }
        return microdurate;
    }

    /**
     * Validates that an attribute is an integer.
     *
     * @param elementName  element name
     * @param itemName     item name
     * @param itemValue    item value
     * @param requiredItem true if the attribute value is required; if false, the default to defaultValue
     * @return integer value of the attribute
     * @throws XmlPullParserException Error details
     */
    public int validateInt(final String elementName, final String itemName, final String itemValue, final boolean requiredItem, final int defaultValue) throws XmlPullParserException {
        // An optional value that is present but not an integer returns -1, not defaultValue; only
        // a null optional value gets defaultValue. A null required value throws.
        int intValue = -1;
        try {
            intValue = Integer.parseInt(itemValue);
        } catch (Exception ex) {
            if (requiredItem) {
                throwException(String.format("The %s item '%s' in element <%s> is not a valid integer: %s.",
                        "required", itemName, elementName, itemValue));
            } else if (itemValue != null) {
                // optional, but it had a value so it should be correct
                logSpecViolation(String.format("The %s item '%s' in element <%s> is not a valid integer: %s.",
                        "optional", itemName, elementName, itemValue));
            } else {
                // optional value is not populated so bail with a default integer value
                intValue = defaultValue;
            }
        }
        return intValue;
    }

    /**
     * Validates an integer value for an attribute or an element.
     *
     * @param elementName  element name
     * @param itemName     item name
     * @param itemValue    item value
     * @param requiredItem true if the attribute or value is required; if false (optional), the default value of -1 (for error) is used
     * @return integer value
     * @throws XmlPullParserException
     */
    public int validateInt(final String elementName, final String itemName, final String itemValue, final boolean requiredItem) throws XmlPullParserException {
        return validateInt(elementName, itemName, itemValue, requiredItem, -1);
    }

    /**
     * Retrieves the position from the provided position String.
     *
     * @param position position in '#X' format
     * @return value X
     */
    public long validatePosition(final String position) {
        long milliseconds = UNSUPPORTED_POSITION;
        // Example: "#3000" gives 3000, while null, "#", "3000" or "#x" give -2. The number is
        // returned as written, with no unit conversion.
        if (position == null || position.length() <= 1 || !position.startsWith("#")) {
            return milliseconds;
        }
        try {
            final String milliseconds_str = position.substring(1);
            milliseconds = Long.valueOf(milliseconds_str);
        } catch (NumberFormatException ex) {
            // ignore and assign as unsupported
        }
        return milliseconds;
    }

    /**
     * Validates that a type qualifier in an element (expecting a union) results in
     * a valid value.
     *
     * @param elementName     element name
     * @param attributeValue  value to check
     */
    public void validateType(String elementName, Enum attributeValue) {
        String message;
        // Compared by constant name, so this works for any enum with an UNSUPPORTED constant. It
        // only logs and never throws.
        if (attributeValue.name().equals("UNSUPPORTED")) {
            message = String.format("Element <%s> contains an invalid element union.", elementName);
            logSpecViolation(message);
        }
    }

    /**
     * Validates that a type qualifier a value for a string value that will eventually
     * convert to an enum
     *
     * @param elementName element name
     * @param attributeValue enum value
     * @param typeLiteral value of the literal case
     */
    public void validateType(String elementName, Enum attributeValue, String typeLiteral) {
        String message;
        if (attributeValue.name().equals("UNSUPPORTED")) {
            message = String.format("Element <%s> contains an invalid type literal: %s.", elementName, typeLiteral);
            logSpecViolation(message);
        }
    }

    /**
     * Parses a URI.
     *
     * @param itemName item name
     * @param itemValue item value
     * @return parsed URI or null
     */
    public URI validateUri(final String itemName, final String itemValue) {
        URI uri;
        try {
            // A null value makes the URI constructor throw NullPointerException, which is caught
            // here too; null and malformed text both return null.
            uri = new URI(itemValue);
        } catch (Exception ex) {
            final String message = String.format("Element <%s> contains invalid URI text: %s.  The error is: %s",
                    itemName, itemValue, ex.getMessage());
            logSpecViolation(message);
            uri = null;
        }
        return uri;
    }

    /**
     * Verifies that the value is not null - goes to default if it's null.  It would be
     * an error if the default value is also null.
     *
     * @param value tested value
     * @param defaultValue default value
     * @param <T> Type
     * @return value or default
     */
    @NonNull
    public <T> T verifyNotNullOrDefault(T value, @NonNull T defaultValue) {
        // defaultValue is checked on every call, even when value is non-null.
        Utils.requireNonNull(defaultValue);
        return value != null ? value : defaultValue;
    }
}
