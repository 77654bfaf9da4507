package com.brightcove.iabparser.vast;

import androidx.annotation.VisibleForTesting;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Processes the JavaScriptResource elements.
 */
public class JavaScriptResource extends BaseResource {

  public static final String TAG = "JavaScriptResource";
  private String apiFramework;
  /**
   * This separates an absent attribute from an explicit "false", which browserOptional alone
   * cannot show.
   */
  private boolean containsBrowserOptionalAttr = false;

  @VisibleForTesting
  public boolean browserOptional;

  public JavaScriptResource(XmlPullParser xpp) {
    super(xpp);
  }

  /**
   * The API framework to use to execute the JavaScript provided
   *
   * @return String indicating what the value is on the apiFramework attribute
   */
  public String getApiFramework() {
    return apiFramework;
  }

  /**
   * Gets the String representing the element in the document for which to search
   *
   * @return String with JavaScriptResource
   */
  @Override
  public String getElementName() {
    return TAG;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    // The attributes are read first, while the parser still sits on the start tag. Once
    // super.parse() has moved the cursor, they can no longer be read.
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      final String attributeName = xpp.getAttributeName(i);
      final String attributeValue = xpp.getAttributeValue(i);
      switch (attributeName) {
        case "apiFramework":
          apiFramework = attributeValue;
          break;
        case "browserOptional": // Optional attribute
          // parseBoolean returns true only for "true", in any letter case. Any other text gives
          // false.
          browserOptional = Boolean.parseBoolean(attributeValue);
          containsBrowserOptionalAttr = true;
          break;
        default:
          processUnexpectedAttribute(attributeName);
          break;
      }
    }
    if (null != apiFramework && containsBrowserOptionalAttr) {
    }
    // The base class parses the element content after the attributes have been taken.
    super.parse();
  }
}
