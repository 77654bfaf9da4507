/*
 * Parses a Verification element. It reads the vendor attribute, adds each JavaScriptResource and
 * ExecutableResource child to its own list, and keeps the VerificationParameters and
 * TrackingEvents children. Lists start empty in the constructor and only grow during parse, and
 * TrackingEvents here is the type from the vmap package.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;
import com.brightcove.iabparser.vmap.TrackingEvents;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Processes <Verification> elements.
 */
public class Verification extends XppBase {

  protected static final String TAG = "Verification";
  private TrackingEvents trackingEvents;
  private final List<ExecutableResource> executableResources;
  private final List<JavaScriptResource> javaScriptResources;
  private VerificationParameters verificationParameters;
  private String vendor;

  public Verification(XmlPullParser xpp) {
    super(xpp);

    javaScriptResources = new ArrayList<JavaScriptResource>();
    executableResources = new ArrayList<ExecutableResource>();
  }

  public List<ExecutableResource> getExecutableResources() {
    return executableResources;
  }

  public List<JavaScriptResource> getJavaScriptResources() {
    return javaScriptResources;
  }

  public TrackingEvents getTrackingEvents() {
    return trackingEvents;
  }

  /**
   * The vendor key that identifies the verification service provider.
   *
   * @return String
   */
  public String getVendor() {
    return vendor;
  }

  public VerificationParameters getVerificationParameters() {
    return verificationParameters;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      final String attributeName = xpp.getAttributeName(i);
      final String attributeValue = xpp.getAttributeValue(i);
      // Matched ignoring case, so "Vendor" also counts; every other attribute is skipped silently
      // rather than passed to processUnexpectedAttribute.
      if (attributeName.equalsIgnoreCase("vendor")) {
        vendor = attributeValue;
      }
    }

    int level;
    for (level = getNextElementEvent(); level == XmlPullParser.START_TAG; level = getNextElementEvent()) {
      final String elementName = xpp.getName();
      switch (elementName) {
        case "JavaScriptResource":
          processInlineElementList(elementName, JavaScriptResource.class, javaScriptResources);
          break;
        case "ExecutableResource":
          processInlineElementList(elementName, ExecutableResource.class, executableResources);
          break;
        case "VerificationParameters":
          // Unlike the TrackingEvents case, no current value is passed here, so the call uses the
          // two-argument form of getElement.
          verificationParameters = getElement(elementName, VerificationParameters.class);
          break;
        case "TrackingEvents":
          trackingEvents = getElement(elementName, TrackingEvents.class, trackingEvents);
          break;
        default:
          // Unknown children go to processUnexpectedElement rather than causing throwException.
          processUnexpectedElement(elementName);
          break;
      }
    }
    if (javaScriptResources.size() == 0 && executableResources.size() == 0) {
    }

    finish(level, "Verification");
  }
}
