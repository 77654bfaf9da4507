/*
 * Reads a VMAP <AdSource>. Its id, allowMultipleAds and followRedirects attributes are stored as
 * raw strings. Its children then fill one of three sources: inline VAST ad data, VAST data, or an
 * ad tag URI. The three child names are registered as one union named "source" before the loop, so
 * each of them passes the same choice check. The two VAST children do this through
 * getElementUnion, and AdTagURI through validateChoices. The first event that is not a start tag
 * goes to finish.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The ads of an ad break, given inline as VAST (&lt;VASTAdData&gt; or &lt;VASTData&gt;) or as an
 * ad tag URI.
 */
public class AdSource extends XppBase {

  /**
   * The attribute values are not parsed or checked here, and each stays null when its attribute is
   * absent.
   */
  private String id;
  private String allowMultipleAds;
  private String followRedirects;
  private VASTAdData vastAdData;
  private VASTData vastData;
  private String adTagURI;

  public AdSource(final XmlPullParser xpp) {
    super(xpp);
  }

  public String getId() {
    return id;
  }

  public String getAllowMultipleAds() {
    return allowMultipleAds;
  }

  public String getFollowRedirects() {
    return followRedirects;
  }

  public VASTAdData getVASTAdData() {
    return vastAdData;
  }

  public VASTData getVASTData() {
    return vastData;
  }

  public String getAdTagURI() {
    return adTagURI;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    // XmlPullParser gives attributes only while it sits on the start tag, so they are read before
    // the first getNextElementEvent.
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      final String attrName = xpp.getAttributeName(i);
      final String attrValue = xpp.getAttributeValue(i);
      switch (attrName) {
        case "id":
          id = attrValue;
          break;
        case "allowMultipleAds":
          allowMultipleAds = attrValue;
          break;
        case "followRedirects":
          followRedirects = attrValue;
          break;
        default:
          processUnexpectedAttribute(attrName);
          break;
      }
    }
    // The group name "source" links this registration to the getElementUnion and validateChoices
    // calls below, so it must run before the loop reaches any child.
    registerUnionElements("source", "VASTAdData", "VASTData", "AdTagURI");
    int eventType = getNextElementEvent();
    while (eventType == XmlPullParser.START_TAG) {
      final String elementName = xpp.getName();
      switch (elementName) {
        case "VASTAdData":
          vastAdData = getElementUnion("source", elementName, VASTAdData.class);
          break;
        case "VASTData":
          vastData = getElementUnion("source", elementName, VASTData.class);
          break;
        case "AdTagURI":
          // AdTagURI is read as plain text rather than as a parsed class, so it has no
          // getElementUnion call and its choice is checked here first.
          validateChoices("source", elementName);
          adTagURI = getElement(elementName, adTagURI);
          break;
        default:
          processUnexpectedElement(elementName);
          break;
      }
      eventType = getNextElementEvent();
    }
    finish(eventType, "AdSource");
  }
}
