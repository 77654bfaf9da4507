package com.brightcove.iabparser.impl;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.common.Extension;
import com.brightcove.iabparser.util.Utils;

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
 * A common base class for functionality needed by each parsed component.
 */
public abstract class XppBase {

    /**
     * The tag used for logging.
     */
    protected static final String TAG = "XppBase";

    /**
     * {@code Long} value to represent one hour in microseconds.
     */
    protected static final long HOUR_IN_MICROSECONDS = 1000000L * 60L * 60L;

    /**
     * {@code Long} value to represent one millisecond in microseconds.
     */
    protected static final long MILLIS_IN_MICROSECONDS = 1000L;

    /**
     * {@code Long} value to represent one minute in microseconds.
     */
    protected static final long MINUTE_IN_MICROSECONDS = 1000000L * 60L;

    /**
     * {@code Long} value to represent one second in microseconds.
     */
    protected static final long SECOND_IN_MICROSECONDS = 1000000L;

    /**
     * {@code Long} value to represent an unsupported position.
     */
    private static final long UNSUPPORTED_POSITION = -2L;

    /**
     * The relevant XML pull parser.
     */
    protected final XmlPullParser xpp;

    /**
     * List of attributes and values for the element.
     */
    protected final List<String> attributeNameList = new ArrayList<>();

    /**
     * List of required attributes for the element.
     */
    protected final List<String> requiredAttributeNameList = new ArrayList<>();

    /**
     * Set this to {@code true} to force strict checking of the parsed VAST elements.
     */
    public static boolean strict = false;
    /**
     * Trimmed text gathered by the latest getNextTextEvent call; each call overwrites it.
     */
    private String textBuffer;
    /**
     * Set when processInlineElementList has already read one event past its list. The next
     * getNextElementEvent returns that event once instead of advancing.
     */
    private boolean hasEventAlready = false;
    /**
     * Per instance: union name to a map of choice element name to whether it was chosen.
     */
    private Map<String, Map<String, Boolean>> unionMaps = new HashMap<>();

    /**
     * Create a new instance of {@code XppBase}.
     *
     * @param xpp The {@code XmlPullParser} instance to use.
     */
    public XppBase(XmlPullParser xpp) {
        this.xpp = xpp;
    }

    /**
     * Gets the {@code XmlPullParser} object configured to parse the given XML.
     *
     * @param xml the XML to parse.
     * @return The configured parser.
     * @throws XmlPullParserException Thrown if parser cannot be configured.
     */
    public static XmlPullParser getParser(String xml) throws XmlPullParserException {
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName returns the local name, so prefixed tags still match plain
        // names such as "Extension".
        factory.setNamespaceAware(true);
        final XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * A XML element specific method of the specification.
     *
     * @return The name of the XML element associated with this instance.
     */
    public String getElementName() {
        // Subclasses supply the real name; the base has none.
        return null;
    }

    /**
     * Parses the element.
     *
     * @throws XmlPullParserException Thrown always by this base implementation.
     */
    public void parse() throws XmlPullParserException {
        // Always throws, so every element class created through getElement must override parse.
        throwException("Unsupported.");
    }

    private long parseFourPartDuration(final Matcher matcher) {
        long duration = Long.parseLong(matcher.group(1)) * HOUR_IN_MICROSECONDS
                + Long.parseLong(matcher.group(2)) * MINUTE_IN_MICROSECONDS
                + Long.parseLong(matcher.group(3)) * SECOND_IN_MICROSECONDS;
        // The fraction digits become a decimal fraction of a second. Example: 01:02:03.25 gives
        // 3,600,000,000 + 120,000,000 + 3,000,000 + 250,000 = 3,723,250,000 microseconds.
        String frac = "0." + matcher.group(4);
        try {
            // Compound assignment truncates the double result to long, so fractions below one
            // microsecond are dropped.
            duration += Double.parseDouble(frac) * 1E6;
        } catch (final NumberFormatException e) {
            // It's all good
        }
        return duration;
    }

    private long parseThreePartDuration(final Matcher matcher) {
        long duration = Long.parseLong(matcher.group(1)) * HOUR_IN_MICROSECONDS
                + Long.parseLong(matcher.group(2)) * MINUTE_IN_MICROSECONDS
                + Long.parseLong(matcher.group(3)) * SECOND_IN_MICROSECONDS;
        return duration;
    }

    private void processFieldValue(String elementOrAttributeName, String fieldName, Object fieldValue)
            throws XmlPullParserException {

        try {
            // getDeclaredField only searches the runtime class, not fields inherited from
            // superclasses.
            final Field field = this.getClass().getDeclaredField(fieldName);
            Object oldValue = field.get(this);
            // A field that is already set is never overwritten.
            if (null != oldValue) {
                //
                // A repeating element, of probably complex structure... Not expected. So
                // flag if in strict mode.
                //
                throwException(String.format(
                        "The attribute or element \"%s\" is already set. Current value: %s. This value: %s."
                        , elementOrAttributeName, oldValue, fieldValue));
            } else if (null != fieldValue) {
                field.set(this, fieldValue);
            }
        } catch (final Exception e) {
            // The duplicate report thrown inside the try is also caught here and rethrown as this
            // exception's cause.
            throwException("The field binding the attribute or element \"" + elementOrAttributeName
                    + "\" cannot be accessed or set.", e);
        }
    }

    /**
     * Checks the attributes for required attributes.
     *
     * @param attrsAndValues The attribute names and values map.
     * @throws XmlPullParserException Thrown if a required attribute has no value.
     */
    @SuppressWarnings("unused")
    public void checkRequiredAttributes(final Map<String, String> attrsAndValues)
            throws XmlPullParserException {

        final StringBuilder sb = new StringBuilder();
        final ArrayList<String> problems = new ArrayList<>();
        // Only null values count as missing; an empty string passes.
        for (final String attribute : attrsAndValues.keySet()) {
            final String value = attrsAndValues.get(attribute);
            if (null == value) {
                problems.add(attribute);
            }
        }
        // Names are joined with ", ", giving for example "Missing attributes: a, b."
        for (final String str : problems) {
            if (sb.length() == 0) {
                sb.append(str);
            } else {
                sb.append(", ");
                sb.append(str);
            }
        }
        if (sb.length() > 0) {
            throwException("Missing attributes: " + sb.toString() + ".");
        }
    }

    /**
     * Reads the next element event and validates it as the end tag of the given element.
     *
     * @param elementName The expected END_TAG element name.
     * @throws XmlPullParserException Thrown if the element does not end properly.
     */
    public void finish(String elementName) throws XmlPullParserException {
        finish(getNextElementEvent(), elementName);
    }

    /**
     * Finds the proper event from the parsing event stream based on current parser state, validates
     * it, then returns the text of the element.
     *
     * @param elementName The name of the element
     * @param element     The {@link Object} to check for existence.
     * @return The validated element's text.
     * @exception XmlPullParserException If the element is already set.
     * @see #throwException(String)
     */
    public String getElement(String elementName, Object element) throws XmlPullParserException {
        int nextEvent;
        String text = null;
        // throwException always throws, so nothing is read when the element is already set.
        if (null != element) {
            nextEvent = -1;
            throwException("Only a single <" + elementName + "> element is allowed.");
        } else {
            nextEvent = getNextTextEvent();
            text = getXppText();
        }
        // Text must be followed directly by the element's own end tag; a child start tag fails
        // this check.
        finish(nextEvent, elementName);
        return text;
    }

    /**
     * As {@link #getElement(String, Object)}, for an element whose text is a boolean.
     */
    public Boolean getElement(String elementName, Boolean element) throws XmlPullParserException {
        final String text = getElement(elementName, (Object) element);
        return text == null || text.isEmpty() ? null : Boolean.valueOf(text);
    }

    /**
     * As {@link #getElement(String, Object)}, for an element whose text is a whole number; text
     * that is not one gives {@code null}.
     */
    public Long getElement(String elementName, Long element) throws XmlPullParserException {
        final String text = getElement(elementName, (Object) element);
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            logSpecViolation("Element <" + elementName + "> is not a whole number: " + text + ".");
            return null;
        }
    }

    /**
     * As {@link #getElement(String, Long)}, for an {@code Integer}.
     */
    public Integer getElement(String elementName, Integer element) throws XmlPullParserException {
        final Long value = getElement(elementName, element == null ? null : Long.valueOf(element));
        return value == null ? null : value.intValue();
    }

    /**
     * Finds the proper event from the parsing event stream based on current parser state, validates
     * it, then returns the requested element.  The element is created with the same {@code
     * XmlPullParser}.
     *
     * @param elementName The name of the element
     * @param elementType The {@link XppBase} wrapping the type of object to create and check.
     * @param element     The {@link Object} to check for existence.
     * @param <T>         The type of object to create and check.
     * @return The validated element object.
     * @exception XmlPullParserException If the element is already set or cannot be created.
     * @see #throwException(String)
     */
    public <T extends XppBase> T getElement(final String elementName,
                                            final Class<T> elementType,
                                            final Object element)
            throws XmlPullParserException {
        // Extension instances are exempt, so an Extension value may be replaced by a repeated
        // element.
        if ((null != element) && !(element instanceof Extension)) {
            throwException("The element <" + elementName + "> already has a value.");
        }
        T elementObject = null;
        try {
            // The element class needs a public constructor taking XmlPullParser. The child shares
            // this parser and leaves it on the child's end tag.
            final Constructor<T> constructorName = elementType.getConstructor(XmlPullParser.class);
            elementObject = constructorName.newInstance(xpp);
        } catch (final Exception e) {
            throwException("Failed to get element <" + elementName
                    + "> due to a reflection error while creating the element object.", e);
        }
        // Reached only when creation succeeded, because throwException always throws.
        elementObject.parse();
        return elementObject;
    }

    /**
     * Finds the proper event from the parsing event stream based on current parser state, validates
     * it, then returns the requested element.  This element is created with the same {@code
     * XmlPullParser}.
     *
     * @param elementName The name of the element
     * @param elementType The {@link Object} type of object to create and check.
     * @param <T>         The type.
     * @return The validated element object.
     * @exception XmlPullParserException If the element cannot be created.
     * @see #getElement(String, Class, Object)
     * @see #throwException(String)
     */
    public <T extends XppBase> T getElement(String elementName, Class<T> elementType) throws
            XmlPullParserException {
        return getElement(elementName, elementType, null);
    }

    /**
     * Registers a union of (element) choices, ensures that only one of the choices has been made
     * and then adds the passed in element as the choice made.
     *
     * @param unionName   A name used to uniquely identify the choice being declared.
     * @param elementName The name of the element associated with the desired choice.
     * @param elementType The type of element associated with the desired choice.
     * @param <T>         The type.
     * @return The parsed <em>element type</em>.
     * @throws XmlPullParserException Thrown during parsing if the format of the XML isn't valid and
     *                                strict checking is enabled.
     */
    public <T extends XppBase> T getElementUnion(final String unionName,
                                                 final String elementName,
                                                 final Class<T> elementType)
            throws XmlPullParserException {
        // The choice is checked before anything is read, so a second choice fails without
        // consuming its element.
        validateChoices(unionName, elementName);
        return getElement(elementName, elementType);
    }

    /**
     * Gets the next event from parsing the XML stream, skipping whitespace text.  If an event was
     * held back by {@link #processInlineElementList}, that event is returned instead.
     *
     * @return The next event.
     * @throws XmlPullParserException If an unexpected event is encountered in the sequence.
     * @see #throwException(String)
     */
    public int getNextElementEvent() throws XmlPullParserException {
        int event = -1;
        if (hasEventAlready) {
            // Returns the event that was held back without advancing the parser.
            event = xpp.getEventType();
            hasEventAlready = false;
        } else {
            try {
                // next() skips comments and processing instructions. Whitespace-only text is
                // skipped; any other text is an error.
                while ((event = xpp.next()) == XmlPullParser.TEXT) {
                    if (!xpp.isWhitespace()) {
                        throwException("Unexpected TEXT event encountered: "
                                + xpp.getPositionDescription());
                    }
                }
            } catch (IOException e) {
                throwException("Encountered an IO error when trying to obtain the next parsing"
                        + " event.", e);
            } catch (Exception e) {
                throwException("Encountered an unexpected exception trying to obtain the next"
                        + " parsing event.", e);
            }
        }
        return event;
    }

    /**
     * Gets the next event from parsing the XML stream.  This method accumulates <em>all</em> text
     * contained in the element and its children into a buffer.
     *
     * @return The next event.
     * @throws XmlPullParserException If an unexpected event is encountered in the sequence.
     * @see #getXppText
     */
    public int getNextTextEvent() throws XmlPullParserException {
        int event = -1;
        StringBuilder sb = new StringBuilder();
        try {
            // nextToken is used so that entity references and CDATA are reported as their own
            // events and can be collected.
            event = xpp.nextToken();
            while (event == XmlPullParser.TEXT || event == XmlPullParser.ENTITY_REF
                    || event == XmlPullParser.CDSECT || event == XmlPullParser.COMMENT) {
                if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                    sb.append(xpp.getText());
                } else if (event == XmlPullParser.ENTITY_REF) {
                    String name = xpp.getName();
                    String text = xpp.getText();
                    // When an entity is not resolved, its name is appended in its place.
                    if ((text == null) || text.isEmpty()) {
                        sb.append(name);
                    } else {
                        sb.append(text);
                    }
                }
                event = xpp.nextToken();
            }
        } catch (IOException e) {
            throwException("Encountered an IO error when trying to obtain the next parsing"
                    + " event.", e);
        } catch (Exception e) {
            throwException("Encountered an unexpected exception trying to obtain the next"
                    + " parsing event.", e);
        } finally {
            // Runs even on failure, so the buffer always holds what was gathered. Example: "  abc
            // \n" is stored as "abc".
            textBuffer = sb.toString().trim();
        }
        return event;
    }

    /**
     * Gets the element text accumulated after the most recent call to {@link #getNextTextEvent()}.
     *
     * @return The text accumulated after the most recent call to {@link #getNextTextEvent()}.
     */
    public String getXppText() {
        return textBuffer;
    }

    /**
     * Separate from {@link #throwException(String)}, which is meant to be used for errors that
     * are non-recoverable, this handles specification deviations.
     *
     * @param message The message associated with the condition.
     */
    public void logSpecViolation(final String message) {
        // Never throws, so spec deviations don't stop parsing in either mode.
        if (strict) {
            final String posDesc = xpp.getPositionDescription();
            final String msg = "A VAST (3.0, IAB document: vast3_draft.xsd) spec violation occurred: "
                    + message + " for " + posDesc;
        }
    }

    /**
     * Checks for a group of elements contained within a wrapping element.  This needs to be called
     * when the {@code xpp} is on the parent/wrapper tag and the next tag is the start of the first
     * element in the group or the close of the wrapper element (indicating none).
     *
     * @param wrapperName The name of the wrapper element.
     * @param elementName The name of the type of elements to list.
     * @param elementType The class for the {@link XppBase} subclass to wrap <var>elementName</var>
     * @param list        The list in which to put the encountered elements.
     * @param <T>         The type.
     * @throws XmlPullParserException thrown by internal methods only if in strict mode.
     */
    public <T extends XppBase> void processWrappedElementList(String wrapperName, String elementName,
                                                              Class<T> elementType, List<T> list)
            throws XmlPullParserException {

        // An end tag here means an empty wrapper; it is consumed and nothing is added. Other event
        // types are passed over without an error.
        final int firstEvent = getNextElementEvent();
        if (firstEvent == XmlPullParser.START_TAG && xpp.getName().equals(elementName)) {
            processInlineElementList(elementName, elementType, list);
            finish(wrapperName);
        } else if (firstEvent == XmlPullParser.START_TAG && !xpp.getName().equals(elementName)) {
            throwException("Expected <" + elementName + "> elements.");
        }
    }

    /**
     * Checks for a group of elements that are not contained within a wrapping element.  This needs
     * to be called when the {@code xpp} is on the first tag.
     *
     * @param elementName The name of the type of elements to list.
     * @param type        The class for the {@link XppBase} subclass
     * @param list        The list in which to put the encountered elements.
     * @param <T>         The type.
     * @throws XmlPullParserException thrown by internal methods only if in strict mode.
     */
    public <T extends XppBase> void processInlineElementList(String elementName, Class<T> type,
                                                             List<T> list)
            throws XmlPullParserException {

        // Precondition: the parser is already on the first element's start tag; otherwise nothing
        // is added.
        int ev = xpp.getEventType();
        while (ev == XmlPullParser.START_TAG && xpp.getName().equals(elementName)) {
            list.add(getElement(elementName, type));
            ev = getNextElementEvent();
        }
        // The event following the list has already been read; keep it for the next
        // getNextElementEvent() call instead of skipping over it.
        hasEventAlready = true;
    }

    /**
     * Reports an unexpected attribute; throws only in strict mode.
     *
     * @param attributeName The name of the unexpected attribute encountered.
     */
    public void processUnexpectedAttribute(final String attributeName)
            throws XmlPullParserException {
        final String msg = "Unexpected attribute name encountered: " + attributeName + ".";
        // Outside strict mode the unexpected attribute is silently ignored.
        if (strict) {
            throwException(msg);
        }
    }

    /**
     * Reports an unexpected element and skips to its end tag.
     *
     * @throws XmlPullParserException Thrown in strict mode.
     */
    public void processUnexpectedElement(String elementName)
            throws XmlPullParserException {
        String msg = "Unexpected element encountered: " + elementName + ".";
        if (strict) {
            throwException(msg);
        }
        // Starting at -1 forces at least one read. Skipping stops at the first end tag with this
        // name, including the end tag of a nested element with the same name. Text inside the
        // element is skipped; read errors are rethrown and the end of the document stops skipping.
        int ev = -1;
        while (!(ev == XmlPullParser.END_TAG && elementName.equals(xpp.getName()))
                && ev != XmlPullParser.END_DOCUMENT) {
            try {
                ev = getNextElementEvent();
            } catch (XmlPullParserException e) {
                // Unexpected text is ignored while skipping the element; read errors are not.
                if (xpp.getEventType() != XmlPullParser.TEXT
                        || !(e.getDetail() instanceof XmlPullParserException)) {
                    throw e;
                }
            }
        }
    }

    /**
     * Register the choice elements to ensure one and only one of the choices are made.
     *
     * @param unionName    The name of the union.
     * @param choiceTokens All tokens define the possible elements that can be chosen.
     */
    public void registerUnionElements(String unionName, String... choiceTokens) {
        // Registering a union again sets all its listed choices back to not chosen.
        Map<String, Boolean> entities = unionMaps.get(unionName);
        if (null == entities) {
            entities = new HashMap<>();
            unionMaps.put(unionName, entities);
        }
        for (String elementName : choiceTokens) {
            entities.put(elementName, false);
        }
    }

    /**
     * Throws a {@link XmlPullParserException} for the exception with no inner exception.
     *
     * @param message The message for the exception.
     * @throws XmlPullParserException The container {@link XmlPullParserException} for the exception.
     * @see #throwException(String, Exception)
     */
    public void throwException(String message) throws XmlPullParserException {
        throwException(message, null);
    }

    /**
     * Throws an {@link XmlPullParserException} for the missing attribute name.
     *
     * @param name The missing attribute name.
     * @throws XmlPullParserException Thrown every time.
     */
    public void throwRequiredAttributeException(String name) throws XmlPullParserException {
        throwException("Missing attribute: <" + name + ">.");
    }

    /**
     * Throws an {@link XmlPullParserException} for the missing element name.
     *
     * @param name The missing element name.
     * @throws XmlPullParserException Thrown every time.
     */
    public void throwRequiredElementException(String name) throws XmlPullParserException {
        throwException("Missing element: <" + name + ">.");
    }

    /**
     * Validate the element as part of the union using the union name to access it.
     *
     * @param unionName   The name of the union.
     * @param elementName The name of the chosen element.
     * @throws XmlPullParserException Thrown if the union is not registered or a choice was already made.
     */
    public void validateChoices(String unionName, String elementName)
            throws XmlPullParserException {
        final Map<String, Boolean> choices = unionMaps.get(unionName);
        if (null == choices) {
            throwException("Element <" + elementName + "> is not part of a registered union.");
        }
        // Any earlier choice in the union blocks a new one, even a repeat of the same element.
        for (String elementKey : choices.keySet()) {
            if (choices.get(elementKey)) {
                throwException("A choice has already been made for: <" + elementKey
                        + "> while attempting to choose <" + elementName + ">.");
            }
        }
        // Marks the element even if it was not among the registered choices.
        choices.put(elementName, true);
    }

    /**
     * Validates the duration value in milliseconds.
     *
     * @param elementName The name of the element containing the item.
     * @param field       The name of the item to validate.
     * @param value       The {@link String} containing the item's value.
     * @return The duration in milliseconds.
     * @see #validateDurationUs(String, String, String)
     */
    public int validateDuration(final String elementName, final String field, final String value)
            throws XmlPullParserException {
        // Microseconds to milliseconds. Example: 90,500,000 becomes 90,500. The unreadable result
        // -1 stays -1.
        final long durationUs = validateDurationUs(elementName, field, value);
        return durationUs == -1L ? -1 : (int) (durationUs / 1000L);
    }

    /**
     * Validates the duration value.  This method returns the duration in microseconds.  It does not
     * strictly match the VAST 3.0 specification.
     *
     * @param elementName The name of the element containing the item.
     * @param field       The name of the item to validate.
     * @param value       The {@link String} containing the item's value.
     * @return The duration in microseconds.
     */
    public long validateDurationUs(final String elementName, final String field,
                                   final String value)
            throws XmlPullParserException {
        long duration = -1L;
        // Check the hh:mm:ss format...
        Pattern pattern0 = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");
        Matcher matcher0 = pattern0.matcher(value);
        if (matcher0.matches()) {
            duration = parseThreePartDuration(matcher0);
        } else {
            // Check millis format...
            Pattern pattern1 = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}).(\\d{3})");
            Matcher matcher1 = pattern1.matcher(value);
            if (matcher1.matches()) {
                duration = parseFourPartDuration(matcher1);
            } else {
                // Check other format...
                Pattern pattern2 = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}).(\\d+)");
                Matcher matcher2 = pattern2.matcher(value);
                if (matcher2.matches()) {
                    duration = parseFourPartDuration(matcher2);
                    logSpecViolation("Invalid but accepted duration format found for <"
                            + elementName + ">, item: '" + field + "' with value: " + value + ".");
                } else {
                    // Check On the assumption that it starts with a timecode...
                    Pattern pattern3 = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");
                    Matcher matcher3 = pattern3.matcher(value);
                    // lookingAt only needs a prefix match. Example: "00:00:30 extra" gives
                    // 30,000,000.
                    if (matcher3.lookingAt()) {
                        // Almost good. Found a valid timecode within.
                        duration = parseThreePartDuration(matcher3);
                        logSpecViolation("Invalid but accepted duration format found for <"
                                + elementName + ">, item: '" + field + "' with value: " + value + ".");
                    } else {
                        // Accept a percentage value.
                        Pattern pattern4 = Pattern.compile("(\\d{1,2})%");
                        Matcher matcher4 = pattern4.matcher(value);
                        if (matcher4.matches()) {
                            duration = Long.parseLong(matcher4.group(1));
                        } else {
                            duration = -1L;
                        }
                    }
                }
            }
        }
        // Keep last check to avoid duplicate exceptions
        if (duration == -1L) {
            String msg = "Invalid (unreadable format) duration found for <" + elementName
                    + ">, item: '" + field + "' with value: " + value + ".";
            if (strict) {
                throwException(msg);
            }
        }
        return duration;
    }

    /**
     * Validates an {@code int} value.
     *
     * @param elementName   The name of the element.
     * @param field         The name of the attribute or element.
     * @param value         The {@link String} value representing the item's value.
     * @param required      {@code true} if this value is required.
     * @param defaultValue  The value to return if {@code value} is {@code null} and {@code required} is {@code false}.
     * @return The identifier as an {@code int}.
     * @throws XmlPullParserException Thrown if the value is required and not a valid integer representation.
     */
    public int validateInt(String elementName, String field, String value, boolean required,
                           int defaultValue) throws XmlPullParserException {

        int result;
        try {
            // parseInt also throws NumberFormatException for null, so a null value reaches the
            // catch.
            result = Integer.parseInt(value);
        } catch (Exception e) {
            if (required) {
                throwException("The required item '" + field + "' in element <"
                        + elementName + "> is not a valid integer: " + value + ".");
            } else if (value != null) {
                logSpecViolation("The optional item '" + field + "' in element <"
                        + elementName + "> is not a valid integer: " + value + ".");
            } else {
                // default is okay
                return defaultValue;
            }
            // An invalid optional value gives -1, not defaultValue.
            result = -1;
        }
        return result;
    }

    /**
     * Validates an {@code int} value.
     *
     * @param elementName   The name of the element.
     * @param field         The name of the attribute or element.
     * @param value         The {@link String} value representing the item's value.
     * @param required      {@code true} if this value is required.
     * @return The identifier as an {@code int}.
     * @throws XmlPullParserException Thrown if the value is required and not a valid integer representation.
     */
    public int validateInt(String elementName, String field, String value, boolean required)
            throws XmlPullParserException {
        // With -1 as the default, a missing optional value and an invalid one both give -1.
        return validateInt(elementName, field, value, required, -1);
    }

    /**
     * Extracts the position from the provided string.
     *
     * @param position The input string containing the position.
     *
     * @return The position as a {@code long}, otherwise {@link #UNSUPPORTED_POSITION}.
     */
    public long validatePosition(String position) {
        if (position != null) {
            // Example: "#12" gives 12 and "#-3" gives -3. "#", "#abc" and "12" without '#' all
            // give -2.
            if (position.length() > 1 && position.startsWith("#")) {
                String substr = position.substring(1);
                try {
                    long number = Long.parseLong(substr);
                    return number;
                } catch (NumberFormatException numberFormatException) {
                }
            }
        }
        return UNSUPPORTED_POSITION;
    }

    /**
     * Checks for an unsupported type.
     *
     * @param elementName The name of the element containing the type.
     * @param type        The type to check.
     */
    public void validateType(String elementName, Enum type) {
        // Checks the constant name, so any enum with an UNSUPPORTED constant works.
        if (type.name().equals("UNSUPPORTED")) {
            logSpecViolation("Element <" + elementName + "> contains an invalid element union.");
        }
    }

    /**
     * The type validation method for elements with fixed types.
     *
     * @param elementName   The name of the element containing the type.
     * @param type          The type to check.
     * @param typeString    The string to which the type was converted.
     */
    public void validateType(String elementName, Enum type, String typeString) {
        if (type.name().equals("UNSUPPORTED")) {
            logSpecViolation("Element <" + elementName + "> contains an invalid type literal: "
                    + typeString + ".");
        }
    }

    /**
     * Converts the string into a {@link URI}.  If this fails to convert the string to a {@code URI},
     * {@code null} is returned.
     *
     * @param elementName The name of the element containing the URI text.
     * @param uriText     The desired URI as text.
     * @return A valid {@code URI} if the text is valid; otherwise reports the error and returns {@code null}.
     */
    public URI validateUri(final String elementName, final String uriText) {
        URI uri = null;
        try {
            // A null uriText makes the URI constructor throw NullPointerException. It is caught
            // here, logged, and null is returned.
            uri = new URI(uriText);
        } catch (final Exception e) {
            final String message = e.getMessage();
            final String logMsg = "Element <" + elementName + "> contains invalid URI text: "
                    + uriText + ". The error is: " + message;
            logSpecViolation(logMsg);
        }
        return uri;
    }

    /**
     * Returns the {@code value} or the {@code defaultValue}, if the {@code value} is {@code null}.
     *
     * @param value         If not {@code null}, is returned.
     * @param defaultValue  Returned if {@code value} is {@code null}; must not be {@code null}.
     *
     * @param <T>           The type of value being checked.
     *
     * @return {@code value} unless that is {@code null}, then return {@code defaultValue}.
     *
     * @exception NullPointerException {@code defaultValue} is {@code null}.
     */
    @NonNull
    public <T> T verifyNotNullOrDefault(final T value, @NonNull final T defaultValue) {
        // Checked first, so a null default fails even when value is not null.
        Utils.requireNonNull(defaultValue);
        T returnValue = defaultValue;
        if (value != null) {
            returnValue = value;
        }
        return returnValue;
    }

    /**
     * Validates the current event, which is the "end" tag.
     *
     * @param event       The presumably END_TAG event.
     * @param elementName The expected END_TAG element name.
     * @throws XmlPullParserException Thrown is the event is not an END_TAG
     *                                event for the proper element.
     */
    public void finish(int event, String elementName) throws XmlPullParserException {
        // The event must be an END_TAG, and its name must equal elementName exactly.
        if (event != XmlPullParser.END_TAG) {
            throwException("Invalid <" + elementName + "> element: did not end properly.");
        } else {
            final String endName = xpp.getName();
            if (!endName.equals(elementName)) {
                throwException("Invalid <" + elementName + "> element: did not end properly. " +
                        "Ends the \"" + endName + "\" element.");
            }
        }
    }

    /**
     * Throws an {@link XmlPullParserException} wrapping the message and e.
     *
     * @param message The message to transmit with the exception.
     * @param e       The cause exception to wrap by this one.
     * @throws XmlPullParserException Thrown always.
     */
    public void throwException(String message, Exception e) throws XmlPullParserException {
        // The message names the event at the parser's current position, for example "END_TAG". The
        // cause e may be null.
        int event = xpp.getEventType();
        message = message + "  Event is: " + XmlPullParser.TYPES[event] + ".";
        throw new XmlPullParserException(message, xpp, e);
    }
}
