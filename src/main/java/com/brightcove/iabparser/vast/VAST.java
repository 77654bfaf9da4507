package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class representing the {@code VAST} XML document root element.
 */
public class VAST extends XppBase {

  private String version;
  private final List<Ad> adList = new ArrayList<Ad>();

  /**
   * Constructor
   *
   * @param parser Parses the XML document
   */
  public VAST(final XmlPullParser parser) {
    super(parser);
  }

  /**
   * Constructor
   *
   * @param vastXml A vast XML document to parse
   * @throws XmlPullParserException
   */
  public VAST(String vastXml) throws XmlPullParserException {
    // This builds the parser from the XML string. Call parseDocument() next, not parse().
    super(getParser(vastXml));
  }

  /**
   * Get the ad list from the VAST response
   *
   * @return List of ad elements
   */
  public List<Ad> getAdList() {
    return adList;
  }

  /**
   * The version of VAST specified.
   *
   * @return {@link String} with the version attribute value
   */
  public String getVersion() {
    return version;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      final String namespace = xpp.getAttributeNamespace(i);
      final String attributeName = xpp.getAttributeName(i);
      final String attributeValue = xpp.getAttributeValue(i);
      // version is kept as a raw string, and any value is accepted at this point.
      if (attributeName.equals("version")) {
        version = attributeValue;
      } else if (xpp.getNamespace().equals(namespace)) {
        processUnexpectedAttribute(attributeName);
      }
    }
    // A missing or different version is only logged, and parsing continues either way.
    if (version == null) {
      logSpecViolation("The <VAST> version=3.0 attribute is missing.");
    } else if (!version.equals("3.0")) {
      logSpecViolation("This implementation does not support version "
          + version + ". Continuing anyway.");
    }

    int level;
    for (level = getNextElementEvent(); level == XmlPullParser.START_TAG; level = getNextElementEvent()) {
      final String elementName = xpp.getName();
      if (elementName.equals("Ad")) {
        // Each <Ad> is appended in document order. Any other child goes to
        // processUnexpectedElement.
        adList.add(this.getElement("Ad", Ad.class, null));
      } else {
        processUnexpectedElement(elementName);
      }
    }
    finish(level, "VAST");
  }

  /**
   * Method that is used to start the document parsing.
   *
   * @throws XmlPullParserException
   */
  public void parseDocument() throws XmlPullParserException {
    // Always make sure that the parser is in the starting state.
    if (xpp.getEventType() != XmlPullParser.START_DOCUMENT) {
      // parseDocument only works on a parser that has not been advanced. A second call on the same
      // parser fails here.
      throwException("Document is not in start state.");
    }

    // Check first element for 'vast' tag.
    if (getNextElementEvent() == XmlPullParser.START_TAG) {
      final String elementName = xpp.getName();
      if (!xpp.getName().equals("VAST")) {
        throwException("Invalid <VAST> document: did not start well. Expected <VAST>, found: <"
            + elementName + ">.");
      }
    } else {
      throwException("Invalid <VAST> document: did not start well.");
    }

    parse(); // Call the main parser.

    // At this point, make sure the parser is in the ending state, else throw an exception.
    if (getNextElementEvent() != XmlPullParser.END_DOCUMENT) {
      throwException("Document is not in end state.");
    }
  }

}
