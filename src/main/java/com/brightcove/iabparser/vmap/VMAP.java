package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VMAP extends XppBase {
  private static final String TAG = "VMAP";
  private final List<AdBreak> adBreakList = new ArrayList<AdBreak>();
  private Extensions extensions;
  private String version;
  private final String vmapXml;

  /**
   * Default constructor with the XML content to parse.
   *
   * @param inputDocument the XML to parse.
   * @throws XmlPullParserException if something goes wrong at the parser level.
   */
  public VMAP(final String inputDocument) throws XmlPullParserException {
    // The raw string is kept alongside the parser so getVmapXml can return the input exactly as
    // given.
    super(getParser(inputDocument));
    vmapXml = inputDocument;
  }

  public List<AdBreak> getAdBreakList() {
    return adBreakList;
  }

  public Extensions getExtensions() {
    return extensions;
  }

  public String getVersion() {
    return version;
  }

  public String getVmapXml() {
    return vmapXml;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    // verify that parser is on the start state
    if (xpp.getEventType() != XmlPullParser.START_DOCUMENT) {
      throwException("Document is not in start state.");
    }
    // verify the current element is <VMAP> and read 'version' attribute
    if (getNextElementEvent() == XmlPullParser.START_TAG) {
      final String tagName = xpp.getName();
      if (!xpp.getName().equals(TAG)) {
        throwException("Invalid <VMAP> document: did not start well. Expected <VMAP>, found: <"
          + tagName + ">.");
      }
    } else { // element not found.
      throwException("Invalid <VMAP> document: did not start well.");
    }
    // process attributes (main VMAP document shall carry the version information).
    final boolean hasAttr = xpp.getAttributeCount() > 0;
    final String attrName = hasAttr ? xpp.getAttributeName(0) : null;
    final String attrValue = hasAttr ? xpp.getAttributeValue(0) : null;
    if (!hasAttr) {
      if (strict) {
        throwException("Invalid <VMAP> document: missing version attribute.");
      }
    } else if (!attrName.equals("version")) {
      processUnexpectedAttribute(attrName);
    } else {
      // check version value and fail if unexpected
      version = attrValue;
      // Only 1.0 and 1.0.1 are accepted in strict mode; in non-strict mode any other value is
      // stored in version and parsing continues.
      if (!attrValue.equals("1.0") && !attrValue.equals("1.0.1")) {
        final String errorMessage = "Unexpected version: " + attrValue;
        if (strict) {
          throwException(errorMessage);
        }
      }
    }
    // parsing starts here
    END:
    while (true) {
      final int eventType = getNextElementEvent();
      final String elementName;
      switch (eventType) {
        case XmlPullParser.END_DOCUMENT:
          break END;
        case XmlPullParser.START_TAG:
          elementName = xpp.getName();
          switch (elementName) {
            case "Extensions":
              extensions = getElement(elementName, Extensions.class, extensions);
              break;
            case "AdBreak":
              // AdBreaks are appended in document order.
              processInlineElementList(elementName, AdBreak.class, adBreakList);
              break;
            default:
              processUnexpectedElement(elementName);
              break;
          }
          break;
        case XmlPullParser.END_TAG:
          finish(eventType, TAG);
          break;
        default:
          throwException("Unsupported parsing event encountered.");
      }
    }
  }
}
